/*
 * Shows a paged grid of specials fetched from the radio API for the current user. onCreate opens a
 * progress dialog and asks for the first ten entries. Each successful response is parsed and
 * appended to SpecialList, which the grid's adapter reads directly. A footer pull asks for the
 * next ten from LastSpecialID, and a header pull empties the list and starts again from 0. Tapping
 * a cell opens BofangListActivity with that special's id and name.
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
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import sollero.xsdzs.SolleRoApplication;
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

public class SpecialDingYueActivity extends BaseActivity  implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	private TextView zhuanjiname;
	private ImageView zhuanji_img;
	private GridView gridview_zhuanji;
	private ImageButton sousuoback1;
	PullToRefreshView mPullToRefreshView;
	
	String url,jsonString;
	/**
	 * SpecialList is the accumulated list that both the adapter and the item click index into;
	 * MoreSpecialList holds only the page parsed from the latest response.
	 */
	List<SpecialModel> SpecialList,MoreSpecialList;
	int msgStr = 0;
	ImageAdapter imageAdapter= new ImageAdapter();	
	public ImageLoader imageLoader = ImageLoader.getInstance(); 
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	int channelId = 0;
	/**
	 * Sent as start_id on a footer pull so the next page follows the loaded items; it stays 0
	 * until a page with at least one entry arrives.
	 */
	int LastSpecialID = 0;
	int UserID = 0;
	String topname = null;
	private SolleRoApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_dingyue);
		// 注册图片框架：进程重建后本页可能最先打开
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Closed in both response callbacks of GetSpecialList, so it stays up until the first
		// request ends, whether it succeeds or fails.
		startProgressDialog(getResources().getString(R.string.loading_text));		
		url = "http://www.radio-api.example/tools/ms.ashx?action=get_specials_list&category_id=0&channel_id=0&get_count=10&start_id=0&user_id="+MainTabActivity.userId;
		app = (SolleRoApplication)getApplication();
		initPage();
		GetSpecialList(10,0,channelId,0);
		
	}
	
	
	
	
	public void initPage(){
		gridview_zhuanji = (GridView)findViewById(R.id.gridview_dingyue);
		sousuoback1 = (ImageButton)findViewById(R.id.sousuoback1);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		sousuoback1.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				finish();
			}
		});
		
		gridview_zhuanji.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {									
				
				// position indexes the same list the adapter draws from, so the tapped cell maps
				// to the model shown in it.
				SpecialModel zhuanji = SpecialList.get(position);
				int special_id = zhuanji.getId();
				String topname = zhuanji.getName();
				Intent intent=new Intent();
				intent.setClass(SpecialDingYueActivity.this, BofangListActivity.class);
				intent.putExtra("special_id", special_id);
				intent.putExtra("topname", topname);
				startActivity(intent);
									
		}});			
	}
	
	
	/**
	 * GetCount is the page size; StartID goes out as start_id, 0 for the first page and
	 * LastSpecialID for the next one.
	 */
	private void GetSpecialList(int GetCount, int StartID,int ChannelID,int CategoryID) {
		String urlString="http://www.radio-api.example/tools/ms.ashx?";
		
		RequestParams params = new RequestParams();
		params.put("action", "get_specials_list");
		params.put("channel_id", String.valueOf(ChannelID));
		params.put("category_id", String.valueOf(CategoryID));
		params.put("get_count", String.valueOf(GetCount));
		params.put("start_id", String.valueOf(StartID));
		// Read from the application object at call time, so every request carries the user id
		// current at that moment.
		params.put("user_id", String.valueOf(app.getUserId()));
		
		AsyncHttpUtil.get(urlString, params , new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				// Closed before parsing, so the dialog also goes away when the body is not valid
				// JSON or msg is not 1.
				stopProgressDialog();
				try {
					JSONObject jObject = new JSONObject(response);
					msgStr = jObject.getInt("msg");
					// Any msg other than 1 leaves the list and grid untouched; a missing msg key
					// throws and ends in the empty catch.
					if (msgStr==1) {
						//实例化集合返回
						MoreSpecialList = SpecialService.getJSONlist(response);
						if(SpecialList == null){
							SpecialList = new ArrayList<SpecialModel>();
						}		
						//新集合放入到总集合里面						
						for (int i = 0; i < MoreSpecialList.size(); i++) {
							SpecialList.add(MoreSpecialList.get(i));
						}
						//记下最后一条的ID，供加载更多使用
						if(SpecialList!= null){
							// An empty page makes this get(-1). The catch below swallows the
							// exception, so LastSpecialID keeps its old value and the grid is
							// not updated.
							LastSpecialID = SpecialList.get(SpecialList.size()-1).getId();
							// The adapter is attached only after the first successful page, so
							// getCount never runs on a null list; later pages only notify it.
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
				stopProgressDialog();
			}
		});
		
	}	
	
	public void onFooterRefresh(PullToRefreshView view) {
		 // Runs 1000 ms after the pull; the footer is marked complete as soon as the request is
		 // started, before its response comes back.
		 mPullToRefreshView.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            		                 
	            	// Example: if the last loaded entry has id 57, this sends start_id=57 and the
	            	// response is appended after the current items.
	            	GetSpecialList(10,LastSpecialID,channelId,0);
	            	mPullToRefreshView.onFooterRefreshComplete();
	                
	            }
	        }, 1000);
		
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		 mPullToRefreshView.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                 
	            	// Clearing first makes the next response replace the grid contents rather than
	            	// add to them; the null check covers a pull before any page has loaded.
	            	if (SpecialList != null) {
	            		SpecialList.clear();
	            	}
	            	GetSpecialList(10,0,channelId,0);
	            	mPullToRefreshView.onHeaderRefreshComplete("");
	                mPullToRefreshView.onHeaderRefreshComplete();
	                
	            }
	        }, 1000);
		
	}
	
	/**
	 * Holds no copy of its own: it reads SpecialList, so appends and clears appear once
	 * notifyDataSetChanged runs.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		public int getCount() {
			return SpecialList.size();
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
			// Looked up on every bind and stored in the activity's fields, which then point at the
			// most recently bound cell.
			zhuanjiname = (TextView) convertView
					.findViewById(R.id.zhuanjiname);	
			zhuanji_img = (ImageView) convertView
					.findViewById(R.id.zhuanji_img);		
				
			
			SpecialModel imgBean = SpecialList.get(position);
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
		 * Static, so the URIs already faded in are shared by every listener instance; the list
		 * grows by one entry per distinct URI and is wrapped for concurrent access.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms only on its first completed load; a null bitmap is
				// neither animated nor recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
