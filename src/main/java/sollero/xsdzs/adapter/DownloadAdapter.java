/*
 * Shows downloadable VoiceModel items with cover, title, description, progress bar and start, stop
 * and delete buttons, and runs each started download on its own thread. Start creates a
 * DownloadTask kept in tasks under the item id; the task drives a FileDownloader whose progress
 * callbacks post PROCESSING messages to UIHandler. UIHandler updates the row currently showing
 * that id and, once the size reaches the file size, marks the item downloaded both in memory and
 * in the database. Stop removes the task by id and tells its loader to exit, and delete drops the
 * item from the database and the list.
 */
package sollero.xsdzs.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import sollero.xsdzs.R;
import sollero.xsdzs.activity.DownloadActivity;
import sollero.xsdzs.db.DBManager;
import sollero.xsdzs.download.DownloadProgressListener;
import sollero.xsdzs.download.FileDownloader;
import sollero.xsdzs.model.VoiceModel;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter
{
	List<VoiceModel> msgList;
	VoiceModel friends;
	private LayoutInflater listContainer;
	/**
	 * Holder of the row last bound by getView, overwritten on each call; the click listeners read
	 * their row's holder from the button tag rather than from this field.
	 */
	ListItemView listItemView = null; // 自定义控件集合
	String jsonString_delete;
	/**
	 * Used for the inflater, toasts, DBManager, the FileDownloader and the activity's imageLoader
	 * and options.
	 */
	private DownloadActivity context;// 运行上下文
	int friend_id = 0;
	int myid = 0;
	int id = 0;
	int str = 1;
	int requestNum = 0;
	/**
	 * One listener instance serves every row; its record of shown images is static, so it is
	 * shared across adapters as well.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Message codes: PROCESSING carries a download task and a byte count, while FAILURE carries
	 * nothing.
	 */
	private static final int PROCESSING = 1; // 正在下载
	private static final int FAILURE = -1; // 下载失败
	/**
	 * Built with no Looper argument, so it delivers on the thread that constructed the adapter;
	 * download threads post their progress to it.
	 */
	private Handler handler = new UIHandler();
	/**
	 * Entries are added by download and removed by exit and on completion; getView reads them to
	 * choose between start and stop and to point a running task at its new row.
	 */
	private Map<Integer, DownloadTask> tasks = new HashMap<Integer, DownloadTask>(); // 各条目正在进行的下载，按id

	public DownloadAdapter(DownloadActivity context, List<VoiceModel> msgList,
			ListView msgListView)
	{
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// 自定义视图
		if (convertView == null)
		{

			convertView = listContainer.inflate(R.layout.item_xiazai, null);

			listItemView = new ListItemView();

			listItemView.image = (ImageView) convertView
					.findViewById(R.id.avatar);
			listItemView.zhuanjiname = (TextView) convertView
					.findViewById(R.id.zhuanjiname);
			listItemView.friendname = (TextView) convertView
					.findViewById(R.id.friendname);
			listItemView.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);// 获取下载进度条对象
			listItemView.btn_start = (Button) convertView
					.findViewById(R.id.btn_start);// 获取开始按钮对象
			listItemView.btn_stop = (Button) convertView
					.findViewById(R.id.btn_stop);// 获取停止按钮对象
			listItemView.btn_cancel = (Button) convertView
					.findViewById(R.id.btn_cancel);// 获取删除按钮对象
			listItemView.resultView = (TextView) convertView
					.findViewById(R.id.resultView);
			listItemView.download_progress = (LinearLayout) convertView
					.findViewById(R.id.download_progress);// 获取下载进度主布局
			listItemView.download_option = (LinearLayout) convertView
					.findViewById(R.id.download_option);

			convertView.setTag(listItemView);
		} else
		{
			listItemView = (ListItemView) convertView.getTag();
		}
		// 为按钮绑定控件集合
		listItemView.btn_start.setTag(listItemView);
		// The tags let StartListener and StopListener fetch the tapped row's holder from the view
		// passed to onClick.
		listItemView.btn_stop.setTag(listItemView);
		listItemView.btn_cancel.setTag(listItemView);

		VoiceModel voiceModel = msgList.get(position);
		// Recorded so UIHandler can tell whether this row still shows the item a progress message
		// is for, and so Stop knows which download to end.
		listItemView.id = voiceModel.getId();
		// 正在下载的条目，其进度改由本行显示
		DownloadTask running = tasks.get(listItemView.id);
		// Without this, a scrolled item's progress would keep going to a row that now shows
		// another item, which UIHandler would then skip.
		if (running != null)
			running.listItemView = listItemView;

		listItemView.zhuanjiname.setText(voiceModel.getTitle());
		listItemView.friendname.setText(voiceModel.getDescription());
		context.imageLoader.displayImage(voiceModel.getImg_url(),
				listItemView.image, context.options, animateFirstListener);
		// A percentage of the stored download size: 512 of 2048 gives 0.25 * 100 = 25.
		listItemView.progressBar.setProgress((int) (voiceModel
				.getDownloadSize() * 1.0 / voiceModel.getFile_size() * 100));

		// A downloadState of 0 shows the progress area and start (stop while downloading) with
		// their handlers. Any other state hides the progress area and both buttons, leaving only
		// delete.
		if (voiceModel.getDownloadState() == 0)
		{
			listItemView.download_progress.setVisibility(View.VISIBLE);
			listItemView.download_option.setVisibility(View.VISIBLE);
			// Start shows only when no task is running for this item and stop only when one is, so
			// a recycled row reflects the item's actual state.
			listItemView.btn_start.setVisibility(running == null ? View.VISIBLE : View.GONE);
			listItemView.btn_stop.setVisibility(running == null ? View.GONE : View.VISIBLE);
			// Listeners are rebuilt on every bind so the position they capture matches the item
			// now in this row.
			listItemView.btn_start.setOnClickListener(new StartListener(
					position));
			listItemView.btn_stop.setOnClickListener(new StopListener(position));
		} else
		{
			listItemView.download_progress.setVisibility(View.GONE);
			listItemView.btn_start.setVisibility(View.GONE);
			listItemView.btn_stop.setVisibility(View.GONE);
		}

		// Delete is wired in both branches, so finished items can still be removed.
		listItemView.btn_cancel.setOnClickListener(new CancelListener(position));
		return convertView;
	}

	/**
	 * Holder stored in the row view's tag and in each button's tag; a running DownloadTask may
	 * point at it too.
	 */
	static class ListItemView
	{ // 自定义控件集合

		public ImageView image;
		public TextView zhuanjiname;
		public TextView price;
		public TextView time;
		public TextView friendname;
		public ProgressBar progressBar;// 进度条
		private Button btn_start;// 开始下载按钮
		private Button btn_stop;// 停止下载按钮
		private Button btn_cancel;// 删除下载按钮
		private TextView resultView;// 下载结果
		private LinearLayout download_progress;// 下载进度布局
		private LinearLayout download_option;// 下载选项布局
		private int id;// 本行显示的条目id

	}

	/**
	 * Replaces the list reference and triggers getView for visible rows; running tasks are found
	 * by id, so they follow their items to whichever rows show them.
	 */
	public void refreshData(List<VoiceModel> listItems)
	{
		msgList = listItems;
		notifyDataSetChanged();
	}

	/**
	 * Fades an image in over 500 ms the first time its URI loads in this process; later loads of
	 * the same URI appear at once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener
	{

		/**
		 * Static and synchronized, so every instance shares one record of seen URIs; it gains one
		 * entry per distinct URI and nothing here clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			// A failed load gives null and is neither animated nor recorded, so a later successful
			// load can still fade in.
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
	 * 停止下载
	 */
	private void exit(int id)
	{
		// Removing first frees the id, so getView shows start again and a new start builds a fresh
		// task; an id with no task is ignored.
		DownloadTask task = tasks.remove(id);
		if (task != null)
			task.exit();
	}

	// 下载任务类
	private final class DownloadTask implements Runnable
	{
		/**
		 * path is the item's remote file path, saveDir the local download folder, and id the item
		 * id used for messages and for the tasks map.
		 */
		private String path;
		private File saveDir;
		/**
		 * Created inside run on the download thread, so it stays null until that thread has
		 * started.
		 */
		private FileDownloader loader;
		private int id;

		/**
		 * The row currently showing this task's item; getView reassigns it when the item is
		 * rebound, and UIHandler checks its id before writing.
		 */
		ListItemView listItemView = null; // 自定义控件集合

		public DownloadTask(String path, File saveDir, ListItemView listItemView,
				int id)
		{
			this.path = path;
			this.saveDir = saveDir;
			this.listItemView = listItemView;
			this.id = id;
		}

		/**
		 * 退出下载
		 */
		public void exit()
		{
			// If run has not yet built the loader, there is nothing for this call to stop.
			if (loader != null)
				loader.exit();
		}

		DownloadProgressListener downloadProgressListener = new DownloadProgressListener()
		{
			@Override
			public void onDownloadSize(int size)
			{
				// 实时获知文件已经下载的数据长度
				Message msg = new Message();
				// This runs on the download thread. The task (for its row), the size, the file size
				// and the record id travel in the Message so the widgets are updated on the
				// handler's thread.
				msg.what = PROCESSING;// 设置What值为“正在下载”
				msg.obj = DownloadTask.this;
				msg.getData().putInt("size", size);// 设置进度值
				// Read on each callback; run assigns loader before download begins, so it is set
				// by the time progress arrives.
				msg.getData().putInt("max", loader.getFileSize());
				msg.getData().putInt("id", id);
				handler.sendMessage(msg); // 发送Message到主UI线程中的方法更新进度值
			}
		};

		public void run()
		{
			try
			{
				// 实例化一个文件下载器

				loader = new FileDownloader(context, path, saveDir, 3);
				// 设置进度条最大值
				listItemView.progressBar.setMax(loader.getFileSize());
				// Progress comes back through downloadProgressListener, which hands each size to
				// handler.
				loader.download(downloadProgressListener);

			} catch (Exception e)
			{
				// Any exception, from building the loader or from downloading, ends in a single
				// FAILURE message with no id, so the toast cannot name the item.
				e.printStackTrace();
				// 如果出现异常，则拦截异常值，并发送一个异常消息到主线程
				handler.sendMessage(handler.obtainMessage(FAILURE));
			}
		}
	}

	/**
	 * Runs on the adapter's thread and is where download completion is recorded.
	 */
	@SuppressLint("HandlerLeak")
	private final class UIHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			int id;
			switch (msg.what)
			{
				case PROCESSING: // 更新进度
					id = msg.getData().getInt("id");
					int size = msg.getData().getInt("size");
					int max = msg.getData().getInt("max");
					// The row the task's item shows in; once that row shows another item (recycled),
					// it is left alone.
					ListItemView listItemView = ((DownloadTask) msg.obj).listItemView;
					boolean shown = listItemView.id == id;
					if (shown)
					{
						// The max is the file size, so progress holds raw bytes. For example, 512
						// of 2048 shows 25%.
						listItemView.progressBar.setMax(max);
						listItemView.progressBar.setProgress(size);// 获取进度值
						// 计算进度
						float num = (float) listItemView.progressBar.getProgress()
								/ (float) listItemView.progressBar.getMax();
						int result = (int) (num * 100); // 计算进度百分比
						// 在布局文件中显示
						listItemView.resultView.setText(result + "%");
					}
					// Reaching the file size counts as finished. The record is saved with
					// downloadState 1 and an empty downloadUrl, and the row's progress and option
					// areas are hidden.
					if (size == max)
					{
						Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
						// Dropping the finished task leaves getView with no running entry for this
						// id, and a later Stop on it does nothing.
						tasks.remove(id);
						if (shown)
						{
							listItemView.download_progress.setVisibility(View.GONE);
							listItemView.download_option.setVisibility(View.GONE);
						}
						// The in-memory list is updated too, so the next getView for this item
						// takes the non-zero branch and hides its buttons.
						for (VoiceModel voice : msgList)
							if (voice.getId() == id)
								voice.downloadState = 1;
						// A new model holding only the id and the changed fields is what the
						// database update receives; its other fields keep their defaults.
						VoiceModel downloaded = new VoiceModel();
						downloaded.id = id;
						downloaded.downloadState = 1;
						downloaded.downloadUrl = "";
						DBManager mgr = new DBManager(context);
						mgr.updateDownloadState(downloaded);
						mgr.closeDB();
					}
					break;
				case FAILURE: // 下载失败
					Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	/**
	 * 删除按钮点击事件处理
	 * 
	 * @param position
	 */
	class CancelListener implements View.OnClickListener// 点击删除按钮处理事件
	{
		/**
		 * Position captured at bind time; after the removal below, refreshData rebinds the visible
		 * rows so listeners get current positions.
		 */
		private int position;

		CancelListener(int pos)
		{
			position = pos;
		}

		@Override
		public void onClick(View v)
		{
			VoiceModel voiceModel = msgList.get(position);// 获得下载对象
			DBManager mgr = new DBManager(context);

			// The database record goes first, then the list entry.
			mgr.deleteOldVoice(voiceModel);// 删除数据库中的数据
			mgr.closeDB();
			// remove(int) removes by index, and later items shift down by one.
			msgList.remove(position);
			refreshData(msgList);
		}
	}

	class StartListener implements View.OnClickListener// 点击开始按钮处理事件
	{
		private int position;

		StartListener(int pos)
		{
			position = pos;
		}

		public void onClick(View v)
		{
			// The holder comes from the tapped button's tag, so the row that was tapped gets its
			// buttons switched.
			ListItemView listItemView = (ListItemView) v.getTag();

			VoiceModel voiceModel = msgList.get(position);// 获得下载对象
			String path = voiceModel.getFile_path();// 获得下载路径
			// Resolves the download folder under external storage, creating it if absent.
			File savDir = isExistsFilePath();
			// download stores the task under the id before its thread starts, so Stop can find it
			// at once.
			download(path, savDir, listItemView, voiceModel
					.getId());
			listItemView.btn_start.setVisibility(View.GONE);// 将开始按钮隐藏
			listItemView.btn_stop.setVisibility(View.VISIBLE);// 将暂停按钮显示
		}
	}

	class StopListener implements View.OnClickListener// 点击停止按钮处理事件
	{

		StopListener(int position)
		{// position在此没有用到，因此隐藏不用。
		}

		public void onClick(View v)
		{
			ListItemView listItemView = (ListItemView) v.getTag();

			// Uses the row's current item id rather than a position, so it stops whatever the row
			// shows at the moment it is tapped.
			exit(listItemView.id);// 退出本行条目的下载线程
			Toast.makeText(context, "Now thread is Stopping!!", Toast.LENGTH_LONG)
					.show();
			listItemView.btn_start.setVisibility(View.VISIBLE);// 将开始按钮显示
			listItemView.btn_stop.setVisibility(View.GONE);// 将暂停按钮隐藏

		}

	}

	private void download(String path, File savDir, ListItemView listItemView,
			int id)
	{
		// Each item's task is kept under its id, so exit(id) stops that item's download.
		DownloadTask task = new DownloadTask(path, savDir, listItemView, id);
		tasks.put(id, task);
		// Each start gets a new thread running the task.
		new Thread(task).start();
	}

	// 获取储存卡路径
	public static String getSDPath()
	{

		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
		}
		if (sdDir == null)
		{
			return null;
		} else
		{
			return sdDir.toString() + "/radioapp";
		}

	}

	// 判断文件是否存在
	private static File isExistsFilePath()
	{ // 获取储存卡路径
		String filePath = getSDPath() + "/download";
		File file = new File(filePath);
		if (!file.exists())
		{
			// mkdirs also creates any missing parent folders, such as radioapp.
			file.mkdirs();// 如果不存在就创建
		}
		return file;
	}
}
