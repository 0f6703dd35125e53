/*
 * Downloads up to 50 voice items once on a background thread and shows them in an XListView with
 * pull-to-refresh and load-more. The runnable fills jsonString and notifies handler, which calls
 * getData. getData asks VoiceService.getJSONlist for page totalpage of size pagesize, builds the
 * adapter and stops the progress dialog started in onCreate. Load-more raises totalpage and
 * queries the same jsonString again. Tapping a row appends it to HistoryActivity's list, saves
 * that list as JSON in the "bofanglishi" preferences, and opens the audio or video player
 * depending on the file extension.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import sollero.xsdzs.adapter.DajiatingAdapter;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.model.VoiceModel;
import sollero.xsdzs.service.VoiceService;
import sollero.xsdzs.view.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class DajiatingActivity extends BaseActivity implements XListView.IXListViewListener{

    private XListView xlistView;
    /**
     * Replaced as a whole by getData and moreinfos, and handed to BofangActivity by reference on
     * every click.
     */
    List<VoiceModel> VoicesList=new ArrayList<VoiceModel>();
    String jsonString;
    int msgStr = 0;
    private SolleRoApplication app;
    DajiatingAdapter dajiatingAdapter;
    private Handler mHandler;
    /**
     * Starts at 1 and is passed with pagesize to VoiceService.getJSONlist; each load-more
     * pre-increments it, so the first load-more asks for page 2.
     */
    private int totalpage = 1;
    private int pagesize = 20;
    public DisplayImageOptions options;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageButton sousuoback1;
    /**
     * Static, so all instances share them; they are assigned in onCreate before any row can be
     * clicked.
     */
    public static SharedPreferences sp;
    public static SharedPreferences.Editor eds;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dajiating);
        // The dialog stays up until getData or the failure branch of handler stops it.
        this.startProgressDialog(this.getResources().getString(R.string.loading_text));
        app = (SolleRoApplication) this.getApplication();

        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Uses soundpic as the loading, empty-URI and failure image, with disk caching only.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.soundpic)
        .showImageForEmptyUri(R.drawable.soundpic)
        .showImageOnFail(R.drawable.soundpic)
        .cacheOnDisc()
        .build();

        this.initPage();
        sp = this.getSharedPreferences("bofanglishi", Context.MODE_PRIVATE);
        this.eds = sp.edit();
        new Thread(runnable).start();

    }
    @SuppressLint("DefaultLocale")
	public void initPage(){
        xlistView = (XListView) this.findViewById(R.id.list_dajiadouzaiting);
        sousuoback1 = (ImageButton) findViewById(R.id.sousuoback1);
        xlistView.setXListViewListener(this);
        // Created on the main thread and used to delay the refresh and load-more callbacks by two
        // seconds.
        mHandler = new Handler();

        sousuoback1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        //listView的监听
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BofangActivity.VoicesList = VoicesList;
				// Position 0 is the list header, so rows 1..count map to indexes 0..count-1; with
				// count 20, position 20 reads index 19, and position 21 (the footer) is ignored.
				int count = BofangActivity.VoicesList.size();
				//position 0 是 headview，数据下标为 position-1
				if(position==0)
					return;
				else if (position > count)
					return;
				else{
					VoiceModel zhuanjilistModel = VoicesList.get(position-1);
					//存入集合中
					HistoryActivity.zhuanjiliebiaoList.add(zhuanjilistModel);
					//将集合转换成json格式
					Gson gson = new Gson();
					//在播放历史中，将集合转换成JSON格式
					String jsonstring = gson.toJson(HistoryActivity.zhuanjiliebiaoList);
					System.out.println(jsonstring);
					//取出sp对象里面的值  判断历史是否被播放过
					String data = sp.getString("oa_bofang", "");
					System.out.println(data);
					System.out.println(data.contains(jsonstring));
					// The write is skipped when the stored string already contains exactly this
					// JSON; a missing key reads as "", which never contains it.
					if (!data.contains(jsonstring)) {
						//在播放历史中，将历史数据存入Sp  
						eds.putString("oa_bofang", jsonstring);
						eds.commit();
					}
					int special_id = zhuanjilistModel.getId();
					//listView的标题
					String title = zhuanjilistModel.getTitle();
					String file_path = zhuanjilistModel.getFile_path();
					String file_ext = zhuanjilistModel.getFile_ext();
					String bofangnum = String.valueOf(zhuanjilistModel.getPlay_num());
					String zannum = String.valueOf(zhuanjilistModel.getDiggs());
					String comment = String.valueOf(zhuanjilistModel.getComments());
					// The extension is lowercased, so "MP3" also counts as audio. Audio gets only
					// the id and the row's index into the shared VoicesList, while any other
					// extension is sent to the video player with its title, path and counts as
					// strings.
					if("mp3".equals(file_ext.toLowerCase())){
						//传值到播放页面
						Intent intent = new Intent();
						intent.setClass(DajiatingActivity.this, BofangActivity.class);
						intent.putExtra("special_id", special_id);
						intent.putExtra("reqnum", position-1);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(DajiatingActivity.this, VideoBofangActivity.class);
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
		});
	}
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "-->" + val);

			// jsonString is null when the request threw; both branches end by stopping the
			// progress dialog, since getData stops it too.
			if (jsonString != null) {
				getData(jsonString);
			} else {
				Toast.makeText(getApplicationContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// This is the only fetch: it asks for 50 items of type 1, and later pages are read
				// from this stored string rather than fetched again.
				jsonString = HttpUtil.getRequest("http://www.radio.example/tools/ms.ashx?action=get_voice_list&get_count=50&start_id=0&get_type=1");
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
    public void getData(String json){
        try {
			// If this throws, VoicesList keeps its previous value, the empty initial list on first
			// load, so no adapter is created.
			VoicesList = VoiceService.getJSONlist(jsonString,totalpage,pagesize);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The adapter is built only for a non-empty result, so dajiatingAdapter can stay null.
        if (VoicesList != null && VoicesList.size() > 0) {
            dajiatingAdapter = new DajiatingAdapter(DajiatingActivity.this, VoicesList,xlistView,app);
            dajiatingAdapter.refreshData(VoicesList);
            xlistView.setAdapter(dajiatingAdapter);
        }
        stopProgressDialog();
    }

    private void moreinfos() {
        try {
        	// Reuses the stored response with the next page number and replaces VoicesList with
        	// whatever the service returns.
        	VoicesList = VoiceService.getJSONlist(jsonString, ++totalpage, pagesize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dajiatingAdapter.refreshData(VoicesList);

    }
    private void onLoad() {
        // Ends both the header and footer animations; the refresh-time label is set to a fixed
        // "just now" text.
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        xlistView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // A refresh does not fetch again; after two seconds it hands the current VoicesList back
        // to the adapter.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 数据未加载成功时没有适配器
                if (dajiatingAdapter != null) {
                    dajiatingAdapter.refreshData(VoicesList);
                }
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // After two seconds it ends the animations, loads the next page into the adapter and then
        // redraws the list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
                moreinfos();
                dajiatingAdapter.notifyDataSetChanged();
            }
        }, 2000);

    }

    @Override
	protected void onResume() {
		super.onResume();
    }
}
