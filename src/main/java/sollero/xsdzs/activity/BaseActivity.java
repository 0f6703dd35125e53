/*
 * Base for pages that show a blocking loading dialog. Each activity builds its dialog once and
 * then only changes the message. The nested listener fades an image in the first time its URI
 * finishes loading anywhere in the process, and skips the fade on later loads of that URI.
 */
package sollero.xsdzs.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import sollero.xsdzs.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 各页面共用：加载中对话框
 */
public class BaseActivity extends Activity {
	private Dialog progressDialog;

	public void startProgressDialog(String msg) {
		// The dialog is built lazily, so pages that never show a loading message create none;
		// later calls only swap the text.
		if (progressDialog == null) {
			progressDialog = new Dialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.customprogressdialog);
		}
		((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 图片第一次显示时淡入
	 */
	static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load has a null bitmap and records nothing, so a later successful load of
			// that URI still fades in.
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
}
