/*
 * Lists the entries stored in the download table, reading them through DBManager each time the
 * page returns to the foreground so that rows added elsewhere appear. The adapter is created on
 * the first resume and afterwards is only handed the fresh list. The database helper opened in
 * onCreate is closed in onDestroy.
 */
package sollero.xsdzs.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import sollero.xsdzs.R;
import sollero.xsdzs.adapter.DownloadAdapter;
import sollero.xsdzs.db.DBManager;
import sollero.xsdzs.model.VoiceModel;

import java.util.List;

/**
 * 下载列表：列出下载表中的音频，每行可开始、停止、删除下载。
 */
public class DownloadActivity extends Activity {
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	private ListView lv_download;
	private DownloadAdapter downloadAdapter;
	private DBManager mgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_download);
		mgr = new DBManager(this);
		// ImageLoader is a process-wide singleton that the other list pages also initialise. The
		// options below show the same placeholder while loading, for an empty URI and on failure,
		// and cache images in memory and on disk.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.soundpic)
				.showImageForEmptyUri(R.drawable.soundpic)
				.showImageOnFail(R.drawable.soundpic)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		lv_download = (ListView) findViewById(R.id.lv_download);
	}

	/**
	 * 每次回到本页都重新读取下载表，显示之后加入的条目
	 */
	@Override
	protected void onResume() {
		super.onResume();
		List<VoiceModel> downloadList = mgr.query();
		if (downloadAdapter == null) {
			downloadAdapter = new DownloadAdapter(this, downloadList, lv_download);
			lv_download.setAdapter(downloadAdapter);
		} else {
			downloadAdapter.refreshData(downloadList);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mgr.closeDB();
	}
}
