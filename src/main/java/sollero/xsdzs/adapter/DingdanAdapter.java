/*
 * Binds a list of VoiceModel items to rows inflated from item_dajiating, showing only each item's
 * special title in the friendname text; the avatar view is looked up but not filled here. Rows are
 * recycled through a ListItemView holder kept in each view's tag, and refreshData swaps the
 * backing list and asks the list to redraw.
 */
package sollero.xsdzs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import sollero.xsdzs.R;
import sollero.xsdzs.activity.BofangListActivity;
import sollero.xsdzs.model.VoiceModel;

import java.util.List;

public class DingdanAdapter extends BaseAdapter
{
	List<VoiceModel> msgList;
	private LayoutInflater listContainer;
	/**
	 * Holds the holder of the row last bound by getView; each call overwrites it, so it is only
	 * meaningful inside that call.
	 */
	ListItemView listItemView = null; // 自定义控件集合
	String jsonString_delete;
	int friend_id = 0;
	int myid = 0;
	int id = 0;
	int str = 1;
	int requestNum = 0;

	public DingdanAdapter(BofangListActivity context, List<VoiceModel> msgList,
			ListView msgListView)
	{
		this.msgList = msgList;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文

	}

	public int getCount()
	{
		return msgList.size();
	}

	public Object getItem(int position)
	{
		return msgList.get(position);
	}

	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// 自定义视图
		if (convertView == null)
		{

			convertView = listContainer.inflate(R.layout.item_dajiating, null);

			listItemView = new ListItemView();

			listItemView.userName = (TextView) convertView
					.findViewById(R.id.friendname);

			listItemView.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);

			convertView.setTag(listItemView);
		} else
		{
			listItemView = (ListItemView) convertView.getTag();
		}

		VoiceModel voiceModel = msgList.get(position);
		listItemView.userName.setText(voiceModel.getSpecial_title());

		return convertView;
	}

	static class ListItemView
	{ // 自定义控件集合


		public ImageView avatar;

		public TextView userName;

	}

	public void refreshData(List<VoiceModel> listItems)
	{
		msgList = listItems;
		notifyDataSetChanged();
	}

}
