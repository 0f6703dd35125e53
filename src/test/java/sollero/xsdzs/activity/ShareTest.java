/*
 * Signs in, keeps the share text that sign-in returned, and checks that both the special page's
 * share image and the player's share button start a chooser. The wrapped intent must be plain text
 * carrying exactly that share text.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static sollero.xsdzs.activity.SignInTest.open;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;

/** The special page's and the player's share buttons hand the user's share text to the chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static String sharedText() {
		// Reads the oldest recorded intent, so each share click must be the first thing started
		// since the previous read.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void specialPageAndPlayerShareTheUsersShareText() throws Exception {
		TestSupport.start();
		// The expected text comes from the signed-in user, not from the special or the voice, so
		// both shares must match the same string.
		String share = TestSupport.signIn("13800000001", "123456").getShare();
		TestSupport.openMain();
		BofangListActivity special = Robolectric.buildActivity(BofangListActivity.class,
				new Intent().putExtra("special_id", 1).putExtra("topname", "都市夜话")).setup().get();
		ListView voices = (ListView) special.findViewById(R.id.lv_voices);
		TestSupport.waitFor(() -> voices.getAdapter() != null);
		special.findViewById(R.id.fenxiangImg).performClick();
		assertEquals(share, sharedText());

		// Tapping the first voice starts BofangActivity, and open() builds the player from that
		// intent.
		voices.performItemClick(voices.getAdapter().getView(0, null, voices), 0, 0);
		BofangActivity player = open(BofangActivity.class);
		player.findViewById(R.id.fenxianglay).performClick();
		assertEquals(share, sharedText());
	}
}
