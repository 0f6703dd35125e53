/*
 * Shows a grid of named entries with images fetched from the server, and opens
 * BozhuzhuanjiActivity for the one tapped. onCreate sets the request url and starts runnable,
 * which fetches it on a worker thread into jsonString and then messages handler. On the main
 * thread, the handler sets up the image loader and display options before getData parses the reply
 * into zhuanjiList and attaches ImageAdapter. The adapter and the click listener both index into
 * zhuanjiList, so the grid has no adapter until that list exists.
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
import sollero.xsdzs.service.BozhuXQService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RenqibozhuActivity extends Activity {
	private GridView gridview_zhuanji;
	DisplayImageOptions options;
	private ImageButton sousuoback1;
	private TextView zhuanjiname;
	private ImageView zhuanji_img;
	String topname = null;
	int msgStr = 0;

	List<SpecialModel> zhuanjiList;
	String url;
	String jsonString;
	ImageAdapter imageAdapter = new ImageAdapter();
	public ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renqi);
		// The query asks for 10 entries starting from id 0.
		url = "http://www.audio-site.example/tools/ms.ashx?action=get_vip_list&get_count=10&start_id=0";

		initPage();
		// initPage runs first so the grid exists before any reply can reach getData.
		new Thread(runnable).start();
	}

	public void initPage() {
		gridview_zhuanji = (GridView) this.findViewById(R.id.gridview_dingyue);
		sousuoback1 = (ImageButton) this.findViewById(R.id.sousuoback1);

		sousuoback1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenqibozhuActivity.this.finish();
			}
		});

		gridview_zhuanji.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight onto zhuanjiList, which is set before the adapter is
				// attached, so a tap always finds an entry.
				SpecialModel zhuanji = zhuanjiList.get(position);
				int special_id = zhuanji.getId();
				String topname = zhuanji.getName();

				Intent intent = new Intent();
				intent.setClass(RenqibozhuActivity.this, BozhuzhuanjiActivity.class);
				intent.putExtra("vip_id", special_id);
				intent.putExtra("topname", topname);
				startActivity(intent);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// -->android的消息队列信息
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "-->" + val);

			if (jsonString != null) {
				// The loader and options are set up here, before getData attaches the adapter, so
				// getView always has options when it calls displayImage.
				imageLoader.init(ImageLoaderConfiguration.createDefault(RenqibozhuActivity.this));
				// The error drawable is shown while loading, for an empty URL and on failure;
				// RGB_565 stores 2 bytes per pixel instead of 4.
				options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_error)
						.showImageForEmptyUri(R.drawable.ic_error).showImageOnFail(R.drawable.ic_error).cacheInMemory()
						.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
				getData(jsonString);
			} else {
				Toast.makeText(getApplicationContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// On an exception, jsonString keeps its previous value, which is null if nothing
				// was fetched yet, and the handler then shows the no-data toast.
				jsonString = HttpUtil.getRequest(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 需要数据传递，用下面方法；
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	public void getData(String json) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			msgStr = jsonObject.optInt("msg");
			// Only msg equal to 1 counts as success; optInt returns 0 when msg is absent, which
			// leads to the failure toast.
			if (msgStr == 1) {

				if (jsonString != null) {
					try {
						zhuanjiList = BozhuXQService.getJSONlist(jsonString);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// getCount calls zhuanjiList.size(), so the adapter is attached only once the list
				// is non-null.
				if (zhuanjiList != null) {
					gridview_zhuanji.setAdapter(imageAdapter);
				} else {
					Toast.makeText(getApplicationContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// Reply text that is not valid JSON ends here and shows the same failure toast as a
			// msg other than 1.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The static
	 * synchronized list records seen URIs across all instances and threads, so later loads of the
	 * same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

	public class ImageAdapter extends BaseAdapter {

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
			// A recycled cell is reused as is; only a missing one is inflated, without attaching
			// it to the parent.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_special, parent, false);
			}
			// Look the views up on the cell being filled, recycled or new
			zhuanjiname = (TextView) convertView.findViewById(R.id.zhuanjiname);
			zhuanji_img = (ImageView) convertView.findViewById(R.id.zhuanji_img);
			SpecialModel imgBean = zhuanjiList.get(position);
			zhuanjiname.setText(imgBean.getName());
			String imgUrl = imgBean.getImg_url();
			// Loading is asynchronous, and with the memory and disc caching set in options, an
			// image already loaded can be served from cache.
			imageLoader.displayImage(imgUrl, zhuanji_img, options);
			return convertView;
		}

	}
}
