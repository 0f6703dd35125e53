/*
 * Boots the app under Robolectric with native graphics, so drawing the window yields real pixels.
 * It resets the ServerStub server to signed out, resolves the launcher activity from the package
 * manager, and waits until the home screen's banner pager has an adapter. That happens only after
 * the network answer reaches the main looper. It then prints the tab labels, the visible texts and
 * the banner count, and writes the decor view to a PNG.
 */
package sollero.xsdzs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way a device would: the server stand-in, then the manifest's launcher
 * activity; prints what the home screen shows and saves a picture of it to target/start.png.
 * Run with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is read from the manifest's launch intent, and the cast below
		// requires it to be a TabActivity whose current tab activity is the home screen.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		Activity home = ((TabActivity) main).getCurrentActivity();
		ViewPager banners = home.findViewById(R.id.vp);
		TestSupport.waitFor(() -> banners.getAdapter() != null);

		StringBuilder tabs = new StringBuilder();
		RadioGroup group = main.findViewById(R.id.main_tab);
		// Tab labels are read from the radio group here and kept out of the text walk below.
		for (int i = 0; i < group.getChildCount(); i++) {
			tabs.append(' ').append(((RadioButton) group.getChildAt(i)).getText());
		}
		StringBuilder channels = new StringBuilder();
		// Walks from the root of the view tree that holds lay_remen, collecting texts in layout
		// order.
		collectTexts(home.findViewById(R.id.lay_remen).getRootView(), channels);
		System.out.println("Screen: " + home.getClass().getSimpleName() + " in " + main.getClass().getSimpleName());
		System.out.println("Tabs:" + tabs);
		System.out.println("Home shows:" + channels);
		System.out.println("Banners: " + banners.getAdapter().getCount());

		View root = main.getWindow().getDecorView();
		// Uses the decor view's size after setup; opening the output stream throws if the target
		// directory does not exist.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void collectTexts(View view, StringBuilder out) {
		// Only shown, non-empty TextViews count. RadioButtons are TextViews too, so they are
		// skipped to keep the tab labels out of this list.
		if (view instanceof TextView && !(view instanceof RadioButton) && view.isShown()
				&& ((TextView) view).getText().length() > 0) {
			out.append(' ').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
