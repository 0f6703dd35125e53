/*
 * Fetches the specials for one vip_id on a background thread and shows their names and cover
 * images in a grid; tapping a cell opens BofangListActivity for that special. onCreate reads the
 * extras, builds the request URL and wires the views, then starts runnable. The runnable stores
 * the response in jsonString and posts a message to handler. On the UI thread, handler sets up the
 * image loader and options and calls getData. getData reads the "msg" code into msgStr, fills
 * zhuanjiList and attaches ImageAdapter, which reads zhuanjiList directly.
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
import sollero.xsdzs.service.SpecialService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BozhuzhuanjiActivity extends Activity {
	private GridView gridview_zhuanji;
	List<SpecialModel> zhuanjiList;
	String jsonString;
	String topname = null;
	/**
	 * Holds the "msg" code of the last parsed response, where 1 means success; getData sets it and
	 * handler checks it afterwards.
	 */
	int msgStr = 0;
	String url;
	ImageAdapter imageAdapter = new ImageAdapter();
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView zhuanjiname;
	private ImageView zhuanji_img;
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Stays 0 when the intent has no extras, and that 0 is then sent in the request.
	 */
	private int vip_id = 0;
	private ImageButton sousuoback1;
	private TextView sousuoView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bozhuzhuanji);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.vip_id = bundle.getInt("vip_id");
			topname = bundle.getString("topname");
		}
		// The query asks for 10 specials starting at id 0 and ends with the vip_id; for example
		// vip_id 7 gives a URL ending in "vip_id=7".
		url = "http://www.radio.example/tools/ms.ashx?action=get_specials_list&get_count=10&start_id=0&vip_id="
				+ this.vip_id;
		// The views are looked up before the request starts, so gridview_zhuanji exists by the
		// time getData attaches the adapter.
		this.initPage();
		new Thread(runnable).start();
	}

	public void initPage() {
		gridview_zhuanji = (GridView) this.findViewById(R.id.gridview_dingyue);
		sousuoback1 = (ImageButton) findViewById(R.id.sousuoback1);
		sousuoView2 = (TextView) findViewById(R.id.sousuoView2);
		sousuoView2.setText(topname);
		sousuoback1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridview_zhuanji.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes zhuanjiList directly; cells exist only after getData
				// attached the adapter, which it does only when zhuanjiList is non-null.
				SpecialModel zhuanji = zhuanjiList.get(position);
				int special_id = zhuanji.getId();
				Intent intent = new Intent();
				intent.setClass(BozhuzhuanjiActivity.this,
						BofangListActivity.class);
				intent.putExtra("special_id", special_id);
				startActivity(intent);

			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread, where views and toasts may be touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "-->" + val);
			// jsonString stays null when the request threw, because runnable posts its message
			// either way.
			if (jsonString != null) {
				imageLoader.init(ImageLoaderConfiguration
						.createDefault(BozhuzhuanjiActivity.this));
				// options must be built before getData attaches the adapter, since getView passes
				// them to displayImage.
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.ic_error)
						.showImageForEmptyUri(R.drawable.ic_error)
						.showImageOnFail(R.drawable.ic_error).cacheInMemory()
						.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				getData(jsonString);
				// msgStr has just been updated by getData, so this reflects the current response.
				if (msgStr != 1) {
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	/**
	 * Does the network call off the UI thread and always posts a message afterwards; the outcome
	 * reaches handler only through jsonString.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString = HttpUtil.getRequest(url);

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
	 * Reads the shared jsonString; optInt yields 0 when "msg" is missing, which takes the failure
	 * branch.
	 */
	public void getData(String json) {
		try {
			JSONObject obj = new JSONObject(jsonString);
			msgStr = obj.optInt("msg");

			if (msgStr != 1) {
				Toast.makeText(getApplicationContext(), "获取数据失败",
						Toast.LENGTH_SHORT).show();
			} else {
				if (jsonString != null) {
					try {
						// If parsing throws, zhuanjiList keeps its earlier value (null on first
						// load), so the "no data" toast below is shown.
						zhuanjiList = SpecialService.getJSONlist(jsonString);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (zhuanjiList != null) {
					gridview_zhuanji.setAdapter(imageAdapter);
				} else {
					Toast.makeText(getApplicationContext(), "无法获取数据",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads zhuanjiList live; getCount needs it non-null, which holds because the adapter is
	 * attached only after that check.
	 */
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
			// A recycled convertView is reused as is; a new row is inflated only when none is
			// supplied.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_special, parent, false);
			}
			// look the views up on every call, recycled convertViews included
			zhuanjiname = (TextView) convertView
					.findViewById(R.id.zhuanjiname);
			zhuanji_img = (ImageView) convertView
					.findViewById(R.id.zhuanji_img);
			SpecialModel imgBean = zhuanjiList.get(position);
			zhuanjiname.setText(imgBean.getName());
			String imgUrl = imgBean.getImg_url();
			// The loader fetches the image and caches it in memory and on disk, showing ic_error
			// while loading, for an empty URI and on failure.
			imageLoader.displayImage(imgUrl, zhuanji_img, options);
			return convertView;
		}

	}

	/**
	 * The list is static, so every listener shares it, and the synchronized wrapper guards access
	 * from more than one thread.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first completed load of URI A fades in over 500 ms and records
				// A; later loads of A appear at once. The list keeps every distinct URI seen.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
