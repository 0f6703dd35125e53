/*
 * Shows the comments of one item, identified by the special_id in the launch extras. The list is
 * fetched in onResume, so it loads on first display and again whenever the user comes back, for
 * example after posting. The post button opens the reply page with the same id. When the response
 * has msg equal to 1, its msgdata.data array is copied into a new list of raw JSON objects, which
 * replaces pinglunList before the adapter redraws.
 */
package sollero.xsdzs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import sollero.xsdzs.R;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.utils.AsyncHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音的评论列表
 */
public class PinglunActivity extends Activity {
	private ListView list_pinglun;
	private View fabiaoBt, sousuoback1;
	/**
	 * Stays 0 when the activity starts without extras; getInt also returns 0 when the key is
	 * missing.
	 */
	int special_id = 0;
	List<JSONObject> pinglunList = new ArrayList<JSONObject>();
	PinglunAdapter pinglunAdapter = new PinglunAdapter();

	DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			special_id = bundle.getInt("special_id");
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ima_touxiang)
				.showImageForEmptyUri(R.drawable.ima_touxiang)
				.showImageOnFail(R.drawable.ima_touxiang)
				.cacheInMemory()
				.displayer(new RoundedBitmapDisplayer(50))
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		initPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页（包括发表评论后）都重新加载评论
		getPinglunList();
	}

	public void initPage() {
		list_pinglun = (ListView) findViewById(R.id.list_pinglun);
		fabiaoBt = findViewById(R.id.fabiaoBt);
		sousuoback1 = findViewById(R.id.sousuoback1);
		list_pinglun.setAdapter(pinglunAdapter);

		sousuoback1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 发表评论
		fabiaoBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PinglunActivity.this, PinglunhuifuActivity.class);
				intent.putExtra("special_id", special_id);
				startActivity(intent);
			}
		});
	}

	private void getPinglunList() {
		// The id is appended as text to the base URL, so id 12 gives BaseUrl_pingluntab followed
		// by "12".
		AsyncHttpUtil.get(HttpUtil.BaseUrl_pingluntab + special_id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jObject = new JSONObject(content);
					// Any other msg value, or a parsing error, leaves the previous comments on
					// screen.
					if (jObject.getInt("msg") == 1) {
						JSONArray array = jObject.getJSONObject("msgdata").getJSONArray("data");
						// The list is built in full before it is assigned, so the adapter never
						// sees a half-filled list.
						List<JSONObject> list = new ArrayList<JSONObject>();
						for (int i = 0; i < array.length(); i++) {
							list.add(array.getJSONObject(i));
						}
						pinglunList = list;
						pinglunAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.i("sollero", "download failed.");
			}
		});
	}

	// 评论列表的适配器
	class PinglunAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pinglunList.size();
		}

		@Override
		public Object getItem(int position) {
			return pinglunList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused; every text field and the avatar are set again for the
			// current row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_pinglun, parent, false);
			}
			JSONObject pinglun = pinglunList.get(position);
			((TextView) convertView.findViewById(R.id.friendname)).setText(pinglun.optString("nick_name"));
			((TextView) convertView.findViewById(R.id.content)).setText(pinglun.optString("content"));
			((TextView) convertView.findViewById(R.id.addtime)).setText(pinglun.optString("add_time"));
			imageLoader.displayImage(pinglun.optString("avatar"), (ImageView) convertView.findViewById(R.id.avatar), options);
			return convertView;
		}
	}
}
