/*
 * Shows a list of uploaded items fetched from the server in an XListView with pull-to-refresh and
 * load-more. onCreate shows a progress dialog and starts a thread that stores the response text in
 * jsonString. The thread then messages handler, which runs on the main thread: it parses the text
 * and builds the adapter, or shows a toast, and then dismisses the dialog. Each page comes from
 * VoiceService.getJSONlist applied to the same stored jsonString with the current totalpage and
 * pagesize; no new request is made. Tapping an item appends it to the shared play history and
 * opens the audio player for mp3 files or the video player otherwise.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;
import sollero.xsdzs.adapter.ZuixinshangchuanAdapter;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.model.VoiceModel;
import sollero.xsdzs.service.VoiceService;
import sollero.xsdzs.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ZuixinshangchuanActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView xlistView; 
	ZuixinshangchuanAdapter zuixinshangchuanAdapter;
	private Handler mHandler;
	private SolleRoApplication app;
	private ImageButton sousuoback1;
	/**
	 * Replaced, not appended, by each getJSONlist call. It is also handed to
	 * BofangActivity.VoicesList on a tap.
	 */
	List<VoiceModel> zhuanjiliebiaoList = new ArrayList<VoiceModel>();
	/**
	 * Written by the worker thread before it sends the message, so the handler sees the fetched
	 * text, or null if the request threw.
	 */
	String jsonString;
	int msgStr = 0;
	/**
	 * Current page number, starting at 1. moreinfos increments it before parsing, with pagesize
	 * items per page.
	 */
	private int totalpage = 1;
	private int pagesize = 20;
	/**
	 * Static handles to the play-history preferences file, opened in onCreate. Item clicks write
	 * through eds.
	 */
	public static SharedPreferences sp;
	public static SharedPreferences.Editor eds;
	public DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only logged; the outcome depends on jsonString, not on this value.
			String val = msg.getData().getString("value");
			Log.i("mylog", "-->" + val);
			if (jsonString != null) {
				getData(jsonString);
			} else {
				Toast.makeText(getApplicationContext(), "无法获取数据",
						Toast.LENGTH_SHORT).show();
			}
			// Dismissed whether or not data arrived.
			stopProgressDialog();
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs off the main thread because it blocks on the network. Any exception leaves
				// jsonString null, and the handler then shows the failure toast.
				jsonString = HttpUtil
						.getRequest("http://app-server.example/tools/ms.ashx?action=get_voice_list&get_count=50&start_id=0&get_type=0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			// Sent even after a failure, so the dialog is always dismissed.
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinshangchuan);
		app = (SolleRoApplication) getApplication();
		
		startProgressDialog("正在加载中...");
		// Initialised here, before the handler can create any adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.soundpic) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.soundpic) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.soundpic) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
		
		initPage();
		sp = getSharedPreferences("bofanglishi", MODE_PRIVATE);
		eds = sp.edit();
		// Started last, so sp, eds and the list view are ready before the handler can run.
		new Thread(runnable).start();
	}

	public void initPage() {
		xlistView = (XListView) findViewById(R.id.list_dajiadouzaiting);
		sousuoback1 = (ImageButton) findViewById(R.id.sousuoback1);

		xlistView.setXListViewListener(this);
		mHandler = new Handler();
		// 绑定返回按钮
		sousuoback1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 绑定xlistView点击事件
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one: position 1 maps to item 0. Position 0 and any
				// position past count are ignored.
				int count = zhuanjiliebiaoList.size();
				if (position == 0 || position > count) {
				} else {
					// The player gets the whole current list, and the tapped index goes as reqnum,
					// so it can step through the same items.
					BofangActivity.VoicesList = zhuanjiliebiaoList;
					if (position == 0 || position > count) {

					} else {
						VoiceModel zhuanjilistModel = zhuanjiliebiaoList
								.get(position - 1);
						// Every tap appends, so the same item can appear more than once. The whole
						// history is rewritten as JSON under oa_bofang each time.
						HistoryActivity.zhuanjiliebiaoList
								.add(zhuanjilistModel);
						Gson gson = new Gson();
						String historyJson = gson
								.toJson(HistoryActivity.zhuanjiliebiaoList);
						System.out.println(historyJson);
						eds.putString("oa_bofang", historyJson);
						eds.commit();
						int special_id = zhuanjilistModel.getId();
						String title = zhuanjilistModel.getTitle();
						String file_path = zhuanjilistModel.getFile_path();
						String file_ext = zhuanjilistModel.getFile_ext();
						String bofangnum = zhuanjilistModel.getPlay_num() + "";
						String zannum = zhuanjilistModel.getDiggs() + "";
						String comment = zhuanjilistModel.getComments() + "";
						// file_ext is lower-cased before the compare, so "MP3" also opens
						// BofangActivity. Any other extension opens VideoBofangActivity, with the
						// path and counts passed as extras.
						if(("mp3").equals(file_ext.toLowerCase())){
							// 跳转
							Intent intent = new Intent();
							intent.setClass(ZuixinshangchuanActivity.this,
								BofangActivity.class);
							intent.putExtra("special_id", special_id);
							intent.putExtra("reqnum", position - 1);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.setClass(ZuixinshangchuanActivity.this,
									VideoBofangActivity.class);
							intent.putExtra("special_id", special_id);
							intent.putExtra("title", title);
							intent.putExtra("file_path", file_path);
							intent.putExtra("bofangnum", bofangnum);
							intent.putExtra("zannum", zannum);
							intent.putExtra("comment", comment);
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	/**
	 * The json argument is not used; the field jsonString is parsed at page totalpage. The adapter
	 * is created only when that page has items. With an empty result there is no adapter, and
	 * refresh or load-more only stop their animations.
	 */
	public void getData(String json) {
		try {
			zhuanjiliebiaoList = VoiceService.getJSONlist(jsonString,
					totalpage, pagesize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != zhuanjiliebiaoList && 0 < zhuanjiliebiaoList.size()) {
			zuixinshangchuanAdapter = new ZuixinshangchuanAdapter(this,
					zhuanjiliebiaoList, xlistView, app);
			zuixinshangchuanAdapter.refreshData(zhuanjiliebiaoList);
			xlistView.setAdapter(zuixinshangchuanAdapter);
		}
	}

	private void moreinfos() {
		try {
			// The pre-increment means page 1 moves to page 2. The list becomes that page alone and
			// goes to the adapter. If parsing throws, the old list stays, but totalpage has still
			// advanced.
			zhuanjiliebiaoList = VoiceService.getJSONlist(jsonString, ++totalpage,
					pagesize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		zuixinshangchuanAdapter.refreshData(zhuanjiliebiaoList);
	}

	private void onLoad() {
		// Both animations are stopped because this one method ends either action.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After two seconds the list already held is re-applied; nothing is fetched again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 数据未加载成功时没有适配器
				if (zuixinshangchuanAdapter != null) {
					zuixinshangchuanAdapter.refreshData(zhuanjiliebiaoList);
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				// moreinfos calls refreshData on the adapter, so it runs only once an adapter
				// exists.
				if (zuixinshangchuanAdapter != null) {
					moreinfos();
					zuixinshangchuanAdapter.notifyDataSetChanged();
				}
			}
		}, 2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
