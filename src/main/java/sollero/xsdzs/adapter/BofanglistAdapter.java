/*
 * Binds a list of VoiceModel items to rows of the item_dajiating layout for BofangListActivity.
 * Each row can expand a hidden action bar for comment, like, share and download. getView fills the
 * row and attaches a lvButtonListener to the expander, which toggles the bar and binds the four
 * action handlers to the clicked row's position. A like runs runnable on a new thread, which
 * leaves the server reply in jsonString and posts to handler. The handler then parses the reply
 * through getData into msgStr and shows the outcome, so poss, jsonString and msgStr are shared
 * along that chain.
 */
package sollero.xsdzs.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;
import sollero.xsdzs.activity.BofangListActivity;
import sollero.xsdzs.activity.FirstOauthActivity;
import sollero.xsdzs.activity.PinglunActivity;
import sollero.xsdzs.db.DBManager;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.model.VoiceModel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

 public class BofanglistAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private BofangListActivity context;

	/**
	 * Built from the activity in the constructor and used only to inflate new row views.
	 */
	private LayoutInflater listContainer;// 视图容器
	/**
	 * Read by position in getCount, getItem, getView and every action handler; refreshData
	 * replaces the whole reference.
	 */
	List<VoiceModel> msgList;

	/**
	 * Points at the holder of the row most recently bound, since every getView call overwrites it.
	 */
	ListItemView listItemView = null;
	int friend_id = 0;

	VoiceModel friends;

	int myid = 0;
	int id = 0;
	int str = 1;

	String jsonString;

	String jsonString_delete;
	int requestNum = 0;

	/**
	 * A single listener instance serves all rows, so they share one fade-in record.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private SolleRoApplication app;
	private int num = 0;

	/**
	 * The activity is both the Context for inflation and intents and the source of imageLoader and
	 * options, which getView reads on every bind.
	 */
	public BofanglistAdapter(BofangListActivity c, List<VoiceModel> msgList,
			ListView msgListView, SolleRoApplication application) {
		this.context = c;
		this.msgList = msgList;
		listContainer = LayoutInflater.from(context);
		this.app = application;
	}

	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int item) {
		return msgList.get(item);
	}

	@Override
	public long getItemId(int id) {
		// The position is the id, so ids follow list order rather than the voice.
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a fresh view is inflated and its children looked up once, with the
		// holder kept as the view tag and fetched again on reuse.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_dajiating, null);
			listItemView = new ListItemView();
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.avatar);
			listItemView.name = (TextView) convertView
					.findViewById(R.id.friendname);
			listItemView.zhuanjiname = (TextView) convertView
					.findViewById(R.id.zhuanjiname);
			listItemView.bofangnum = (TextView) convertView
					.findViewById(R.id.bofangnum);
			listItemView.zannun = (TextView) convertView
					.findViewById(R.id.zannun);
			listItemView.comment = (TextView) convertView
					.findViewById(R.id.comment);
			listItemView.shuxinglay = (RelativeLayout) convertView
					.findViewById(R.id.shuxinglay);

			listItemView.lay_pinglun = (RelativeLayout) convertView
					.findViewById(R.id.lay_pinglun);
			listItemView.lay_zan = (RelativeLayout) convertView
					.findViewById(R.id.lay_zan);
			listItemView.lay_fenxiang = (RelativeLayout) convertView
					.findViewById(R.id.lay_fenxiang);
			listItemView.lay_xiazai = (RelativeLayout) convertView
					.findViewById(R.id.lay_xiazai);

			listItemView.rl_xiala = (RelativeLayout) convertView
					.findViewById(R.id.rl_xiala);
			convertView.setTag(listItemView);

		} else {

			listItemView = (ListItemView) convertView.getTag();
		}
		// The expander carries this row's holder as its tag, so the click listener can reach the
		// row's views from the clicked view alone.
		listItemView.rl_xiala.setTag(listItemView);
		// A recycled view may still be expanded from an earlier row, so the action bar is
		// collapsed on every bind.
		listItemView.shuxinglay.setVisibility(View.GONE);

		VoiceModel voiceModel = msgList.get(position);

		listItemView.zhuanjiname.setText(voiceModel.getTitle());
		listItemView.name.setText(voiceModel.getDescription());
		// Appending an empty string turns the counts into text; an int passed straight to setText
		// would be taken as a resource id.
		listItemView.bofangnum.setText(voiceModel.getPlay_num() + "");
		listItemView.zannun.setText(voiceModel.getDiggs() + "");
		listItemView.comment.setText(voiceModel.getComments() + "");

		// 显示图片
		context.imageLoader.displayImage(voiceModel.getImg_url(),
				listItemView.image, context.options, animateFirstListener);

		// 下拉
		listItemView.rl_xiala.setOnClickListener(new lvButtonListener(position));

		return convertView;
	}

	/**
	 * Captures the row position at bind time; the constructor also copies it into poss.
	 */
	class lvButtonListener implements OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
			poss = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == listItemView.rl_xiala.getId()) {

				Log.i("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", "abc");
			}
			// 获取button的布局
			ListItemView listItemView = (ListItemView) v.getTag();

			// num mirrors the current visibility so the branch below flips it: VISIBLE becomes
			// GONE, anything else becomes VISIBLE.
			num = listItemView.shuxinglay.getVisibility() == View.VISIBLE ? 1 : 0;
			if (num == 0) {
				num = 1;
				listItemView.shuxinglay.setVisibility(View.VISIBLE);
			} else if (num == 1) {
				num = 0;
				listItemView.shuxinglay.setVisibility(View.GONE);
			}

			// The four action handlers are bound again on every toggle, each closing over this
			// listener's position.
			listItemView.lay_pinglun.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A user id of 0 counts as not logged in and sends the user to
					// FirstOauthActivity instead of the action.
					if (app.getUserId() == 0) {
						Intent intent = new Intent();
						intent.setClass(context, FirstOauthActivity.class);
						context.startActivity(intent);
					} else {
						VoiceModel voiceModel = msgList.get(position);
						int special_id = voiceModel.getId();
						Intent intent = new Intent();

						intent.setClass(context, PinglunActivity.class);
						// PinglunActivity receives the voice id under the key special_id.
						intent.putExtra("special_id", special_id);
						context.startActivity(intent);
					}
				}
			});

			listItemView.lay_zan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (app.getUserId() == 0) {
						Intent intent = new Intent();
						intent.setClass(context, FirstOauthActivity.class);
						context.startActivity(intent);
					} else {
						// poss tells the shared runnable which row to like, so it must be set
						// before the thread starts.
						poss = position;
						new Thread(runnable).start();
					}
				}
			});

			listItemView.lay_fenxiang.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The shared content comes from the application, not from the clicked row.
					mController.setShareContent(app.getShare());

					mController.openShare(context, false);
				}
			});

			listItemView.lay_xiazai.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (app.getUserId() == 0) {
						Intent intent = new Intent();
						intent.setClass(context, FirstOauthActivity.class);
						context.startActivity(intent);
					} else {
						// A DBManager is opened per click and closed at the end. getCount on the
						// voice id keeps a voice from being added twice, and the toast shows
						// either way.
						DBManager mgr = new DBManager(context);
						VoiceModel voiceModel = msgList.get(position);
						if (mgr.getCount(voiceModel.getId()) <= 0) {

							mgr.add(voiceModel);
						}
						Toast.makeText(context, "已添加到下载列表", Toast.LENGTH_SHORT).show();
						mgr.closeDB();
					}
				}
			});

		}
	}

	int poss = 0;

	/**
	 * Runs off the main thread and sends the like request with the user id and the id of
	 * msgList[poss]. The raw reply goes into jsonString, or null on any exception, and a message
	 * is always posted so the handler reports the outcome.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {

				VoiceModel voiceModel = msgList.get(poss);
				int special_id = voiceModel.getId();

				jsonString = HttpUtil
						.getRequest("http://www.newera.example/tools/ms.ashx?action=set_voices_dig&user_id="
								+ app.getUserId() + "&voice_id=" + special_id);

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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the thread that created the adapter, so it may show toasts. The bundle value is
		// only logged; the result comes from jsonString and msgStr.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "-->" + val);
			if (jsonString != null) {
				getData(jsonString);
				// A reply whose msg field is 1 counts as a successful like; any other value counts
				// as failure.
				if (msgStr == 1) {
					Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "无法获取数据", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 刷新数据
	 * 
	 * @param newDatas
	 */
	public void refreshData(List<VoiceModel> newDatas) {
		// Swaps in the caller's list reference and asks the ListView to redraw its rows.
		msgList = newDatas;
		notifyDataSetChanged();
	}

	int msgStr;

	/**
	 * optInt gives 0 when msg is missing or not numeric. For example {"msg":1} sets msgStr to 1
	 * and {} sets it to 0, and text that is not JSON also ends at 0 through the catch.
	 */
	public void getData(String strresult) {
		JSONObject json;
		try {
			json = new JSONObject(strresult);
			msgStr = json.optInt("msg");
		} catch (JSONException e) {
			msgStr = 0;

			e.printStackTrace();
		}
	}

	/**
	 * The share controller is obtained once per adapter under a fixed descriptor; openShare shows
	 * the share panel over the activity.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	/**
	 * ListView Item设置
	 */
	static class ListItemView { // 自定义控件集合
		public ImageView image;
		public TextView name;
		public TextView zhuanjiname;
		public TextView bofangnum;
		public TextView zannun;
		public TextView comment;
		public RelativeLayout shuxinglay;
		public RelativeLayout lay_pinglun;
		public RelativeLayout lay_zan;
		public RelativeLayout lay_fenxiang;
		public RelativeLayout lay_xiazai;

		public RelativeLayout rl_xiala;
		public ImageButton delete;

	}

	/**
	 * Fades an image in only the first time its URI finishes loading. The URI list is static, so
	 * every adapter in the process shares it and it only grows.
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
				// contains on a linked list is linear in the number of URIs already recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 500 is the fade duration in milliseconds; the URI is recorded afterwards, so
					// later loads of it appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
