/*
 * Shows one album's detail page. A worker thread fetches the album's JSON, and a Handler on the
 * main thread parses it into a header, the album's voice list and a list of other albums. onCreate
 * reads special_id from the intent, builds the request URL and image options, and adds an "iHome"
 * tab to MainTabActivity's shared TabHost. It then wires every click in initPage and starts
 * runnable. The fields url, jsonString, msgStr and jsonString_shoucang pass data between threads:
 * a worker writes a response and posts a message, and handleMessage reads it.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;
import sollero.xsdzs.adapter.BofanglistAdapter;
import sollero.xsdzs.adapter.QitazhuanjiAdapter;
import sollero.xsdzs.db.DBManager;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.model.OtherspecialModel;
import sollero.xsdzs.model.VoiceModel;
import sollero.xsdzs.model.Zhuanjixq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BofangListActivity extends BaseActivity {

	private ImageView back;//返回
	private SolleRoApplication app;
	private LinearLayout jianjielay;//简介
	private LinearLayout shunxulay;//顺序
	private LinearLayout qitalay;//其他
	private ImageView jianjietou;//简介头图标
	private ImageView jianjietou2;//顺序头
	private ImageView jianjietou3;//其他专集
	private ImageView zhuanjijs;//专集介绍
	private TextView zhuanjiname;//专集名称
	private LinearLayout jianjie;//简介
	private LinearLayout zhuanjiliebiao;//顺序列表
	private LinearLayout qitazhuanji;//其他专集
	
	private ListView lv_voices;
	
	private TextView jianjie_txt;
	private ImageView topbeijing;
	private LinearLayout shoucanglay;//收藏
	private TextView sousuoView2;//title
	private ImageView fenxiangImg;//分享
	private ImageView useravater;
	private ListView lv_specials;
	private ImageButton tobofang;
	private ImageButton toshouye;
	private LinearLayout xiazailay;//下载
	MainTabActivity main;
	/**
	 * Static, so every instance shares the "bofanglishi" preference file and editor; onCreate
	 * reassigns them, and the voice click handlers write the play history through eds under the
	 * key oa_bofang.
	 */
	public static SharedPreferences sp;
	public static SharedPreferences.Editor eds;
	 private DBManager mgr;
	
	/**
	 * Holds at most one Zhuanjixq, the album header: getData clears it and adds exactly one entry
	 * per successful parse, and handleMessage reads index 0.
	 */
	List<Zhuanjixq> zhuanjixqlist = new ArrayList<Zhuanjixq>();//专辑详情
	/**
	 * Voices of the current album in server order. The click handlers point
	 * BofangActivity.VoicesList at this same list object, so getData's clear and refill are
	 * visible through that static field as well.
	 */
	List<VoiceModel> VoicesList = new ArrayList<VoiceModel>();
	List<VoiceModel> MoreVoicesList = new ArrayList<VoiceModel>();
	
	List<OtherspecialModel> otherspecialList = new ArrayList<OtherspecialModel>();
	BofanglistAdapter bofanglistAdapter;
	QitazhuanjiAdapter qitaAdapter;
	
	public TabHost tabHost;
	private Intent iHome;
	public RadioButton menu_release_homes; // 底部导航类
	/**
	 * Read by runnable when it starts, so it must be set before each fetch; onCreate builds it,
	 * and picking another album rebuilds it.
	 */
	String url = null;
	/**
	 * Written by runnable on a worker thread and read by handleMessage; null when the request
	 * threw.
	 */
	String jsonString;
	/**
	 * Status from the "msg" field of the last parsed reply, where 1 means success; getData and
	 * getData1 both overwrite it, and getData sets 0 when parsing throws.
	 */
	int msgStr;
	
	String shoucangurl = "";
	String jsonString_shoucang;
	
	/**
	 * 初始化顶部标题UI数据
	 */
	String topname = null;
	
	/*播放列表条目中的用户头像*/
	String sp_user_avatar = null;
	
	/**
	 * Stays 0 when the intent carries no extras, since Bundle.getInt defaults to 0 for a missing
	 * key.
	 */
	int special_id = 0;/*专集的ID值*/
	
	int bofangcount = 0;
	String jsonString_bofangnum;
	
	public DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions optionsAvatar;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@Override
	@SuppressLint("WorldReadableFiles")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bofanglist);
		
		// Dismissed in handleMessage, which runs after every response, whether or not the request
		// succeeded.
		startProgressDialog(getResources().getString(R.string.loading_text));
		
		app = (SolleRoApplication) getApplication();
		
		// Without extras, special_id stays 0 and topname null, so album 0 is requested and the
		// title is set to null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			special_id = bundle.getInt("special_id");
			topname = bundle.getString("topname");
		} 
		
		sp = getSharedPreferences("bofanglishi", MODE_PRIVATE);
		eds = sp.edit();
		
		url = "http://www.audio-host.example/tools/ms.ashx?action=get_specials_details&special_id=" + special_id;
		
		// ImageLoader is a process-wide singleton, and this initialises it with the default
		// configuration before any displayImage call below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Cover options: soundpic shows while loading, for an empty URI and on failure. Bitmaps
		// are cached in memory and on disc and decoded as RGB_565, 2 bytes per pixel instead of 4
		// for ARGB_8888.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.soundpic)
			.showImageForEmptyUri(R.drawable.soundpic)
			.showImageOnFail(R.drawable.soundpic)
			.cacheInMemory()
			.cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// Same caching as the cover, but with ima_touxiang as the placeholder and corners rounded
		// with a radius of 50 pixels.
		optionsAvatar = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ima_touxiang)
			.showImageForEmptyUri(R.drawable.ima_touxiang)
			.showImageOnFail(R.drawable.ima_touxiang)
			.cacheInMemory()
			.displayer(new RoundedBitmapDisplayer(50))
			.cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// Precondition: MainTabActivity must already have set its static tabhost and
		// menu_release_homes, because the toshouye handler uses both.
		tabHost = MainTabActivity.tabhost;
		menu_release_homes = MainTabActivity.menu_release_homes;
		
		iHome = new Intent(this, HomeActivity.class);
		
		// Adds a tab tagged "iHome" on each onCreate; toshouye later selects it by that tag.
		tabHost.addTab(tabHost
				.newTabSpec("iHome")
				.setIndicator(
						this.getResources().getString(R.string.release_homes),
						this.getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(iHome));
		
		mController.setShareContent(app.getShare());
		
		// Views are bound before the first fetch starts, because handleMessage writes to
		// zhuanjiname, jianjie_txt and both list views.
		initPage();
		
		new Thread(runnable).start();
		
	}
	
	/**
	 * 加载页面
	 */
	@SuppressLint("DefaultLocale")
	public void initPage(){
		back = (ImageView) findViewById(R.id.sousuoback1);
		jianjielay = (LinearLayout) findViewById(R.id.jianjielay);
		shunxulay = (LinearLayout) findViewById(R.id.shunxulay);
		qitalay = (LinearLayout) findViewById(R.id.qitalay);
		jianjietou = (ImageView) findViewById(R.id.jianjietou);
		jianjietou2 = (ImageView) findViewById(R.id.jianjietou2);
		jianjietou3 = (ImageView) findViewById(R.id.jianjietou3);
		zhuanjijs = (ImageView) findViewById(R.id.zhuanjijs);
		zhuanjiname = (TextView) findViewById(R.id.zhuanjiname);
		jianjie = (LinearLayout) findViewById(R.id.jianjie);
		zhuanjiliebiao = (LinearLayout) findViewById(R.id.zhuanjiliebiao);
		lv_voices = (ListView) findViewById(R.id.lv_voices);
		jianjie_txt = (TextView) findViewById(R.id.jianjie_txt);
		topbeijing = (ImageView) findViewById(R.id.topbeijing);
		shoucanglay = (LinearLayout) findViewById(R.id.shoucanglay);
		sousuoView2 = (TextView) findViewById(R.id.sousuoView2);
		fenxiangImg = (ImageView) findViewById(R.id.fenxiangImg);
		useravater = (ImageView) findViewById(R.id.useravater);
		lv_specials = (ListView) findViewById(R.id.lv_specials);
		qitazhuanji = (LinearLayout) findViewById(R.id.qitazhuanji);
		toshouye = (ImageButton) findViewById(R.id.toshouye);
		xiazailay = (LinearLayout) findViewById(R.id.xiazailay);
		
		tobofang = (ImageButton) findViewById(R.id.tobofang);
		
		//跳转到播放页面
		tobofang.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BofangListActivity.this, BofangActivity.class);
				startActivity(intent);
			}
		});
		
		//点击下载
		xiazailay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new DBManager is opened per click and closed at the end. A voice is added only
				// when the count for its id is zero or less, so repeated clicks add no duplicates.
				// With an empty VoicesList nothing is added, yet the toast still shows.
				mgr = new DBManager(getApplicationContext());
				
				for (int i = 0; i < VoicesList.size(); i++) {
					VoiceModel voiceModel = VoicesList.get(i);
					if(mgr.getCount(voiceModel.getId())<=0){
						mgr.add(voiceModel);
					}
				}
				Toast.makeText(getApplicationContext(), "已添加到下载列表", Toast.LENGTH_SHORT).show();

				mgr.closeDB();
			}
		});
		
		// topname can be null here when the intent had no extras.
		sousuoView2.setText(topname); 
		
		//返回按钮
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//分享
		fenxiangImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mController.openShare(BofangListActivity.this, false);
			}
		});
		
		//点击简介的时候
		jianjielay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The three headers behave as tabs: exactly one marker among jianjietou,
				// jianjietou2 and jianjietou3 is visible. Exactly one panel among jianjie,
				// zhuanjiliebiao and qitazhuanji is shown, and the other two are GONE so they take
				// no space.
				jianjietou.setVisibility(View.VISIBLE);
				jianjietou2.setVisibility(View.INVISIBLE);
				jianjietou3.setVisibility(View.INVISIBLE);
				jianjie.setVisibility(View.VISIBLE);
				zhuanjiliebiao.setVisibility(View.GONE);
				qitazhuanji.setVisibility(View.GONE);
			}
			
		});
		
		//点击顺序的时候
		shunxulay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				jianjietou.setVisibility(View.INVISIBLE);
				jianjietou2.setVisibility(View.VISIBLE);
				jianjietou3.setVisibility(View.INVISIBLE);
				jianjie.setVisibility(View.GONE);
				zhuanjiliebiao.setVisibility(View.VISIBLE);
				qitazhuanji.setVisibility(View.GONE);
			}
		});
		
		//点击其他的时候
		qitalay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				jianjietou.setVisibility(View.INVISIBLE);
				jianjietou2.setVisibility(View.INVISIBLE);
				jianjietou3.setVisibility(View.VISIBLE);
				qitazhuanji.setVisibility(View.VISIBLE);
				jianjie.setVisibility(View.GONE);
				zhuanjiliebiao.setVisibility(View.GONE);
			}
		});
		
		//点击专集简介跳转到播放页面
		zhuanjijs.setOnClickListener(new View.OnClickListener(){
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				// The cover always starts playback at the first voice, index 0.
				int reqnum = 0;
				//专集还没有可播放的节目
				if (VoicesList.isEmpty()) {
					// Guard needed because VoicesList.get(0) throws on an empty list, for example
					// before the first reply arrives or for an album with no voices.
					return;
				}
				// Hands the whole list to the player through a static field, so the player can
				// step through the album from reqnum.
				BofangActivity.VoicesList = VoicesList;
				VoiceModel zhuanjilistModel = VoicesList.get(reqnum);
				
				/*将播放历史存储进入*/
				HistoryActivity.zhuanjiliebiaoList.add(zhuanjilistModel);
			
				// Appends the played voice to HistoryActivity's static list, serialises the entire
				// list with Gson and commits it under oa_bofang. Replaying the same voice appends
				// it again.
				Gson gson = new Gson();
				String bofangliebiao = gson.toJson(HistoryActivity.zhuanjiliebiaoList);
				eds.putString("oa_bofang", bofangliebiao);
				eds.commit();

				// This local shadows the field and holds the voice's own id; that value is what
				// goes out as the special_id extra.
				int special_id = zhuanjilistModel.getId();
				bofangcount = zhuanjilistModel.getId();
				String title = zhuanjilistModel.getTitle();
				String file_path = zhuanjilistModel.getFile_path();
				String file_ext = zhuanjilistModel.getFile_ext();
				
				String bofangnum = String.valueOf(zhuanjilistModel.getPlay_num());
				String zannum = String.valueOf(zhuanjilistModel.getDiggs());
				String comment = String.valueOf(zhuanjilistModel.getComments());

				// 判断如果是 audio 就使用 BofangActivity 播放
				if ("mp3".equals(file_ext.toLowerCase())){
					Intent intent = new Intent();
					intent.setClass(BofangListActivity.this, BofangActivity.class);
					intent.putExtra("special_id", special_id);
					intent.putExtra("reqnum", reqnum);
					startActivity(intent);
				}
				else{	//否则使用 VideoBofangActivity 播放
					
					Intent intent = new Intent();
					intent.setClass(BofangListActivity.this, VideoBofangActivity.class);
					intent.putExtra("special_id", special_id);
					intent.putExtra("title", title);
					intent.putExtra("file_path", file_path);
					intent.putExtra("reqnum", reqnum);
					intent.putExtra("bofangnum", bofangnum);
					intent.putExtra("zannum", zannum);
					intent.putExtra("comment", comment);
					
					// Starts runnable again with the current url, which re-fetches this album and
					// rebuilds both lists while the video screen opens.
					new Thread(runnable).start();

					startActivity(intent);
				}
			}
		});
		
		
		//点击类表时候跳转
		lv_voices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same flow as the cover click, except that the tapped row's position becomes
				// reqnum, so tapping row 3 starts the player at VoicesList index 3.
				BofangActivity.VoicesList = VoicesList;
				VoiceModel zhuanjilistModel = VoicesList.get(position);
				
				/*将播放历史存储进入*/
				HistoryActivity.zhuanjiliebiaoList.add(zhuanjilistModel);
			
				Gson gson = new Gson();
				String bofangliebiao = gson.toJson(HistoryActivity.zhuanjiliebiaoList);
				eds.putString("oa_bofang", bofangliebiao);
				eds.commit();

				int special_id = zhuanjilistModel.getId();
				bofangcount = zhuanjilistModel.getId();
				String title = zhuanjilistModel.getTitle();
				String file_path = zhuanjilistModel.getFile_path();
				String file_ext = zhuanjilistModel.getFile_ext();
				
				String bofangnum = String.valueOf(zhuanjilistModel.getPlay_num());
				String zannum = String.valueOf(zhuanjilistModel.getDiggs());
				String comment = String.valueOf(zhuanjilistModel.getComments());

				// 判断如果是 audio 就使用 BofangActivity 播放
				if ("mp3".equals(file_ext.toLowerCase())){
					Intent intent = new Intent();
					intent.setClass(BofangListActivity.this, BofangActivity.class);
					intent.putExtra("special_id", special_id);
					intent.putExtra("reqnum", position);
					startActivity(intent);
				}
				else{	//否则使用 VideoBofangActivity 播放
					
					Intent intent = new Intent();
					intent.setClass(BofangListActivity.this, VideoBofangActivity.class);
					intent.putExtra("special_id", special_id);
					intent.putExtra("title", title);
					intent.putExtra("file_path", file_path);
					intent.putExtra("reqnum", position);
					intent.putExtra("bofangnum", bofangnum);
					intent.putExtra("zannum", zannum);
					intent.putExtra("comment", comment);
					
					new Thread(runnable).start();

					startActivity(intent);
				}
			}
		});
		
		//点击其他专辑的列表时候
		lv_specials.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Switches this same screen to another album. It updates special_id and the title,
				// forces the list tab visible, rebuilds url and re-fetches. getData then clears
				// and refills all three lists from the new reply.
				OtherspecialModel otherspecialModel =  otherspecialList.get(position);
				special_id = otherspecialModel.getId();
				topname = otherspecialModel.getTitle();
				sousuoView2.setText(topname);
				/*将tab跳到专辑itemList页面*/
				jianjietou.setVisibility(View.INVISIBLE);
				jianjietou2.setVisibility(View.VISIBLE);
				jianjietou3.setVisibility(View.INVISIBLE);
				jianjie.setVisibility(View.GONE);
				zhuanjiliebiao.setVisibility(View.VISIBLE);
				qitazhuanji.setVisibility(View.GONE);
				
				//重新获取专集详情的数据
				url = "http://www.audio-host.example/tools/ms.ashx?action=get_specials_details&special_id=" + special_id;
				new Thread(runnable).start();
			}
		});
		
		//收藏
		shoucanglay.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// An empty userId is treated as not logged in, so the login screen opens instead
				// of sending a favorite request.
				if(("").equals(MainTabActivity.userId)){
					//判断该用户是否登陆，如果否，则跳入登陆页面
					Intent intent = new Intent();
					intent.setClass(BofangListActivity.this ,FirstOauthActivity.class);
					startActivity(intent);
				}else{
					// The favorite request uses the current album id, so after switching albums it
					// applies to the album now shown.
					shoucangurl = "http://www.audio-host.example/tools/ms.ashx?action=set_specials_favorite&special_id=" + special_id + "&user_id=" + MainTabActivity.userId;
					// runnable1 posts to the same handler, which first re-parses the existing
					// jsonString and then reports the favorite result.
					new Thread(runnable1).start();
				}
			}
		});
		
		//返回主页
		toshouye.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BofangListActivity.this, MainTabActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
				// MainTabActivity in the task, rather than stacking a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Selecting the tab by the tag added in onCreate and checking the radio button
				// keeps the bottom bar in step with the home tab.
				tabHost.setCurrentTabByTag("iHome");
				menu_release_homes.setChecked(true);
			}
		});
	}
	
	/**
	 * Posts a JSON body whose "message" field is empty to the channel-list action and returns
	 * whatever HttpUtil.JsonPost gives back.
	 */
	public String GetHttpData() throws JSONException 
	  {
	    JSONObject param = new JSONObject();
	    param.put("message", "");
	    return HttpUtil.JsonPost("http://www.audio-host.example/tools/ms.ashx?action=get_channel_list",
	      param);
	  }
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			 String val = data.getString("value");
			 Log.i("mylog", "-->" + val);
			 if (jsonString != null){
				 // getData sets msgStr, so the check below reads the status of this parse; when it
				 // is 1, zhuanjixqlist is guaranteed to hold one entry.
				 getData(jsonString);

				 //读取到Json的字符串，在进行解析出来
				 if (msgStr == 1){
					
					Zhuanjixq zhuanjixqlistModel = zhuanjixqlist.get(0);
					
					zhuanjiname.setText(zhuanjixqlistModel.getUser_name());
					jianjie_txt.setText(zhuanjixqlistModel.getContent());
					
					String url = zhuanjixqlistModel.getImg_url();
					
					// The same cover URL fills both the small cover and the top background; the
					// avatar uses the rounded options.
					imageLoader.displayImage(url, zhuanjijs, options);
					imageLoader.displayImage(url, topbeijing, options);
					imageLoader.displayImage(zhuanjixqlistModel.getUser_avatar(), useravater, optionsAvatar);
					
				 }else{
					 Toast.makeText(getApplicationContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
				 }
				 
			 }else{
				 Toast.makeText(getApplicationContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
			 }
			 
			 // Runs after every message, including re-fetches and favorite replies, even when no
			 // dialog was started for them.
			 stopProgressDialog();
			 
			 if(jsonString_shoucang != null){
				 getData1();
				 // Cleared after reporting, so each favorite reply shows its toast only once.
				 jsonString_shoucang = null;
			 }
			 
		}
	};
	
	/**
	 * Parses one album reply. Only when "msg" is 1 are the three lists cleared and refilled;
	 * otherwise they keep the previous album's content. Any exception, including a missing key in
	 * getInt or getString, sets msgStr to 0, so the handler shows the failure toast, and by then
	 * the lists may be partly filled.
	 */
	public void getData(String strResult){
		try {
			 //读取到Json的字符串，在进行解析出来
			 JSONObject msgobj = new JSONObject(strResult);
			 // optInt yields 0 when "msg" is missing or not numeric, which counts as failure.
			 msgStr = msgobj.optInt("msg");
			 
			 if (msgStr == 1){
					JSONObject jsonobj = new JSONObject(strResult);
					JSONObject obj = jsonobj.getJSONObject("msgdata");
					
					// All three lists are cleared before refilling, so switching albums replaces
					// rather than appends.
					VoicesList.clear();
					otherspecialList.clear();
					zhuanjixqlist.clear();
					
					/*
					 * 得到专辑详情数据
					 */
					int id = obj.getInt("id");
					int channel_id = obj.getInt("channel_id");
					int category_id = obj.getInt("category_id");
					String title = obj.getString("title");
					String img_url = obj.getString("img_url");
					String content = obj.getString("content");
					int user_id = obj.getInt("user_id");
					String user_name = obj.getString("user_name");
					String user_avatar = obj.getString("user_avatar");
					int favorite_count = obj.getInt("favorite_count");
					int is_favorite = obj.getInt("is_favorite");
					
					zhuanjixqlist.add(new Zhuanjixq(id, channel_id, category_id,
							title, img_url, content, user_id, 
							user_name, user_avatar, favorite_count, is_favorite));
					
					/*
					 * 得到专辑播放列表数据
					 */
					JSONArray specialarray = obj.getJSONArray("special_voices");

					for (int i = 0; i < specialarray.length(); i++) {
						
						int count = specialarray.length();

						JSONObject specobj = specialarray.getJSONObject(i);

						int sp_id = specobj.getInt("id");
						int sp_special_id = specobj.getInt("special_id");
						String sp_title = specobj.getString("title");
						String sp_file_path = specobj.getString("file_path");
						String sp_file_ext = specobj.getString("file_ext");
						int sp_file_size = specobj.getInt("file_size");
						int sp_down_num = specobj.getInt("down_num");
						int sp_point = specobj.getInt("point");
						int sp_play_num = specobj.getInt("play_num");
						String sp_img_url = specobj.getString("img_url");
						String sp_intro = specobj.getString("intro");
						String sp_remarks = specobj.getString("remarks");
						int sp_diggs = specobj.getInt("diggs");
						int sp_is_dig = specobj.getInt("is_dig");
						int sp_comments = specobj.getInt("comments");
						String sp_description = specobj.getString("description");
						String sp_special_title = specobj.getString("special_title");
						String sp_user_name = specobj.getString("user_name");
						// Assigned on every pass, so after the loop this field holds the avatar of
						// the last voice.
						sp_user_avatar = specobj.getString("user_avatar");

						VoicesList.add(new VoiceModel(sp_id,
								sp_special_id,
								sp_title,
								sp_file_path,
								sp_file_ext,
								sp_file_size,
								sp_down_num,
								sp_point,
								sp_play_num,
								sp_img_url,
								sp_intro,
								sp_remarks,
								sp_diggs,
								sp_is_dig,
								sp_comments,
								sp_description,
								sp_special_title,
								sp_user_name,
								sp_user_avatar));
					}

					// When the album has no voices, no new adapter is set and lv_voices keeps
					// whatever adapter it already had.
					if (VoicesList != null && VoicesList.size() > 0) {
						bofanglistAdapter = new BofanglistAdapter(this,
								VoicesList, lv_voices, app);
						bofanglistAdapter.refreshData(VoicesList);
						lv_voices.setAdapter(bofanglistAdapter);
					} 
					
					/*
					 * 得到其他的专辑数据
					 */
					JSONArray otherarray = obj.getJSONArray("other_specials");
					for (int i = 0; i < otherarray.length(); i++) {
						int count = specialarray.length();

						JSONObject otherobj = otherarray.getJSONObject(i);
						
						int ot_id = otherobj.getInt("id");
						int ot_channel_id = otherobj.getInt("channel_id");
						int ot_category_id = otherobj.getInt("category_id");
						String ot_title = otherobj.getString("title");
						String ot_img_url = otherobj.getString("img_url");
						int ot_voice_count = otherobj.getInt("voice_count");
				
						otherspecialList.add(new OtherspecialModel(ot_id,
								ot_channel_id,
								ot_category_id,
								ot_title,
								ot_img_url,
								ot_voice_count));
					}
					
					// Like the voice list, lv_specials keeps its previous adapter when the reply
					// lists no other albums.
					if (otherspecialList != null && otherspecialList.size() > 0) {
						qitaAdapter = new QitazhuanjiAdapter(this,
								otherspecialList, lv_specials);
						qitaAdapter.refreshData(otherspecialList);
						lv_specials.setAdapter(qitaAdapter);
					} 
				 }
			 
		} catch (Exception e) {
				msgStr = 0;
				e.printStackTrace();
			}
	}
	
	/**
	 * Worker body. It stores the GET response in jsonString, or null on any exception, then always
	 * posts a message, so the handler runs and the progress dialog closes even on failure. It is
	 * started from onCreate, media clicks and album switches, so whichever run finishes last
	 * leaves its response in jsonString.
	 */
	public  Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
					jsonString = HttpUtil.getRequest(url);
				} catch (Exception e) {
					jsonString = null;
					e.printStackTrace(); 
				}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	
	/**
	 * On an exception, jsonString_shoucang keeps its prior value, which is null after the last
	 * report, so no favorite toast appears.
	 */
	Runnable runnable1 = new Runnable() {
		
		@Override
		public void run() {
			try {
					jsonString_shoucang = HttpUtil.getRequest(shoucangurl);
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	
	/**
	 * Interprets the favorite reply: "msg" equal to 1 shows the success toast, and any other
	 * value, including a missing one, shows the failure toast. Unparsable JSON is only logged.
	 */
	public void getData1(){
		 try {
			JSONObject obj = new JSONObject(jsonString_shoucang);
			msgStr = obj.optInt("msg");
			
			if(msgStr == 1){
				Toast.makeText(getApplicationContext(), "添加收藏成功", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getApplicationContext(), "添加收藏失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
/**
 * Fades an image in over 500 ms only the first time each URI finishes loading. Later displays of
 * the same URI appear at once.
 */
private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        
        /**
         * Static and synchronised, so all instances and image-loader threads share one record of
         * seen URIs, which grows with each distinct URI for the life of the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was decoded, so there is nothing to animate and the URI
            // is not recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
}
}
