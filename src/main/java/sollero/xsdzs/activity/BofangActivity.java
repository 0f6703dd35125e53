/*
 * Plays one voice from the shared static VoicesList at PlayPosition: init finds the views and
 * wires the buttons, then initList fills the labels and images, records the voice in DBManager
 * history and starts the Music service. The previous and next buttons move PlayPosition within the
 * list, refresh the same labels and restart the service, while play/pause calls the static player
 * Music.mp directly. The like button sends an HTTP request on a worker thread, which stores the
 * reply in jsonString; handler parses its "msg" code on the main thread and shows a toast.
 * VoicesList is never assigned here, so other code must fill it before this screen opens, and
 * onResume reposts a notification that leads back here.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;
import sollero.xsdzs.db.DBManager;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.model.VoiceModel;
import sollero.xsdzs.service.IntentParam;
import sollero.xsdzs.utils.AsyncHttpUtil;
import sollero.xsdzs.utils.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BofangActivity extends BaseActivity implements OnClickListener {
	ImageButton back;
	private LinearLayout xiangqinglay;
	private ImageView bofangtu;
	private ImageView iv_user_avatar;
	private TextView bofangnum;
	private TextView zannum;
	private TextView comment;
	private LinearLayout fenxianglay;
	private LinearLayout dianzan;
	private LinearLayout pinglun;
	private TextView titleview;
	/**
	 * Treated as "nothing to play" when null. Being static, it stays the same across every
	 * instance of this screen.
	 */
	public static List<VoiceModel> VoicesList;
	private SolleRoApplication app; 
	/**
	 * These two lists run in parallel and are rebuilt by reInitList: index i holds the file path
	 * and the title of VoicesList.get(i).
	 */
	public static List<String> bofangfile = new ArrayList<String>();
	public static List<String> bofangnameList = new ArrayList<String>();
	private TextView user_bf_name;
	public static String str_special_title = null;
	public static String str_special_img_url = null;
	public static String str_user_avatar_url = null;
	/**
	 * PlayPosition is the index on screen now. CurrentPosition and CurrentSpecial remember the
	 * index and special_id last started, and because they are static they survive a reopen, which
	 * lets initList tell a new track from the same one.
	 */
	public static int PlayPosition = 0;
	public static int CurrentPosition = 0;
	public static int CurrentSpecial = 0;
	private TextView geci;
	public static NotificationManager nm;
	public static Notification notification;
	Uri nowPlay;
	ImageButton playpausebn;
	int status;
	String jsonString;
	/**
	 * The like request is this prefix plus the user id and "&voice_id=" plus the current voice id,
	 * joined in runnable.
	 */
	static final String strUrl = "http://www.voiceapp.example/tools/ms.ashx?action=set_voices_dig&user_id=";

	
	public static SeekBar musicProgress;
	String url = null;
	private String bofangnumStr = null;
	private String zannumStr = null;
	private String commentStr = null;
	public static String TEST_IMAGE;
	private String remark = null;
	
	public String str_user_name;
	int special_id = 0;
	int cmd = 0;
	int num = 0;
	int gecinum = 0;
	int CurrentPlayCount = 0;
	OnClickListener clickListener;
	private DBManager mgr;

	
	
	/**
	 * mgr and app must exist before init runs, because init reads app.getShare() and initList
	 * writes history through mgr.
	 */
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bofang);
		mgr = new DBManager(this);
		app = (SolleRoApplication) getApplication();
		init();

	}
	
	/**
	 * Copies paths and titles in list order so their indexes match VoicesList; an empty VoicesList
	 * leaves both lists empty. It also closes the loading dialog that init opened.
	 */
	private void reInitList(){
		bofangfile.clear();
		bofangnameList.clear();
		for(int i=0;i< VoicesList.size();i++){
			VoiceModel zhuanjijs = VoicesList.get(i);
			String file_path = zhuanjijs.getFile_path();
			String bofangname = zhuanjijs.getTitle();
			
			bofangfile.add(file_path);
			bofangnameList.add(bofangname);
		}
		stopProgressDialog();
	}
	
	/**
	 * Without launch extras, special_id stays 0 and PlayPosition keeps its static value from the
	 * last time the screen was shown.
	 */
	private void initList(){
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			special_id = bundle.getInt("special_id");
			PlayPosition = bundle.getInt("reqnum");
		}
		if (VoicesList != null) {
			// PlayPosition must be a valid index here, or get throws before anything is shown.
			VoiceModel voiceModel = VoicesList.get(PlayPosition);
			// A history row is added only when none exists for this id yet, so playing a voice
			// again does not duplicate it.
			if (mgr.getCountHistory(voiceModel.getId()) <= 0) {
				mgr.addHistory(voiceModel);
			}
			str_special_title = voiceModel.getTitle();
			bofangnumStr = voiceModel.getPlay_num()+"";
			zannumStr = voiceModel.getDiggs()+"";
			commentStr =voiceModel.getComments()+"";
			str_user_avatar_url = voiceModel.getUser_avatar();
			str_special_img_url = voiceModel.getImg_url();
			str_user_name = voiceModel.getUser_name();
			remark = voiceModel.getRemarks();
			reInitList();
			bofangnum.setText(bofangnumStr);	
			zannum.setText(zannumStr);
			comment.setText(commentStr);
			user_bf_name.setText(str_user_name);
			geci.setText(remark);
			imageLoader.displayImage(str_special_img_url, bofangtu, options);
			imageLoader.displayImage(str_user_avatar_url, iv_user_avatar, options);
			titleview.setText(bofangnameList.get(PlayPosition));
			CurrentPlayCount = voiceModel.getId();
			// A null path skips starting playback, but the labels above have already been filled.
			if (bofangfile.get(PlayPosition) != null) {			
				// A play is counted and the service stopped only when special_id is nonzero and
				// the track or the special has changed. For example, special 5 with CurrentSpecial
				// 5, CurrentPosition 2 and PlayPosition 3 counts a play, while the same position
				// and special skips both steps.
				if((special_id != 0 && CurrentPosition != PlayPosition) || (special_id != 0 && CurrentSpecial != special_id)){
					UpdatePlayCount();
					stopService(new Intent(this, Music.class));
				}
				startService(new Intent(this ,Music.class));
				CurrentPosition = PlayPosition;
				CurrentSpecial = special_id;
			}
		} else {
			// Without a playlist only the loading dialog is closed, and the views keep their
			// layout defaults.
			stopProgressDialog();
		}
	}
	
	/**
	 * Opens the loading dialog that reInitList, UpdatePlayCount or the empty branch of initList
	 * later closes. Every view must be found before initList runs at the end.
	 */
	private void init() {
		startProgressDialog("正在加载中...");
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The same drawable stands in while an image loads, when its URI is empty and when loading
		// fails. RGB_565 uses two bytes per pixel and has no alpha channel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bofangbj)
				.showImageForEmptyUri(R.drawable.bofangbj)
				.showImageOnFail(R.drawable.bofangbj).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		
		mController.setShareContent(app.getShare());
		playpausebn = (ImageButton) this.findViewById(R.id.bofangBt);
		back = (ImageButton)this.findViewById(R.id.sousuoback1);
		titleview=(TextView) this.findViewById(R.id.titleview);
		pinglun = (LinearLayout) this.findViewById(R.id.pinglun);
		dianzan = (LinearLayout) this.findViewById(R.id.dianzan);
		musicProgress = (SeekBar) this.findViewById(R.id.music_progress);
		fenxianglay = (LinearLayout) this.findViewById(R.id.fenxianglay);
		bofangnum = (TextView) this.findViewById(R.id.bofangnum);
		zannum = (TextView) this.findViewById(R.id.zannun);
		comment = (TextView) this.findViewById(R.id.comment);
		bofangtu = (ImageView) this.findViewById(R.id.bofangtu);
		iv_user_avatar = (ImageView) this.findViewById(R.id.user_avatar);
		daotuiBt = (ImageButton) this.findViewById(R.id.daotuiBt);
		kuaijinBt = (ImageButton) this.findViewById(R.id.kuaijinBt);
		user_bf_name = (TextView) this.findViewById(R.id.user_bf_name);
		xiangqinglay = (LinearLayout) this.findViewById(R.id.xiangqinglay);
		geci = (TextView) this.findViewById(R.id.geci);
		fenxianglay.setOnClickListener(this);
		// Stops the service, steps back one track, refreshes every label and image, and starts the
		// service again. At index 0 the index stays put, so the first track simply restarts.
		daotuiBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(VoicesList != null && VoicesList.size()>0){					
					stopService(new Intent(BofangActivity.this, Music.class));
					if (PlayPosition > 0) {
						PlayPosition--;
						CurrentPosition = PlayPosition;
					}
					titleview.setText(bofangnameList.get(PlayPosition));
					VoiceModel PreVoiceModel = VoicesList.get(PlayPosition);
					if (mgr.getCountHistory(PreVoiceModel.getId()) <= 0) {
						mgr.addHistory(PreVoiceModel);
					}
					str_special_title = PreVoiceModel.getTitle();
					bofangnumStr = PreVoiceModel.getPlay_num()+"";
					zannumStr = PreVoiceModel.getDiggs()+"";
					commentStr =PreVoiceModel.getComments()+"";
					str_user_avatar_url = PreVoiceModel.getUser_avatar();
					str_special_img_url = PreVoiceModel.getImg_url();
					str_user_name =PreVoiceModel.getUser_name();
					remark = PreVoiceModel.getRemarks();
					bofangnum.setText(bofangnumStr);	
					zannum.setText(zannumStr);
					comment.setText(commentStr);
					user_bf_name.setText(str_user_name);
					geci.setText(remark);
					imageLoader.displayImage(str_special_img_url, bofangtu, options);
					imageLoader.displayImage(str_user_avatar_url, iv_user_avatar, options);
					startService(new Intent(BofangActivity.this, Music.class));
				}
			}
		});
		// Works like the previous button but steps forward. The bound comes from bofangfile's
		// size, which reInitList keeps equal to VoicesList's, so the last track restarts instead
		// of running past the end.
		kuaijinBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(VoicesList != null && VoicesList.size()>0){
					stopService(new Intent(BofangActivity.this, Music.class));
					if (PlayPosition < bofangfile.size() - 1) {
						PlayPosition++;
						CurrentPosition = PlayPosition;
					}
					titleview.setText(bofangnameList.get(PlayPosition));
					VoiceModel NextVoiceModel = VoicesList.get(PlayPosition);
					if (mgr.getCountHistory(NextVoiceModel.getId()) <= 0) {
						mgr.addHistory(NextVoiceModel);
					}
					str_special_title = NextVoiceModel.getTitle();
					bofangnumStr = NextVoiceModel.getPlay_num()+"";
					zannumStr = NextVoiceModel.getDiggs()+"";
					commentStr =NextVoiceModel.getComments()+"";
					str_user_avatar_url = NextVoiceModel.getUser_avatar();
					str_special_img_url = NextVoiceModel.getImg_url();
					str_user_name =NextVoiceModel.getUser_name();
					remark = NextVoiceModel.getRemarks();
					bofangnum.setText(bofangnumStr);	
					zannum.setText(zannumStr);
					comment.setText(commentStr);
					user_bf_name.setText(str_user_name);
					geci.setText(remark);
					imageLoader.displayImage(str_special_img_url, bofangtu, options);
					imageLoader.displayImage(str_user_avatar_url, iv_user_avatar, options);
					startService(new Intent(BofangActivity.this, Music.class));
				}
			}
		});
		xiangqinglay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// gecinum starts at 0 and flips between shown (1) and hidden (0) for the remarks
				// text.
				if (gecinum == 0) {
					geci.setVisibility(View.VISIBLE);
					gecinum = 1;

				}else if (gecinum == 1) {
					geci.setVisibility(View.GONE);
					gecinum = 0;
				}

			}
		});
		playpausebn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// num 0 means playing: a tap pauses Music.mp and shows the play icon, and num 1
				// resumes it. num belongs to this instance and starts at 0 whatever state the
				// player is in.
				if (num == 0) {
					if (VoicesList != null&&VoicesList.size()>0) {
						Music.mp.pause();
						num = 1;
						playpausebn.setBackgroundResource(R.drawable.ima_bofang);
					}

				} else if (num == 1) {
					if (VoicesList != null&&VoicesList.size()>0) {
						Music.mp.start();
						num = 0;
						playpausebn.setBackgroundResource(R.drawable.bf_bofang);

					}
				}

			}
		});
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		pinglun.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BofangActivity.this, PinglunActivity.class);
				// Sends the current voice's id when a playlist exists; otherwise it falls back to
				// special_id from the launch extras.
				intent.putExtra("special_id", VoicesList != null ? VoicesList.get(PlayPosition).getId() : special_id);
				startActivity(intent);
			}
		});

		dianzan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty MainTabActivity.userId opens FirstOauthActivity instead of sending the
				// like.
				if ("".equals(MainTabActivity.userId)) {
					Intent intent = new Intent();
					intent.setClass(BofangActivity.this, FirstOauthActivity.class);
					startActivity(intent);
				} else {
					// The request runs off the main thread. Its result goes into jsonString, and
					// handler reads it on the main thread.
					new Thread(runnable).start();
				}
			}
		});

		initList();
		
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and can show
	 * toasts. The "value" extra is only logged, and a null jsonString means the request threw.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Bundle设置到Message中发来的值
			String val = msg.getData().getString("value");
			Log.i("mylog", "-->" + val);
			//如果有返回信息则表示读取成功
			if (jsonString != null) {
				// 解析JSON（msg为1表示点赞成功）
				getData(jsonString);
				if(msgStr == 1) {
					Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
				}			
			} else {
				Toast.makeText(getApplicationContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
			}

		}
	};
	// 请求后台数据
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The signed-in user likes the voice now playing, e.g. "user_id=1&voice_id=15".
				jsonString = HttpUtil.getRequest(strUrl + MainTabActivity.userId + "&voice_id=" + VoicesList.get(PlayPosition).getId());

			} catch (Exception e) {
				// A null VoicesList or a bad index also throws inside the try and ends up here. A
				// message is still sent afterwards, so the handler always answers with a toast.
				jsonString = null;
				e.printStackTrace();
			}
			// 获得message对象
			Message msg = new Message();
			// 获得bundle对象
			Bundle data = new Bundle();
			data.putString("value", "ok");
			// 把bundle对象设置到 message对象中
			msg.setData(data);
			// 传送到主线程
			handler.sendMessage(msg);
		}
	};

	/**
	 * Holds the reply code of the last like or play-count request, where 1 means success; getData
	 * and UpdatePlayCount's callback both write it.
	 */
	int msgStr;

	/**
	 * If the JSON does not parse, msgStr becomes 0 (failure).
	 */
	public void getData(String json) {
		try {
				JSONObject jsonObject = new JSONObject(json);
				// optInt returns 0 when "msg" is missing or is not a number, so the handler
				// reports such a reply as a failure.
				msgStr = jsonObject.optInt("msg");
		} catch (JSONException e) {
			msgStr = 0;
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// The notification is rebuilt on every return to the screen, so its text follows
		// str_special_title, which the previous and next buttons also update.
		ShowNotifcation();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate, so mgr must not be used after this.
		mgr.closeDB();
	}
	

	/**
	 * init sets its share content from app.getShare(), and onClick opens its share panel when
	 * fenxianglay is tapped.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fenxianglay:
			mController.openShare(this, false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts under id 0 every time, so the new notification replaces the old one instead of adding
	 * another. FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its
	 * extras, and tapping it reopens BofangActivity.
	 */
	private void ShowNotifcation(){
		nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText="成功了";
		notification.tickerText = "新时代之声";
		Intent intent2 = new Intent(getApplicationContext(),BofangActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent2,
                PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), "新时代之声", str_special_title, contentIntent);
		nm.notify(0, notification);
	 }
	
	/**
	 * Reports one play of CurrentPlayCount, the voice id that initList sets, without blocking. The
	 * reply's msg goes into msgStr and parse errors are ignored. The loading dialog closes right
	 * away rather than when the reply arrives.
	 */
	private void UpdatePlayCount(){
		String strUrl = "http://www.voiceapp.example/tools/ms.ashx?action=add_voices_play&voice_id="+CurrentPlayCount;
		AsyncHttpUtil.get(strUrl, new AsyncHttpResponseHandler(){			
			@Override
			public void onSuccess(String JsonString) {
				try {
					JSONObject jObject = new JSONObject(JsonString);
					msgStr = jObject.getInt("msg");
				} catch (Exception e) {}
			}
			@Override 
			public void onFailure(Throwable e, String data) {
				Log.i("sollero","download failed.");
			}			
		});	
		stopProgressDialog();
	}
	
	 /**
	  * Fades an image in only the first time its URI finishes loading. The static synchronized
	  * list of URIs it has already seen is shared by every instance and every thread.
	  */
	 private static class AnimateFirstDisplayListener extends
		SimpleImageLoadingListener {

	static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// A null bitmap means nothing was loaded, so nothing is animated or recorded.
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
	 
     private ImageButton kuaijinBt;
	 private ImageButton daotuiBt;
	 public ImageLoader imageLoader = ImageLoader.getInstance();
	 public DisplayImageOptions options;
	 ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
 	 Intent intent = new Intent(IntentParam.TO_SERVICE);
}
