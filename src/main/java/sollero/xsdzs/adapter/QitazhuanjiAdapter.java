/*
 * Binds a list of OtherspecialModel items to ListView rows, each showing a title, a voice count
 * and an image. getView inflates the row layout only when there is no recycled view to reuse, and
 * caches the row's child views in a ListItemView holder stored as the view's tag. It then fills
 * those views from the item at that position. Images come through the owning BofangListActivity's
 * imageLoader and options, and AnimateFirstDisplayListener fades each image in the first time its
 * URI loads. refreshData swaps in a new list and redraws.
 */
package sollero.xsdzs.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import sollero.xsdzs.R;
import sollero.xsdzs.activity.BofangListActivity;
import sollero.xsdzs.model.OtherspecialModel;
import sollero.xsdzs.model.VoiceModel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QitazhuanjiAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	List<OtherspecialModel> msgList;
	private BofangListActivity context;
	ListItemView listItemView = null;
	VoiceModel friends;
	int friend_id = 0;
	int myid = 0;
	int id = 0;
	int str = 1;
	int requestNum = 0;
	/**
	 * One listener instance serves every row, and the record of shown URIs is static, so it is
	 * shared by every instance of this listener class.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	int poss = 0;
	String jsonString;
	String jsonString_delete;
	int msgStr;
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@SuppressWarnings("deprecation")
	public QitazhuanjiAdapter(BofangListActivity context, List<OtherspecialModel> msgList,
			ListView msgListView) {
		this.context = context;
		this.msgList = msgList;

		listContainer = LayoutInflater.from(context);

	}

	public int getCount() {
		return msgList.size();
	}

	public Object getItem(int position) {
		return msgList.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so they do not follow an item when the list is replaced or
		// reordered.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflation and the findViewById lookups happen only for a new row; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_qitazhuanji, null);
			listItemView = new ListItemView();

			listItemView.image = (ImageView) convertView
					.findViewById(R.id.avatar);
			listItemView.name = (TextView) convertView
					.findViewById(R.id.friendname);
			listItemView.bofangnum = (TextView) convertView
					.findViewById(R.id.bofangnum);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		OtherspecialModel otherspecialModel = msgList.get(position);
		
		listItemView.name.setText(otherspecialModel.getTitle());
		// Concatenating with an empty string turns the count into text, so it is never taken as a
		// string resource id.
		listItemView.bofangnum.setText(otherspecialModel.getVoice_count()+"");
		context.imageLoader.displayImage(otherspecialModel.getImg_url(),
				listItemView.image, context.options, animateFirstListener);
		
		return convertView;
	}

	public void refreshData(List<OtherspecialModel> listItems) {
		// Keeps the caller's list reference itself, and notifyDataSetChanged makes the ListView
		// call getCount and getView again.
		this.msgList = listItems;
		this.notifyDataSetChanged();
	}

	static class ListItemView {

		public TextView name;
		public ImageView image;
		public TextView bofangnum;
		}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is wrapped as synchronized so concurrent calls on it are serialized, and static
		 * so the record lasts as long as the class is loaded.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first time a URI finishes loading, it fades in over 500 ms and is
				// recorded, and later loads of it show with no animation. A null bitmap records
				// nothing, so a failed load can still fade in on a later success.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
