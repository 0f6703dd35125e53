/*
 * Shows one channel's categories and its specials, both fetched asynchronously for a channel id
 * and title passed in the extras. onCreate shows a progress dialog, configures the shared image
 * loader and binds views. It then requests the category list and the first page of ten specials at
 * once, and whichever responds first stops the dialog. The response callbacks fill CagetoryList
 * and SpecialList and attach or notify the two grid adapters. Pulling the footer loads the next
 * page from the last special's id, pulling the header reloads from id 0, and tapping a cell opens
 * SpecialSubActivity or BofangListActivity.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import sollero.xsdzs.R;
import sollero.xsdzs.model.LuxianxqModel;
import sollero.xsdzs.model.SpecialModel;
import sollero.xsdzs.service.LuxianXQService;
import sollero.xsdzs.service.SpecialService;
import sollero.xsdzs.utils.AsyncHttpUtil;
import sollero.xsdzs.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 特辑页面
 */
public class SpecialActivity extends BaseActivity  implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private TextView sousuoView2, luxianxqName, zhuanjiname;
	private ImageView zhuanji_img;
	private LinearLayout gridLayout; // 显示路线GridView布局组建
	private GridView gridview_zhuanji, gridCagetory; // 显示特辑栏目的GridView组建
	private ImageButton back, tobofang; // 返回箭头和播放图标

	// 通过PullToRefreshView实现上拉加载更多
	PullToRefreshView mPullToRefreshView;

	// 声明一个模型对象类
	List<SpecialModel> SpecialList, MoreSpecialList;
	List<LuxianxqModel> CagetoryList;

	// 栏目和专辑的适配器
	CagetoryAdapter cagetoryAdapter = new CagetoryAdapter();
	/**
	 * Both adapters are created with the activity but attached only after their list holds data,
	 * because getCount reads the list directly.
	 */
	SpecialAdapter specialAdapter = new SpecialAdapter();

	/**
	 * Shared by both response callbacks, and each overwrites it with the "msg" code of its own
	 * response.
	 */
	int msgStr;
	String url = null; // 获取栏目类别的URL
	String url_zhuanji = null; // 获取专辑列表的URL

	DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton
																// instance
	ImageLoadingListener animateFirstListener = new SpecialActivity.AnimateFirstDisplayListener();
	// 频道ID
	int channelId = 0;
	// 栏目ID
	int categoryId = 0;
	// 当前最后一个专辑ID号
	int LastSpecialID = 0;
	// 标题
	String topname = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_special);
        // 启动进度条
 		startProgressDialog(getResources().getString(R.string.loading_text));
		// 注册图片框架
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 接受传过来的参数
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			channelId = bundle.getInt("channelId");
			topname = bundle.getString("topname");
		}

		// These URLs use the channel id from the extras. The request methods build their own URLs
		// from the current field values.
		url = "http://www.station.example/tools/ms.ashx?"
				+ "action=get_category_list&parent_id=0&channel_id="
				+ channelId;
		url_zhuanji = "http://www.station.example/tools/ms.ashx?"
				+ "action=get_specials_list&category_id=0&get_count=100&start_id=0&channel_id="
				+ channelId;

		initPage();
		// The two requests run concurrently, so either callback may run first. The specials
		// callback hides the category layout if no categories have arrived yet.
		GetCategoryList();
		GetSpecialList(10, 0);

	}

	@SuppressLint("ResourceAsColor")
	public void initPage() {
		back = (ImageButton) findViewById(R.id.sousuoback1);
		gridCagetory = (GridView) findViewById(R.id.gridCagetory);
		tobofang = (ImageButton) findViewById(R.id.tobofang);
		sousuoView2 = (TextView) findViewById(R.id.sousuoView2);
		sousuoView2.setText(topname);
		gridview_zhuanji = (GridView) findViewById(R.id.gridview_zhuanji);
		gridLayout = (LinearLayout) findViewById(R.id.gridLayout);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tobofang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SpecialActivity.this, BofangActivity.class);
				startActivity(intent);
			}
		});
		gridCagetory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				LuxianxqModel luxianxqModel = CagetoryList.get(position);
				// Writes the activity's channelId field, so later page requests from
				// GetSpecialList use this category's channel. categoryId below is a local, so the
				// field keeps its value.
				channelId = luxianxqModel.getChannel_id();
				int categoryId = luxianxqModel.getId();

				Intent intent = new Intent();
				intent.setClass(SpecialActivity.this, SpecialSubActivity.class);
				intent.putExtra("channelId", channelId);
				intent.putExtra("categoryId", categoryId);
				intent.putExtra("title", luxianxqModel.getName());
				startActivity(intent);
			}
		});

		gridview_zhuanji.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Indexes SpecialList by grid position, which matches while the adapter shows that
				// same list.
				SpecialModel zhuanji = SpecialList.get(position);
				int special_id = zhuanji.getId();
				String topname = zhuanji.getName();
				Intent intent = new Intent();
				intent.setClass(SpecialActivity.this, BofangListActivity.class);
				intent.putExtra("special_id", special_id);
				intent.putExtra("topname", topname);
				startActivity(intent);
			}
		});
	}

	/**
	 * Appends one page of specials to SpecialList and refreshes the grid. The request is
	 * asynchronous, so this method returns before any response is handled.
	 */
	private void GetSpecialList(int GetCount, int StartID) {

		// 栏目种所有专辑,url
		String strUrlSpecial = "http://www.station.example/tools/ms.ashx?"
				+ "action=get_specials_list&channel_id=" + channelId
				+ "&category_id=" + categoryId + "&get_count=" + GetCount
				+ "&start_id=" + StartID;
		AsyncHttpUtil.get(strUrlSpecial, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// The dialog is stopped before parsing, so it closes even when the body fails to
				// parse.
				stopProgressDialog();
				try {

					JSONObject jObject = new JSONObject(content);
					// getInt throws when "msg" is absent. The empty catch below then drops the
					// response with no visible change.
					msgStr = jObject.getInt("msg");
					if (msgStr == 1) {

						// json数据转化为专辑模型list数据
						MoreSpecialList = SpecialService
								.getJSONlist(content);
						// The trim is checked before appending. With pages of ten the list grows
						// to 10, 20, 30, 40 and 50, and the sixth page finds 50 > 40, clears the
						// list and leaves 10.
						if (SpecialList == null) {
							SpecialList = new ArrayList<SpecialModel>();
						} else if (SpecialList.size() > 40) {
							SpecialList.clear();
						}

						// If the service returns null, this loop throws and the catch discards the
						// page, leaving SpecialList as it was.
						for (int i = 0; i < MoreSpecialList.size(); i++) {
							SpecialList.add(MoreSpecialList.get(i));
						}
						// 获取最后一个专辑ID
						if (SpecialList != null && CagetoryList != null
								&& CagetoryList.size() > 0) {
							// The last id becomes the start id of the next footer request. If the
							// list is empty here, get(-1) throws and the catch skips the adapter
							// update.
							LastSpecialID = SpecialList
									.get(SpecialList.size() - 1).getId();
						} else if (SpecialList != null) {
							LastSpecialID = SpecialList
									.get(SpecialList.size() - 1).getId();
							// Reached when the category list is null or empty as this response
							// arrives; a category list that arrives later shows the layout again.
							gridLayout.setVisibility(View.GONE);
						}

						// The adapter is set once; later pages notify it, so the grid keeps its place.
						if (gridview_zhuanji.getAdapter() == null) {
							gridview_zhuanji.setAdapter(specialAdapter);
						} else {
							specialAdapter.notifyDataSetChanged();
						}
					}

				} catch (Exception ex) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failure only logs and closes the dialog; the lists and grids keep their
				// current contents.
				Log.i("sollero", "download failed.");
				stopProgressDialog();
			}
		});
	}

	private void GetCategoryList() {
		// 根据频道ID，获取栏目，url

		String strUrlCategory = "http://www.station.example/tools/ms.ashx?"
				+ "action=get_category_list&parent_id=0&channel_id="
				+ channelId;
		AsyncHttpUtil.get(strUrlCategory, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				stopProgressDialog();
				try {
					JSONObject jObject = new JSONObject(content);
					msgStr = jObject.getInt("msg");
					if (msgStr == 1) {

						// json数据转化为对应名字，图片路径，频道ID模型
						CagetoryList = LuxianXQService.getJSONlist(content);
						// A null or empty list leaves the adapter unattached and the layout's
						// visibility as it was.
						if (CagetoryList != null && CagetoryList.size() > 0) {
							gridCagetory.setAdapter(cagetoryAdapter);
							gridLayout.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception ex) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.i("sollero", "download failed.");
				stopProgressDialog();
			}
		});
	}

	 //上拉加载更多
	  @Override
      public void onFooterRefresh(PullToRefreshView view) {
              // The request is issued after a one-second delay on the view's thread. The footer is
              // marked complete right after the request is sent, before its response arrives.
              mPullToRefreshView.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                    	  // LastSpecialID comes from the last handled page, so if the previous
                    	  // footer request has not answered yet, the same start id is sent again.
                    	  GetSpecialList(10, LastSpecialID); 
                    	  mPullToRefreshView.onFooterRefreshComplete();
                      }
              }, 1000);
      }
	  
	  //下拉刷新
	  @Override
      public void onHeaderRefresh(PullToRefreshView view) {
              // As with the footer, the reload waits one second, and the header is marked complete
              // without waiting for the response.
              mPullToRefreshView.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                              // Clearing first makes the reload from start id 0 replace the list
                              // instead of appending to it. The list is null until a page arrives.
                              if (SpecialList != null) {
                                      SpecialList.clear();
                              }
                              GetSpecialList(10, 0);
                              mPullToRefreshView.onHeaderRefreshComplete("");
                              mPullToRefreshView.onHeaderRefreshComplete();
                      }
              }, 1000);
	  }
	// 1、栏目列表适配器
	public class CagetoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is attached only when CagetoryList has at least one item, so the list is
			// non-null whenever this is called.
			return CagetoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when the grid has no recycled cell. Category cells show just the name,
			// with no image.
			if (convertView == null) {
				// 获取布局文件，转化为View
				convertView = getLayoutInflater().inflate(
						R.layout.item_luxianxq, parent, false);
			}
			// 实例化控件（复用的View也要重新查找）
			luxianxqName = (TextView) convertView
					.findViewById(R.id.luxianxqName);
			// 获取每项的数据
			LuxianxqModel imgBean = CagetoryList.get(position);
			// 设置值
			luxianxqName.setText(imgBean.getName());

			return convertView;
		}
	}

	// 2、通过自定义的适配器，动态适配网络数据到每一项中
	public class SpecialAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads SpecialList live, so clearing or appending changes the count.
			// notifyDataSetChanged in GetSpecialList makes the grid read it again.
			return SpecialList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.item_special, parent, false);
			}
			// 实例化控件（复用的View也要重新查找）
			zhuanjiname = (TextView) convertView
					.findViewById(R.id.zhuanjiname);
			zhuanji_img = (ImageView) convertView
					.findViewById(R.id.zhuanji_img);
			// 获取每项的数据
			SpecialModel imgBean = SpecialList.get(position);
			// 设置值
			zhuanjiname.setText(imgBean.getName());
			// The options from onCreate supply the stub, empty-URI and failure image, and they
			// enable disc caching but not memory caching.
			String imgUrl = imgBean.getImg_url();
			// 显示图片
			imageLoader.displayImage(imgUrl, zhuanji_img, options);

			return convertView;
		}

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it keeps shown URIs across activity instances. The synchronized wrapper
		 * guards access from loader callback threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms only on its first completed load; repeat loads
				// display without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
