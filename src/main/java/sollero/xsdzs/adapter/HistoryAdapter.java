/*
 * Lists history VoiceModel items with cover, title, description and play, like and comment counts,
 * and gives each row a toggle that opens a panel of four actions. Comment opens PinglunActivity
 * with the item id, like sends a request on a background thread, share opens the share panel, and
 * download adds the item to the local download table. Comment, like and download first send users
 * whose id is 0 to FirstOauthActivity. The like path shares the poss and jsonString fields between
 * the tap, the runnable and handler, which parses the reply through getData and shows a toast.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import sollero.xsdzs.activity.FirstOauthActivity;
import sollero.xsdzs.activity.HistoryActivity;
import sollero.xsdzs.activity.PinglunActivity;
import sollero.xsdzs.db.DBManager;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.model.VoiceModel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 触屏ListView的实现
public class HistoryAdapter extends BaseAdapter
{

	List<VoiceModel> voicesList;
	private LayoutInflater listContainer;
	/**
	 * Holder of the row last bound by getView; the toggle reads its own row's holder from its tag
	 * instead.
	 */
	ListItemView listItemView = null; // 自定义控件集合
	String jsonString_delete;
	int friend_id = 0;
	int myid = 0;
	int id = 0;
	int str = 1;
	int requestNum = 0;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Used for inflating, toasts, intents, DBManager and the activity's imageLoader and options.
	 */
	private HistoryActivity context;// 运行上下文
	VoiceModel friends;
	/**
	 * Taken from the clicked row's panel before each toggle: 0 (hidden) shows it, 1 (shown) hides
	 * it.
	 */
	private int num = 0;
	/**
	 * Reply to the last like request, written by runnable and read by handler; null means no reply
	 * was obtained.
	 */
	String jsonString;
	/**
	 * Reassigned on each download tap and closed at the end of that tap.
	 */
	private DBManager mgr;
	/**
	 * Index of the item to like; set on the tap before the thread starts and read by runnable on
	 * that thread.
	 */
	int poss = 0;
	/**
	 * Set by getData: 1 means the like succeeded, and any other value shows the failure toast.
	 */
	int msgStr;
	private SolleRoApplication app;

	/**
	 * One share controller per adapter, fetched by a fixed descriptor with the social request type
	 * and reused for every share tap.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	/**
	 * Created without a Looper, so it runs on the thread that built the adapter; the bundle value
	 * is only logged, and the result comes from jsonString.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "-->" + val);
			if (null != jsonString)
			{
				// getData sets msgStr from the reply before the check below.
				getData(jsonString);
				if (msgStr == 1)
				{
					Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
				}

			} else
			{
				Toast.makeText(context, "无法获取数据", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public HistoryAdapter(HistoryActivity context, List<VoiceModel> msgList,
			ListView msgListView, SolleRoApplication app)
	{
		this.context = context;
		this.voicesList = msgList;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.app = app;
	}

	public int getCount()
	{
		return voicesList.size();
	}

	public Object getItem(int position)
	{
		return voicesList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.item_dajiating, null);

			listItemView = new ListItemView();

			// 获取控件对象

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

			// 设置控件集到convertView
			convertView.setTag(listItemView);

		} else
		{
			listItemView = (ListItemView) convertView.getTag();
		}

		// The toggle carries its row's holder so its listener acts on the row that was tapped.
		listItemView.rl_xiala.setTag(listItemView);
		// A reused row starts with its panel shut: the panel's buttons still act on the old item.
		listItemView.shuxinglay.setVisibility(View.GONE);

		VoiceModel voiceModel = voicesList.get(position);

		listItemView.zhuanjiname.setText(voiceModel.getTitle());
		listItemView.name.setText(voiceModel.getDescription());
		// Counts are turned into text by appending an empty string; setText with a bare int would
		// be taken as a resource id.
		listItemView.bofangnum.setText(voiceModel.getPlay_num() + "");
		listItemView.zannun.setText(voiceModel.getDiggs() + "");
		listItemView.comment.setText(voiceModel.getComments() + "");

		context.imageLoader.displayImage(voiceModel.getImg_url(),
				listItemView.image, context.options, animateFirstListener);

		// A new listener per bind captures this position, which all four panel actions then use.
		listItemView.rl_xiala.setOnClickListener(new lvButtonListener(position));// 按钮添加监听器

		return convertView;
	}

	/**
	 * Holder stored in the row's tag and the toggle's tag; shuxinglay is the panel, the lay_ views
	 * are its actions, and rl_xiala is the toggle.
	 */
	static class ListItemView
	{ // 自定义控件集合

		public ImageView image;
		public TextView name;
		public TextView zhuanjiname;
		public TextView bofangnum;
		public TextView zannun;
		public TextView comment;
		public RelativeLayout shuxinglay, lay_pinglun, lay_zan, lay_fenxiang,
				lay_xiazai, rl_xiala;
	}

	public void refreshData(List<VoiceModel> listItems)
	{
		voicesList = listItems;
		notifyDataSetChanged();
	}

	/**
	 * Fades each URI in once, keeping its own static record separate from the other adapters'
	 * copies of this listener.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener
	{

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 更多操作按钮点击事件监听器
	 */
	class lvButtonListener implements View.OnClickListener
	{
		private int position;

		lvButtonListener(int pos)
		{
			position = pos;
		}

		@Override
		public void onClick(View v)
		{
			int vid = v.getId();
			final ListItemView listItemView = (ListItemView) v.getTag();

			// Reading the panel's visibility keeps num in step with this row, even after other
			// rows were toggled.
			num = listItemView.shuxinglay.getVisibility() == View.VISIBLE ? 1 : 0;
			if (num == 0)
			{
				num = 1;
				listItemView.shuxinglay.setVisibility(View.VISIBLE);
			} else if (num == 1)
			{
				num = 0;
				listItemView.shuxinglay.setVisibility(View.GONE);
			}

			// The panel's four listeners are rebound on every toggle, opening or closing, and each
			// captures this listener's position.
			listItemView.lay_pinglun.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A user id of 0 counts as signed out and leads to sign-in instead.
					if (app.getUserId() == 0)
					{
						Intent intent = new Intent();
						intent.setClass(context, FirstOauthActivity.class);
						context.startActivity(intent);
					} else
					{
						VoiceModel voiceModel = voicesList.get(position);

						int special_id = voiceModel.getId();

						Intent intent = new Intent();
						intent.setClass(context, PinglunActivity.class);
						// PinglunActivity receives the item id under the special_id extra.
						intent.putExtra("special_id", special_id);

						context.startActivity(intent);
					}

				}
			});

			listItemView.lay_zan.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (app.getUserId() == 0)
					{
						Intent intent = new Intent();
						intent.setClass(context, FirstOauthActivity.class);
						context.startActivity(intent);
					} else
					{
						// 记录要点赞的条目
						poss = position;
						new Thread(runnable).start();
					}
				}
			});

			listItemView.lay_fenxiang.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					final VoiceModel voiceModel = voicesList.get(position);
					// The shared content comes from app.getShare() rather than from the tapped
					// item.
					mController.setShareContent(app.getShare());
					mController.openShare(context, false);

				}
			});

			listItemView.lay_xiazai.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (app.getUserId() == 0)
					{
						Intent intent = new Intent();
						intent.setClass(context, FirstOauthActivity.class);
						context.startActivity(intent);
					} else
					{

						mgr = new DBManager(context);
						VoiceModel voiceModel = voicesList.get(position);
						// A count of 0 or less means the item is not yet stored, so it is added
						// only once; the toast shows either way, including for an item already in
						// the list.
						long count = mgr.getCount(voiceModel.getId());

						if (count <= 0)
						{
							// 添加到下载列表
							mgr.add(voiceModel);
						}

						Toast.makeText(context, "已添加到下载列表", Toast.LENGTH_SHORT)
								.show();
						mgr.closeDB();
					}
				}
			});
		}
	}

	/**
	 * optInt yields 0 when "msg" is missing or not numeric, which shows the failure toast; so does
	 * a parse error.
	 */
	public void getData(String json)
	{

		JSONObject jo;
		try
		{
			jo = new JSONObject(json);
			msgStr = jo.optInt("msg");
		} catch (JSONException e)
		{
			msgStr = 0;
			e.printStackTrace();
		}

	}

	/* 点赞请求 */
	Runnable runnable = new Runnable()
	{
		// One Runnable serves every like, and each tap starts a new Thread around it.
		@Override
		public void run()
		{
			try
			{

				// Runs on its own thread because of the network call. The reply is passed to
				// handler through the jsonString field.
				VoiceModel voiceModel = voicesList.get(poss);

				int special_id = voiceModel.getId();

				// The request passes the signed-in user id and the item id as query parameters;
				// the reply text is stored for handler.
				jsonString = HttpUtil
						.getRequest("http://www.fmstation.example/tools/ms.ashx?action=set_voices_dig&user_id="
								+ app.getUserId() + "&voice_id=" + special_id);// 点赞接口

			} catch (Exception e)
			{
				// Clearing the field makes handler show the no-data toast instead of reparsing an
				// older reply.
				jsonString = null;
				e.printStackTrace();
			}
			// 在runnable()中获取数据json
			Message msg = new Message();
			// The message is sent even when the request threw, so handler always answers the tap.
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			// Posts to handler's thread, where jsonString is read after this write.
			handler.sendMessage(msg);
		}
	};

}
