/*
 * Opens the news tab, waits for its list to fill, and checks that it holds twelve rows and that
 * the first row shows title, owner and voice count. Clicking that row must start
 * BofangListActivity for special 9, with the shown title passed as "topname".
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static sollero.xsdzs.activity.SignInTest.started;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;

/** The news tab lists the latest specials and opens one. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void newsTabListsTheLatestSpecialsAndOpensOne() {
		TestSupport.start();
		MainTabActivity main = TestSupport.openMain();
		((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
		MyfabuActivity news = (MyfabuActivity) main.getCurrentActivity();
		ListView list = (ListView) news.findViewById(R.id.list_zuixindongtai);
		// The wait only needs some rows; the exact count of 12 is asserted once loading has
		// produced any.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(12, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
		// Special 9 got the latest voice; its owner is 书香小筑 and it holds two voices.
		assertEquals("科技早知道|书香小筑|2", title + "|" + ((TextView) row.findViewById(R.id.friendname)).getText()
				+ "|" + ((TextView) row.findViewById(R.id.voice_count)).getText());
		// performItemClick with position 0 and id 0 runs the list's item listener as a tap would;
		// started() then checks which screen it launched.
		list.performItemClick(row, 0, 0);
		Intent special = started(BofangListActivity.class);
		assertEquals(title, special.getStringExtra("topname"));
		assertEquals(9, special.getIntExtra("special_id", 0));
	}
}
