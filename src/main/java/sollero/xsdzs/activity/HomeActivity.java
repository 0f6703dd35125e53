/*
 * Runs the app's home screen: a grid of category tiles, shortcut buttons, a search box, and an
 * auto-scrolling banner carousel. Each tile or button opens another activity, and most category
 * tiles pass SpecialActivity a numeric channelId and a topname title. On every resume, a
 * background thread fetches two JSON responses and posts to a main-thread Handler, which builds
 * the banner pager from the banner response. While the screen is started, a single-thread
 * scheduler advances currentItem every three seconds and posts to a second Handler that moves the
 * pager. The pager's page listener writes back to the same currentItem, so the timer and manual
 * swipes share one position.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import sollero.xsdzs.R;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.json.MylunboService;
import sollero.xsdzs.model.MyLunbo;
import sollero.xsdzs.utils.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the home screen's views and also coordinates three threads. These are the main thread, a
 * one-off network thread started in onResume, and the scroll scheduler started in onStart.
 */
public class HomeActivity extends Activity{
	private TextView xialatxt;
	private RelativeLayout lay_more,lay_shangla,lay_remen,lay_xiaoshuo,lay_yinyue,lay_zongyi,
	lay_yiyu,lay_xinwen,lay_qinggan,lay_lishi,lay_junshi,lay_baijia,lay_guangbo,lay_xiqu,lay_ertong
	,lay_diantai,lay_shangye,lay_it,lay_jiankang,lay_qita;
	private ImageView xiala;
	private TableLayout tab3,tab4;
	private ImageButton toshezhi,tobofang;
	/**
	 * peixunreq is the expand state of the extra tile rows, 0 when collapsed and 1 when expanded.
	 * channelId keeps the last channel sent to SpecialActivity.
	 */
	int peixunreq = 0,channelId = 0;
	/**
	 * jsonString receives the channel-list response and jsonString_lunbo the banner response, both
	 * written by the network thread. After getData's loop, name, linkUrl and image_lunbo hold the
	 * last banner's values.
	 */
	String jsonString,jsonString_lunbo,name,linkUrl,image_lunbo;
	/**
	 * Parsed banners in carousel order. The adapter's click handler indexes it by page position,
	 * so it must stay aligned with the imageUrls array given to the adapter.
	 */
	List<MyLunbo> lunboList;
	DisplayImageOptions options;
	//轮播图
	ViewPager lunboPager;
	/**
	 * A new executor is created in each onStart and shut down in onStop, so each visible period
	 * has its own scroll timer.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * The five indicator views v_dot0 to v_dot4, filled in getData and recoloured by
	 * MyPageChangeListener.
	 */
	private List<View> dots;
	/**
	 * Written by ScrollTask on the scheduler thread and by MyPageChangeListener and onResume on
	 * the main thread. handler1 reads it to move the pager.
	 */
	private int currentItem = 0;
    public int screenWidth;
    public int screenHeight;
    private RelativeLayout renqilay,dajialay,xinshangchuanlay;//人气播主,大家听,新上传；
    private EditText sousuolay;
    private ImageView sousuobt;
    /**
     * Banner image URLs. getData clears and refills it on the main thread, and ScrollTask reads
     * its size to wrap the scroll index.
     */
    List<String> imageList = new ArrayList<String>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_home);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size in pixels is read from the default display before initPage runs.
        screenWidth = dm.widthPixels;
        screenHeight= dm.heightPixels;
		initPage();
	}

	public void initPage(){
		lay_more=(RelativeLayout) findViewById(R.id.lay_more);
		xiala= (ImageView) findViewById(R.id.xiala);
		xialatxt= (TextView) findViewById(R.id.xialatxt);
		tab3=(TableLayout) findViewById(R.id.tab3);
		tab4=(TableLayout) findViewById(R.id.tab4);
		lay_shangla=(RelativeLayout) findViewById(R.id.lay_shangla);
		lay_remen=(RelativeLayout) findViewById(R.id.lay_remen);
		lay_xiaoshuo=(RelativeLayout) findViewById(R.id.lay_xiaoshuo);
		tobofang=(ImageButton) findViewById(R.id.tobofang);
		lay_yinyue=(RelativeLayout) findViewById(R.id.lay_yinyue);
		lay_zongyi=(RelativeLayout) findViewById(R.id.lay_zongyi);
		lay_yiyu=(RelativeLayout) findViewById(R.id.lay_yiyu);
		lay_xinwen=(RelativeLayout) findViewById(R.id.lay_xinwen);
		lay_qinggan=(RelativeLayout) findViewById(R.id.lay_qinggan);
		lay_lishi=(RelativeLayout) findViewById(R.id.lay_lishi);
		lay_junshi=(RelativeLayout) findViewById(R.id.lay_junshi);
		lay_baijia=(RelativeLayout) findViewById(R.id.lay_baijia);
		lay_guangbo=(RelativeLayout) findViewById(R.id.lay_guangbo);
		lay_xiqu=(RelativeLayout) findViewById(R.id.lay_xiqu);
		lay_ertong=(RelativeLayout) findViewById(R.id.lay_ertong);
		lay_diantai=(RelativeLayout) findViewById(R.id.lay_diantai);
		lay_shangye=(RelativeLayout) findViewById(R.id.lay_shangye);
		lay_it=(RelativeLayout) findViewById(R.id.lay_it);
		lay_jiankang=(RelativeLayout) findViewById(R.id.lay_jiankang);
		lay_qita=(RelativeLayout) findViewById(R.id.lay_qita);
		lunboPager=(ViewPager) findViewById(R.id.vp);
		toshezhi=(ImageButton) findViewById(R.id.toshezhi);
		renqilay=(RelativeLayout) findViewById(R.id.renqilay);
		dajialay=(RelativeLayout) findViewById(R.id.dajialay);
		xinshangchuanlay=(RelativeLayout) findViewById(R.id.xinshangchuanlay);
		sousuolay=(EditText) findViewById(R.id.sousuolay);
		sousuobt=(ImageView) findViewById(R.id.sousuobt);

		// The search text is read when the button is clicked, not when typed, and is passed
		// unchanged as the "keywords" extra.
		sousuobt.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				String content=sousuolay.getText().toString();
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SousuoxqActivity.class);
				intent.putExtra("keywords", content);
				startActivity(intent);
			}
		});
		
		renqilay.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, RenqibozhuActivity.class);
				startActivity(intent);
			}
		});
		
		dajialay.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, DajiatingActivity.class);
				startActivity(intent);
			}
		});
		xinshangchuanlay.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, ZuixinshangchuanActivity.class);
				startActivity(intent);
			}
		});
		
		toshezhi.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, ShezhiActivity.class);
				startActivity(intent);
			}
		});
			
		// Two-step tile: the first click sets peixunreq to 1, swaps the icon and label and shows
		// tab3 and tab4. A click while expanded opens SpecialActivity with channelId 14.
		lay_more.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(peixunreq == 0){
					peixunreq = 1;
					xiala.setImageResource(R.drawable.ima_peixun);
					xialatxt.setText("培训讲座");
					tab3.setVisibility(View.VISIBLE);
					tab4.setVisibility(View.VISIBLE);
				}else if(peixunreq == 1){
					channelId = 14;
					Intent intent=new Intent();
					intent.setClass(HomeActivity.this, SpecialActivity.class);
					intent.putExtra("channelId", channelId);
					String topname = "培训讲座";
					intent.putExtra("topname",topname);
					startActivity(intent);
				}
			}
		});
		
		// Collapses the extra rows and resets peixunreq to 0, so the next lay_more click expands
		// again instead of navigating.
		lay_shangla.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				peixunreq = 0;
				tab3.setVisibility(View.GONE);
				tab4.setVisibility(View.GONE);
				xiala.setImageResource(R.drawable.ima_xiala);
				xialatxt.setText("");
			}
		});
		
		// Passes a literal 0 as channelId and leaves the channelId field unchanged.
		lay_remen.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", 0);
				String topname = "热门";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		
		// Each channel tile follows the same pattern with its own id: 6 to 13 here and below, 14
		// for lay_more when expanded, then 15 to 23. For example, lay_xiaoshuo stores 6 in
		// channelId and sends it with its topname.
		lay_xiaoshuo.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 6;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "有声小说";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		
		lay_yinyue.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 7;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "音乐";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		
		lay_zongyi.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 8;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "综艺娱乐";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		
		lay_yiyu.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 9;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "异域风情";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		
		lay_xinwen.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 10;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "资讯";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});

		lay_qinggan.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 11;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "情感生活";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		
		lay_lishi.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 12;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "历史人文";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		
		lay_junshi.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 13;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "军事纵横";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		
		lay_baijia.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 15;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "百家讲坛";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		lay_guangbo.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 16;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "广播剧";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});

		lay_xiqu.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 17;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "戏曲";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});

		lay_ertong.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 18;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "儿童";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});

		lay_diantai.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 19;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "电台";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});

		lay_shangye.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 20;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "商业财经";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});

		lay_it.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 21;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "IT科技";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});

		lay_jiankang.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 22;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "健康生活";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		
		lay_qita.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				channelId = 23;
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, SpecialActivity.class);
				intent.putExtra("channelId", channelId);
				String topname = "其他";
				intent.putExtra("topname",topname);
				startActivity(intent);
			}
		});
		
		// Opens the player screen with no extras.
		tobofang.setOnClickListener(new OnClickListener(){
			public void onClick(View v){	
				Intent intent=new Intent();
				intent.setClass(HomeActivity.this, BofangActivity.class);
				startActivity(intent);
			}
		});
	}
	
    //连接地址,post方式
    public String GetHttpData() throws JSONException{
		// Posts a JSON body whose only key is message and returns the response text unchanged. The
		// network thread stores it in jsonString.
		JSONObject param =new JSONObject();
		param.put("message", "");
		return HttpUtil.JsonPost("http://www.audio-host.example/tools/ms.ashx?action=get_channel_list", param);
    }
    
	/**
	 * Created during activity construction, so its messages run on the main thread, where touching
	 * views is allowed. The "value" payload is only logged.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){  
	    @Override  
	    public void handleMessage(Message msg) {  
	            super.handleMessage(msg);  
	            Bundle data = msg.getData();  
	            String val = data.getString("value");  
	            Log.i("mylog","请求结果为-->" + val);
	    		// Only the banner response decides between building the carousel and showing the
	    		// network-failure toast. A failed fetch leaves the field as it was, null on the
	    		// first run.
	    		if (jsonString_lunbo != null) {
	            	getData(jsonString);
	    		} else {
	    			Toast.makeText(getApplicationContext(), "网络验证失败，请检查网络", Toast.LENGTH_SHORT).show();	
	    		}
	    }
	};
	
	/**
	 * Parses jsonString_lunbo into lunboList, then builds the image options, adapter, indicator
	 * dots and page listener, in that order. If parsing yields no list, nothing is built and the
	 * pager keeps its previous adapter, if any.
	 */
	public void getData(String json){
	    try {
	    	// A parse exception is printed and swallowed. lunboList then keeps its earlier value,
	    	// which stays null if no parse has succeeded yet.
	    	lunboList = MylunboService.getJSONlist(jsonString_lunbo); 
		} catch (Exception e) {
			e.printStackTrace();
		}	    	
	    
	    // imageList is cleared first so that repeated resumes, which re-fetch and call this again,
	    // do not append duplicate URLs.
	    if(lunboList != null){
	    	imageList.clear();
	    	for(int i=0;i<lunboList.size();i++){
	    		MyLunbo myLunbo = lunboList.get(i);
	    		name = myLunbo.getTitle();
	    		linkUrl = myLunbo.getLinkUrl();
	    		image_lunbo = myLunbo.getAdUrl(); 
	    		imageList.add(image_lunbo);
	    	}
        	// The array is sized to lunboList.size(), which equals imageList's size after the
        	// loop. For example, three banners give a three-element array in list order.
        	String[] imageUrls = imageList.toArray(new String[lunboList.size()]);
        	//配置
            options = new DisplayImageOptions.Builder()
    	        .showImageForEmptyUri(R.drawable.ic_error)
    	        .showImageOnFail(R.drawable.ic_error)
    	        .resetViewBeforeLoading()
    	        .cacheOnDisc()
    	        .imageScaleType(ImageScaleType.EXACTLY)
    	        .bitmapConfig(Bitmap.Config.RGB_565)
    	        .displayer(new FadeInBitmapDisplayer(300))
    	        .build();
	       
            //轮播图开始
            lunboPager.setAdapter(new ImagePagerAdapter(imageUrls));
            // Uses the currentItem that onResume reset to 0, unless the scroll timer has already
            // advanced it, so a rebuilt adapter starts near the front.
            lunboPager.setCurrentItem(currentItem);
            // A new dot list is built on each call, so the listener always reads the list matching
            // the current layout lookup.
            dots = new ArrayList<View>();
    		dots.add(findViewById(R.id.v_dot0));
    		dots.add(findViewById(R.id.v_dot1));
    		dots.add(findViewById(R.id.v_dot2));
    		dots.add(findViewById(R.id.v_dot3));
    		dots.add(findViewById(R.id.v_dot4));
    		// Registered after the dots exist, because onPageSelected indexes dots immediately.
    		lunboPager.setOnPageChangeListener(new MyPageChangeListener());
	    	return;		
	    }		
	}
    	
	/**
	 * Runs on a plain thread started by onResume, because the two HTTP calls must not block the
	 * main thread.
	 */
	Runnable runnable = new Runnable(){
		
		public void run() {
	        try{
	            jsonString = GetHttpData();     
	            jsonString_lunbo = HttpUtil.getRequest("http://www.audio-host.example/tools/ms.ashx?action=get_adbanner_list&aid=1");	      
            } catch (Exception e){
               e.printStackTrace();
            }
            // The message is sent even when a request threw. The handler then tells success from
            // failure only by whether jsonString_lunbo is null.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", "ok");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };
    
	/**
	 * Moves the pager on the main thread, because ViewPager must not be touched from the scheduler
	 * thread that computes currentItem.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler1 = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			lunboPager.setCurrentItem(currentItem);
		}
    };
    
    /**
     * Scheduled at a fixed three-second rate after a one-second delay. Each run computes the next
     * banner index, and the page change itself happens through handler1.
     */
    private class ScrollTask implements Runnable {
		
		public void run() {
			// Locks on the pager object, so two runs of this task cannot interleave their
			// read-modify-write of currentItem.
			synchronized (lunboPager) {
				System.out.println("currentItem: " + currentItem);
				// 大小只读一次：界面线程可能同时清空列表
				int size = imageList.size();
				// 轮播图尚未加载时跳过，避免除以零使定时任务终止
				if(size == 0) {
					return;
				}
				// The reset to -1 makes the last banner wrap back to 0, so the auto-scroll shows
				// every banner in turn.
				if(currentItem == size - 1) {
					currentItem = -1;
				}
				// With four banners, currentItem 1 becomes 2. If the list shrank so that
				// currentItem is 5 with size 3, the result is 6 % 3 = 0, which is still a valid
				// page.
				currentItem = (currentItem + 1) % size;
				// An empty message is enough, because handler1 reads the new index from the shared
				// field.
				handler1.obtainMessage().sendToTarget();			
			}
		}
     }

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen restarts the carousel from the first banner.
		currentItem = 0;
		// The shared ImageLoader is initialised with default settings before the fetch thread can
		// trigger adapter creation, which calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// A fresh fetch thread runs on every resume, so banners and the channel list are reloaded
		// each time the screen comes back.
		new Thread(runnable).start();
	}

	@Override
	protected void onStop() {
		// Stops future scroll runs. onStart creates a replacement, because a shut-down executor
		// cannot be rescheduled.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// onStart runs before onResume, so the first tick can fire before any banners are loaded.
		// ScrollTask returns early while imageList is empty.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
		super.onStart();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){ //按下的如果是BACK  
        	// The back key opens a confirmation dialog with a confirm and a cancel button. The
        	// cancel listener does nothing beyond the default dismissal.
        	Dialog alertDialog = new AlertDialog.Builder(this).setTitle("真的要退出吗?").setMessage("敢不敢再玩一会？").
        		setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {             
                    @Override    
                    public void onClick(DialogInterface dialog, int which) {  
                    	// The music Service is stopped before finish(), so playback does not keep
                    	// running after the user confirms leaving.
                    	stopService(new Intent(HomeActivity.this, Music.class)); //停止音乐播放Service
                        finish();//结束退出程序  
                    }    
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
                    @Override    
                    public void onClick(DialogInterface dialog, int which) {    
                    }    
				}).create();        	
        	alertDialog.show(); 
        	// The back key is consumed here, so neither this screen nor the tab host finishes.
        	// Only the dialog's confirm button does that.
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Keeps the indicator dots and currentItem in step with the visible page, whether it changed
     * by swipe or by the timer.
     */
    private class MyPageChangeListener implements OnPageChangeListener {

		private int oldPosition = 0;

		public void onPageSelected(int position) {
			currentItem = position;
			// oldPosition starts at 0, so on the first selection, for example of page 2, dot 0 is
			// reset and dot 2 is highlighted.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(currentItem).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
    
    /**
     * Shows one inflated layout per banner URL. Each page is both the object returned from
     * instantiateItem and the view added to the pager.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // The page count comes from the URL array captured at construction, not from
            // lunboList, so later list changes need a new adapter.
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The view is inflated without attaching, and is added to the pager explicitly after
            // the image request is started.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            final int pos = position;
            
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_lunbo);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // The spinner is shown when loading starts and hidden on both failure and completion.
            // On failure, the options show ic_error instead of an image.
            imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });
            
            ((ViewPager) view).addView(imageLayout, 0);
            // pos is captured as final so the listener can map the tapped page back to its
            // lunboList entry.
            imageLayout.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				MyLunbo myLunbo = lunboList.get(pos);
    	    		int special_id = myLunbo.getSpecial_id();
    	    		String linkUrl = myLunbo.getLinkUrl();
    	    		int AdType = myLunbo.getAdType();
    	    		// An AdType of 0 opens linkUrl with the system VIEW action. Any other value
    	    		// opens BofangListActivity with the banner's special_id.
    	    		if(AdType == 0){
    	        		Intent intent = new Intent();    
    	                intent.setAction("android.intent.action.VIEW");    
    	                Uri content_url = Uri.parse(linkUrl);   
    	                intent.setData(content_url);   
    	                startActivity(intent);  
    	    		}else{
    	    			Intent intent = new Intent();    	    		
    	    			intent.putExtra("special_id",special_id);
    	    			intent.setClass(HomeActivity.this, BofangListActivity.class);
    	    			startActivity(intent);           	    			
    	    		}
    			}			
    		});
            
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Returning the page view itself from instantiateItem is what makes this identity
            // comparison valid.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state, and restoreState ignores
            // anything passed to it.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
