/*
 * Shows the search results for a keyword passed in the starting intent's extras as a grid of
 * specials. onCreate binds the views and starts a worker thread that requests the list URL with
 * the keyword URL-encoded onto its end. The worker then sends a message to a main-thread Handler.
 * The handler configures the shared image loader and display options, and getData parses the
 * stored response, fills zhuanjiList and attaches the grid adapter. Tapping a cell opens
 * BofangListActivity with that special's id and name, and the back button finishes the activity.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import sollero.xsdzs.R;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.model.SpecialModel;
import sollero.xsdzs.service.SousuoxqService;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SousuoxqActivity extends Activity {
	private GridView gridview_zhuanji;
	private ImageButton sousuoback1;
	private TextView zhuanjiname;
	private ImageView zhuanji_img;
	
	String url;
	String jsonString;
	List<SpecialModel> zhuanjiList;
	
	String topname=null;
	String keywords = null;
	
	/**
	 * Holds the "msg" code of the last parsed response. It is 0 until getData runs, and getData
	 * treats 1 as success.
	 */
	int msgStr = 0;
	
	/**
	 * Created with the activity but set on the grid only once zhuanjiList is non-null, because its
	 * count and views read that list.
	 */
	ImageAdapter imageAdapter = new ImageAdapter();
	
	 DisplayImageOptions options;
	 public ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	 ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			//接受传过来的参数
			  Bundle bundle = this.getIntent().getExtras();		
			  if(bundle != null){
				  keywords = bundle.getString("keywords");
				}					
			setContentView(R.layout.sousuo);
			// Ends with an empty keywords parameter, and the worker thread appends the encoded
			// keyword to it.
			url = "http://www.station.example/tools/ms.ashx?action=get_specials_list&category_id=0&channel_id=0&get_count=20&start_id=0&user_id=&vip_id=0&keywords="; 
			// 获取数据
      		initPage();
      		// initPage runs first, so the grid and its click listener exist before a response can
      		// reach the handler.
      		new Thread(runnable).start();
		}
	    /**
	     * Created on the main thread with the activity, so handleMessage runs on the UI thread,
	     * where views may be touched. The worker thread only fills jsonString and then sends a
	     * message here.
	     */
	    @SuppressLint("HandlerLeak")
		Handler handler = new Handler(){
	    	public void handleMessage(android.os.Message msg) {
	    		super.handleMessage(msg);
	    		Bundle b = msg.getData();
	        	String val = b.getString("value");
	    		Log.i("mylog", "-->"+val);
				// jsonString stays null when the request threw, for example when encoding a
				// missing keyword or when the network call failed. In that case the handler only
				// shows a toast.
				if (jsonString != null) {
					//初始化图片加载图片类
					imageLoader.init(ImageLoaderConfiguration.createDefault(SousuoxqActivity.this));
					//初始化显示图片类
					options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_error) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.ic_error) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.ic_error)  // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory() // 设置下载的图片是否缓存在内存中
					.cacheOnDisc()  // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片以如何的编码方式显示
					.build(); // 创建配置过得DisplayImageOption对象
					//获取数据
					getData(jsonString);
					// Runs after getData has set msgStr, so a response whose msg is not 1 also
					// reaches this toast.
					if(msgStr != 1){
						Toast.makeText(getApplicationContext(), "",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "",
							Toast.LENGTH_SHORT).show();
				}

			}

		};
		// 线程访问数据
		Runnable runnable = new Runnable() {
			// Runs on the worker thread. Any exception is printed and leaves jsonString unchanged,
			// and the message is sent either way, so the handler always gets a result to check.
			public void run() {
				try {
					//获取网络数据
					jsonString = HttpUtil.getRequest(url+URLEncoder.encode(keywords, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				// The "value" entry is only logged by the handler; the response itself travels
				// through the shared jsonString field.
				b.putString("value", "ok");
				msg.setData(b);
				handler.sendMessage(msg); // 向Handler发送消息
			}
		};
		
		public void initPage(){
			gridview_zhuanji = (GridView) findViewById(R.id.gridview_dingyue);
			sousuoback1 = (ImageButton) findViewById(R.id.sousuoback1);
			
			sousuoback1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			gridview_zhuanji.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					//设置点击图片的跳转页面
					SpecialModel zhuanji = zhuanjiList.get(position);
					// position indexes zhuanjiList directly, which matches because the adapter
					// shows items in that list's order.
					int special_id = zhuanji.getId();
					String topname = zhuanji.getName();
					Intent intent = new Intent();
					intent.setClass(SousuoxqActivity.this, BofangListActivity.class);
					intent.putExtra("special_id", special_id);
					intent.putExtra("topname", topname);
					startActivity(intent);
				}
			});
		}

		//获取数据方法
		public void  getData(String json){
			try {
				JSONObject jObject = new JSONObject(jsonString);
				// optInt yields 0 when "msg" is absent or not a number, which takes the failure
				// branch below.
				msgStr = jObject.optInt("msg");
				if (msgStr == 1) {
					if(jsonString != null){
						try {
							//json数据转化为收索模型数据
							zhuanjiList = SousuoxqService.getJSONlist(jsonString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// zhuanjiList stays null if the service threw, so the adapter is attached only
					// once a list exists.
					if(zhuanjiList!=null){
						gridview_zhuanji.setAdapter(imageAdapter);
					}else{
						Toast.makeText(getApplicationContext(), "无法获取数据",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A body that is not a JSON object ends up here with msgStr unchanged and no grid
				// set.
				e.printStackTrace();
			}
		}

		//通过适配器组建gridview中每一项的布局
		public class ImageAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return zhuanjiList.size();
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
                // Inflates a cell only when the grid has no recycled one to hand back.
                if(convertView==null){  
                    //获取布局文件，转化为View  
                    convertView = getLayoutInflater().inflate(R.layout.item_special, parent, false); 
                }
                //实例化控件（复用的View也要重新查找）
                zhuanjiname = (TextView) convertView.findViewById(R.id.zhuanjiname);
                zhuanji_img = (ImageView) convertView.findViewById(R.id.zhuanji_img);
                //获取每项的数据
				SpecialModel imgBean = zhuanjiList.get(position);
                //设置值
				zhuanjiname.setText(imgBean.getName());
				// While the image loads, and for an empty or failed URL, the loader shows
				// ic_error, as set in the handler's options.
				String imgUrl = imgBean.getImg_url();
				//显示图片
				imageLoader.displayImage(imgUrl, zhuanji_img, options);
				
				return convertView;
			}
		
			
		}
		
		//首次显示图片时淡入
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			/**
			 * Static, so the record of shown URIs outlives the activity and is shared by every
			 * instance of this listener. The synchronized wrapper guards access from loader
			 * callback threads.
			 */
			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// Only the first completed load of a URI fades in over 500 ms; later loads of
					// the same URI appear without animation.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}
	}
