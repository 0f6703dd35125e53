/*
 * Shows the latest album updates. onCreate sets up the image options, binds the list to an adapter
 * and sends one asynchronous request for the update feed. On success the parsed list replaces the
 * dongtaiList field and the adapter is told to redraw. The adapter keeps no copy and reads that
 * field on every call, so the rows always match the field. Tapping a row opens the album's play
 * list with its id and title. The feed is loaded only once per activity instance.
 */
package sollero.xsdzs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import sollero.xsdzs.R;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.model.DongtaiModel;
import sollero.xsdzs.service.DongtaiService;
import sollero.xsdzs.utils.AsyncHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新动态（主页第二个标签）
 */
public class MyfabuActivity extends Activity {
	private ListView list_zuixindongtai;
	/**
	 * Starts empty, so the list shows no rows until the request succeeds. It is replaced wholesale
	 * and never appended to.
	 */
	List<DongtaiModel> dongtaiList = new ArrayList<DongtaiModel>();
	DongtaiAdapter dongtaiAdapter = new DongtaiAdapter();
	/**
	 * Passed unchanged to DongtaiService.getJSONlist together with the response text.
	 */
	private int totalpage = 1;
	private int pagesize = 20;

	DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_dongtai);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.soundpic)
				.showImageForEmptyUri(R.drawable.soundpic)
				.showImageOnFail(R.drawable.soundpic)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		initPage();
		getDongtaiList();
	}

	public void initPage() {
		list_zuixindongtai = (ListView) findViewById(R.id.list_zuixindongtai);
		list_zuixindongtai.setAdapter(dongtaiAdapter);
		// 点击进入专辑
		list_zuixindongtai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter draws from, so the tapped row and
				// the opened album always match.
				DongtaiModel dongtai = dongtaiList.get(position);
				Intent intent = new Intent();
				intent.setClass(MyfabuActivity.this, BofangListActivity.class);
				intent.putExtra("special_id", dongtai.getId());
				intent.putExtra("topname", dongtai.getTitle());
				startActivity(intent);
			}
		});
	}

	private void getDongtaiList() {
		AsyncHttpUtil.get(HttpUtil.BaseUrl_zuixindongtai, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// If parsing throws, the old list and the current rows stay and the error is only
				// printed. A failed request is only logged.
				try {
					dongtaiList = DongtaiService.getJSONlist(content, totalpage, pagesize);
					dongtaiAdapter.notifyDataSetChanged();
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

	// 动态列表的适配器
	class DongtaiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dongtaiList.size();
		}

		@Override
		public Object getItem(int position) {
			return dongtaiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when there is none to reuse. Every field
			// is rewritten, so no text from an earlier row remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_zuixindongtai, parent, false);
			}
			DongtaiModel dongtai = dongtaiList.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(dongtai.getTitle());
			((TextView) convertView.findViewById(R.id.friendname)).setText(dongtai.getNick_name());
			((TextView) convertView.findViewById(R.id.addtime)).setText(dongtai.getAdd_time());
			((TextView) convertView.findViewById(R.id.voice_count)).setText(String.valueOf(dongtai.getVoice_count()));
			((TextView) convertView.findViewById(R.id.favorite_count)).setText(String.valueOf(dongtai.getFavorite_count()));
			// The image loader fills the view asynchronously, using the placeholder while loading,
			// for a missing URL and on failure.
			imageLoader.displayImage(dongtai.getImg_url(), (ImageView) convertView.findViewById(R.id.image), options);
			return convertView;
		}
	}
}
