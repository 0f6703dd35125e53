/*
 * Drives MainTabActivity's tab host and HomeActivity's buttons, reading each result from the last
 * intent the application recorded as started. The downloads and account tabs are checked in both
 * states: signed out, they start FirstOauthActivity and leave "iHome" current; signed in, they
 * open. On the home and account screens, back raises the exit dialog, and the activity finishes
 * only after the positive button is clicked and the main looper has run.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
	private MainTabActivity main;
	private HomeActivity home;

	@Before
	public void startApp() {
		TestSupport.start();
		main = TestSupport.openMain();
		// Right after opening, the tab host's current activity is the home screen; tests that
		// switch tabs look it up again.
		home = (HomeActivity) main.getCurrentActivity();
	}

	/**
	 * Drains every recorded intent and keeps the last, so intents left from opening the tabs or
	 * from earlier clicks are skipped; it returns null if nothing was started.
	 */
	private static Intent nextStarted() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent next = app.getNextStartedActivity();
		Intent later;
		while ((later = app.getNextStartedActivity()) != null) {
			next = later;
		}
		return next;
	}

	@Test
	public void startsOnTheHomeTabWithItsChannelTiles() {
		assertEquals("iHome", MainTabActivity.tabhost.getCurrentTabTag());
		assertTrue(home.findViewById(R.id.lay_xiaoshuo).isShown());
		// tab3 starts hidden; the first tap on lay_more shows it.
		assertEquals(View.GONE, home.findViewById(R.id.tab3).getVisibility());
	}

	@Test
	public void searchChannelMoreAndBackDoWhatTheirCodeSays() {
		((EditText) home.findViewById(R.id.sousuolay)).setText("三国");
		home.findViewById(R.id.sousuobt).performClick();
		Intent search = nextStarted();
		assertEquals(SousuoxqActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("三国", search.getStringExtra("keywords"));

		home.findViewById(R.id.lay_yinyue).performClick();
		Intent channel = nextStarted();
		assertEquals(SpecialActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals(7, channel.getIntExtra("channelId", -1));

		home.findViewById(R.id.lay_more).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab3).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab4).getVisibility());
		// The second tap on lay_more no longer reveals rows but starts a channel screen, here with
		// channelId 14.
		home.findViewById(R.id.lay_more).performClick();
		assertEquals(14, nextStarted().getIntExtra("channelId", -1));

		// onKeyDown is called directly rather than dispatched; the home screen answers back with
		// the exit dialog instead of finishing.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要退出吗?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs any work the button queued on the main looper before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void downloadsAndAccountTabsAskASignedOutUserToSignIn() {
		((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
		assertEquals(FirstOauthActivity.class.getName(), nextStarted().getComponent().getClassName());
		((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
		assertEquals(FirstOauthActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A refused tab switch leaves the home tab current.
		assertEquals("iHome", MainTabActivity.tabhost.getCurrentTabTag());
	}

	@Test
	public void aTabRefusedBeforeSignInOpensAfterIt() throws Exception {
		RadioButton downloads = main.findViewById(R.id.radio_button2);
		// performClick is used because the same button must work again: refused before sign-in,
		// then switching to "iInfo" after it.
		downloads.performClick();
		assertEquals(FirstOauthActivity.class.getName(), nextStarted().getComponent().getClassName());
		TestSupport.signIn("13800000001", "123456");
		downloads.performClick();
		assertEquals("iInfo", MainTabActivity.tabhost.getCurrentTabTag());
	}

	@Test
	public void accountTabAsksOnBackOnlyAndStaysUntilConfirmed() throws Exception {
		TestSupport.signIn("13800000001", "123456");
		((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
		UsercenterActivity account = (UsercenterActivity) main.getCurrentActivity();
		// A key other than back raises no dialog.
		account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A full back press, down then up, only asks; the screen keeps running until the positive
		// button is pressed.
		account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(account.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(account.isFinishing());
	}
}
