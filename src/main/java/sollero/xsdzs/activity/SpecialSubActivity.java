/*
 * Shows a paged grid of specials for one channel and category, both taken from the launching
 * intent along with the screen title. onCreate binds the views, sets the title, then asks for the
 * first ten entries. Each response with msg equal to 1 is appended to specialSubList, which the
 * adapter reads directly. A footer pull continues from LastSpecialID, and a header pull empties
 * the list and reloads from 0. Tapping a cell opens BofangListActivity with that special's id and
 * name.
 */
package sollero.xsdzs.activity;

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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import sollero.xsdzs.R;
import sollero.xsdzs.model.SpecialModel;
import sollero.xsdzs.service.SpecialService;
import sollero.xsdzs.utils.AsyncHttpUtil;
import sollero.xsdzs.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SpecialSubActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener{

	private TextView zhuanjiname;
	private ImageView zhuanji_img;

	private GridView gridview_zhuanji;
    private ImageButton back;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Static, so both ids are shared by all instances and outlive this one; when the intent
	 * carries no extras, the values from the previous launch are used.
	 */
	private static int channelId=0;
	private static int categoryId=0;
	private TextView sousuoView2;
	
	int msgStr;
	
	List<SpecialModel> specialSubList,MoreSpecialSubList;
	int LastSpecialID = 0;	
	String categoryTitle = null;
	ImageAdapter imageAdapter= new ImageAdapter();	
	String url_zhuanji = null;
	String jsonString_zhuanji = null;
	public ImageLoader imageLoader = ImageLoader.getInstance(); 
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_special_sub);	
		// 注册图片框架：进程重建后本页可能最先打开
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		Bundle bundle = this.getIntent().getExtras();		
		// With extras present but a key missing, getInt yields 0 and getString yields null.
		if (bundle!= null) {	
			channelId = bundle.getInt("channelId");		
			categoryId = bundle.getInt("categoryId");	
			categoryTitle = bundle.getString("title");									
		}		
		initPage();
		// Must follow initPage, which is where sousuoView2 is looked up.
		sousuoView2.setText(categoryTitle);
		GetSpecialList(10,0);
		
	}
	
	public void initPage(){
		
		sousuoView2 = (TextView)findViewById(R.id.sousuoView2);
		back = (ImageButton)findViewById(R.id.sousuoback1);
		gridview_zhuanji = (GridView)findViewById(R.id.gridview_zhuanji1);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		back.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				finish();
			}
		});
		
		gridview_zhuanji.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
										
				SpecialModel zhuanji = specialSubList.get(position);
				int special_id = zhuanji.getId();
				String topname = zhuanji.getName();
				
				Intent intent=new Intent();
				intent.setClass(SpecialSubActivity.this, BofangListActivity.class);
				intent.putExtra("special_id", special_id);
				intent.putExtra("topname", topname);
				startActivity(intent);
									
		}});
		
	}	
	
	/**
	 * Unlike the request in SpecialDingYueActivity, the query string is concatenated by hand and
	 * sends no user_id.
	 */
	private void GetSpecialList(int GetCount,int StartID) {
		
		// Example: categoryId 3, GetCount 10, StartID 0 and channelId 2 give
		// category_id=3&get_count=10&start_id=0&channel_id=2&action=get_specials_list.
		String strUrl="http://www.radio-api.example/tools/ms.ashx?category_id="+categoryId+
				"&get_count="+GetCount+"&start_id="+StartID+"&channel_id="+channelId+
				"&action=get_specials_list";
		
		AsyncHttpUtil.get(strUrl, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String JsonString) {
				try {
					JSONObject jObject = new JSONObject(JsonString);
					msgStr = jObject.getInt("msg");
					// Any msg other than 1 leaves the list and grid untouched; parse errors,
					// including a missing msg key, end in the empty catch.
					if (msgStr==1) {												
							//实例化集合返回
						MoreSpecialSubList = SpecialService.getJSONlist(JsonString);
						// Created on the first successful page; until then the adapter is not
						// attached, so its getCount is not called on a null list.
						if(specialSubList == null){
							specialSubList = new ArrayList<SpecialModel>();
						}		
						//新集合放入到总集合里面						
						for (int i = 0; i < MoreSpecialSubList.size(); i++) {
							specialSubList.add(MoreSpecialSubList.get(i));
						}
						//记下最后一条的ID，供加载更多使用
						if(specialSubList!= null){
							// Remembered so the next footer pull sends it as start_id.
							LastSpecialID = specialSubList.get(specialSubList.size()-1).getId();
						
							if (gridview_zhuanji.getAdapter() == null) {
								gridview_zhuanji.setAdapter(imageAdapter);
							} else {
								imageAdapter.notifyDataSetChanged();
							}
						}
						
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(Throwable e, String data) {
				Log.i("sollero", "download failed.");
				
			}
		});
		// Runs right after the request is queued, not from either callback, so it does not wait
		// for the response.
		stopProgressDialog();
		
	}	

	public void onFooterRefresh(PullToRefreshView view) {
		
		// Fires 1000 ms after the pull; the footer is marked complete once the request is started,
		// before its response arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	
                GetSpecialList(10,LastSpecialID);
            	mPullToRefreshView.onFooterRefreshComplete();
                
            }
        }, 1000);
		
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                 
            	// Clearing first makes the reload replace the grid contents instead of appending;
            	// the null check covers a pull before any page has loaded.
            	if (specialSubList != null) {
            		specialSubList.clear();
            	}
            	GetSpecialList(10,0);
            	mPullToRefreshView.onHeaderRefreshComplete("");
                mPullToRefreshView.onHeaderRefreshComplete();
                
            }
        }, 1000);
		
	}
	
	/**
	 * Reads specialSubList directly, so changes from GetSpecialList appear once
	 * notifyDataSetChanged runs; getItem returns null, and the item click reads the list itself.
	 */
	public class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return specialSubList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_special,
						parent, false);	
			}
			zhuanjiname = (TextView) convertView
					.findViewById(R.id.zhuanjiname);	
			zhuanji_img = (ImageView) convertView
					.findViewById(R.id.zhuanji_img);		
				
			
			// The image is loaded asynchronously into this cell; a recycled cell gets the new URL
			// here.
			SpecialModel imgBean = specialSubList.get(position);
			zhuanjiname.setText(imgBean.getName());
			String imgUrl = imgBean.getImg_url();		
			imageLoader.displayImage(imgUrl, zhuanji_img, options);			
			return convertView;
		}

	}	
	
	/*
	 * 对图片进行异步加载设置，设置动画
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static: the URIs already faded in are shared by all listener instances, and the list
		 * grows by one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in over 500 ms; null bitmaps are
				// skipped.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
