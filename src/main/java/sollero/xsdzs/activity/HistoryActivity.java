/*
 * Shows the locally stored play history in a list and opens the matching player when an entry is
 * tapped. onCreate sets up the image loader and calls initPage. initPage binds the views, loads
 * rows through DBManager.queryHistory in initData and attaches the click listeners. onResume calls
 * initPage again, so the list is re-read each time the screen returns. The loaded rows sit in a
 * static list that is also handed to BofangActivity, and the database helper stays open until
 * onDestroy.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;
import sollero.xsdzs.adapter.HistoryAdapter;
import sollero.xsdzs.db.DBManager;
import sollero.xsdzs.model.VoiceModel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale") 
public class HistoryActivity extends Activity{
	int msgStr = 0;
	public DisplayImageOptions options;  
	/**
	 * Static, so the same list object can be reached from other screens; a tap assigns this very
	 * list to BofangActivity.VoicesList.
	 */
	public static List<VoiceModel> zhuanjiliebiaoList = new ArrayList<VoiceModel>();
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public static SharedPreferences sp;

	private ListView listView;
	
	private ImageButton sousuoback1;
	
	String jsonString;

	HistoryAdapter historyAdapter;
	
	private DBManager mgr;
	
	/**
	 * Application
	 */
	private SolleRoApplication app;
	
	String s2 = null;

	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);	
		app = (SolleRoApplication) getApplication();
		mgr = new DBManager(this);
		// Initializes the shared ImageLoader singleton with default settings before any row can
		// request an image; the options below use ic_error for the stub, an empty URI and a failed
		// load, and cache in memory and on disc.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_error) // 您可以传入R.drawable.ic_stub的占位图，也可以传入一个Drawable。
				.showImageForEmptyUri(R.drawable.ic_error) // 当ImageLoader.display()，loadImage()或loadImageSync()传入的URI为空时显示。
				.showImageOnFail(R.drawable.ic_error) // 如果图片解码异常或加载发生其他异常显示。
				.cacheInMemory() // 设置将图片缓存在内存中
				.cacheOnDisc() // 设置将图片缓存在SD卡中
				.build();
		initPage();
	}
	

		
	
	/**
	 * 加载历史记录列表
	 */
	public void initData(){
		// Replaces the static list with a fresh query result on every call; when the result is
		// null or empty no adapter is set, so the list keeps its previous adapter or stays blank.
		zhuanjiliebiaoList=mgr.queryHistory();
		if (zhuanjiliebiaoList != null && zhuanjiliebiaoList.size() > 0) {
			historyAdapter = new HistoryAdapter(HistoryActivity.this,
					zhuanjiliebiaoList, listView,app);
			historyAdapter.refreshData(zhuanjiliebiaoList);
			listView.setAdapter(historyAdapter);
		}
	}
	
	/**
	 * 初始化页面
	 */
	@SuppressLint({ "HandlerLeak", "DefaultLocale" })
	public void initPage() {
		listView = (ListView) findViewById(R.id.list_dajiadouzaiting);
		sousuoback1=(ImageButton) findViewById(R.id.sousuoback1);
		initData();
		sousuoback1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The audio player receives the whole shared list plus the tapped position as
				// reqnum, rather than the entry's fields.
				BofangActivity.VoicesList = zhuanjiliebiaoList;
				VoiceModel zhuanjilistModel = zhuanjiliebiaoList.get(position);
				zhuanjiliebiaoList.add(zhuanjilistModel);
				int special_id=zhuanjilistModel.getId();
				String title=zhuanjilistModel.getTitle();
				String FilePath=zhuanjilistModel.getFile_path();
				String FileExt=zhuanjilistModel.getFile_ext();
				String BofangNum= zhuanjilistModel.getPlay_num()+"";
				String ZanNum=zhuanjilistModel.getDiggs()+"";
				String Comment= zhuanjilistModel.getComments()+"";
				// The check ignores case, so "MP3" also goes to BofangActivity; every other
				// extension goes to the video player, which gets the counts as strings because
				// each number is joined to an empty string.
				if ("mp3".equals(FileExt.toLowerCase())) {
					Intent intent = new Intent();
					intent.setClass(HistoryActivity.this, BofangActivity.class);
					intent.putExtra("special_id", special_id);
					intent.putExtra("reqnum", position);
					HistoryActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(HistoryActivity.this, VideoBofangActivity.class);
					intent.putExtra("special_id", special_id);
					intent.putExtra("title", title);
					intent.putExtra("file_path", FilePath);
					intent.putExtra("bofangnum", BofangNum);
					intent.putExtra("zannum", ZanNum);
					intent.putExtra("comment", Comment);
					HistoryActivity.this.startActivity(intent);
				}
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "-->" + val);
			if (jsonString == null) {
				Toast.makeText(getApplicationContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DBManager opened in onCreate; initData must not run after this.
		mgr.closeDB();
	}
	
	@Override
	protected void onResume() {
		// Re-runs the whole page setup, reloading history and reattaching listeners; on first
		// launch this follows the call in onCreate, so the query runs twice.
		initPage();
		super.onResume();
	}

}
