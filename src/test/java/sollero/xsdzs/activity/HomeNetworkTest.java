/*
 * Checks the parts of HomeActivity that are filled from the network: the banner ViewPager, whose
 * pages start a browser intent or BofangListActivity when tapped, and search, whose started
 * SousuoxqActivity is built from that same intent and read back as the titles in its grid. Unlike
 * MainTabActivityTest, nextStarted() here returns the oldest recorded intent, so each click must
 * be followed by exactly one read.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;

/** The home screen's banners and search, answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeNetworkTest {
	private HomeActivity home;

	@Before
	public void startApp() {
		TestSupport.start();
		MainTabActivity main = TestSupport.openMain();
		home = (HomeActivity) main.getCurrentActivity();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void bannersFillThePagerAndOpenTheirLinkOrSpecial() {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp);
		// The adapter can appear before any page is attached; at least two children are needed
		// because the first two pages are both tapped.
		TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() >= 2);
		assertEquals(5, pager.getAdapter().getCount());
		// The pager holds pages 0 (AdType 0, a link) and 1 (AdType 1, special 1): tap both.
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent in = nextStarted();
			// An intent with no component is the implicit link one, so it is described by action
			// and data; any other by screen and special id.
			opened.add(in.getComponent() == null ? in.getAction() + " " + in.getDataString()
					: in.getComponent().getShortClassName() + " " + in.getIntExtra("special_id", -1));
		}
		assertTrue(opened.toString(), opened.contains(Intent.ACTION_VIEW + " http://www.voiceapp.example/"));
		assertTrue(opened.toString(), opened.contains(".activity.BofangListActivity 1"));
	}

	@Test
	public void searchListsTheSpecialsWhoseTitlesHoldTheWords() {
		assertEquals("[睡前故事, 三国故事会]", search("故事").toString());
		// the words go into the address encoded: a space, as a keyboard adds one after a word
		assertEquals("[睡前故事, 三国故事会]", search("故事 ").toString());
	}

	private List<String> search(String words) {
		((EditText) home.findViewById(R.id.sousuolay)).setText(words);
		home.findViewById(R.id.sousuobt).performClick();
		// The search screen is built from the intent the button started, so it searches for the
		// words typed above.
		SousuoxqActivity found = Robolectric.buildActivity(SousuoxqActivity.class, nextStarted()).setup().get();
		GridView grid = (GridView) found.findViewById(R.id.gridview_dingyue);
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with no convertView builds each cell even when the grid has not laid it out.
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.zhuanjiname)).getText().toString());
		}
		return names;
	}
}
