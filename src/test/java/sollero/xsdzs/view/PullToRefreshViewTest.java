/*
 * Checks that a real upward drag on the PullToRefreshView wrapping the hot grid adds the next
 * page. The full server ordering is read first, the first page of at most 10 is checked against
 * it, the grid is scrolled to its last cell, and then a drag is made. After the drag, cells 10 to
 * 19 must match the server's specials at the same positions.
 */
package sollero.xsdzs.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;
import sollero.xsdzs.activity.SpecialActivity;
import sollero.xsdzs.http.HttpUtil;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	private static String name(GridView grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.zhuanjiname)).getText().toString();
	}

	@Test
	public void pullingUpAtTheEndOfTheHotGridAddsThePageAfterTheLastSpecial() throws Exception {
		TestSupport.start();
		// every special in the order the server pages them
		JSONArray all = new JSONObject(HttpUtil.getRequest("http://www.station.example/tools/ms.ashx?action=get_specials_list"
				+ "&channel_id=0&category_id=0&get_count=100&start_id=0")).getJSONObject("msgdata").getJSONArray("data");
		// as HomeActivity opens the "hot" tile
		Intent hot = new Intent().putExtra("channelId", 0).putExtra("topname", "热门");
		SpecialActivity a = Robolectric.buildActivity(SpecialActivity.class, hot).setup().get();
		PullToRefreshView pull = a.findViewById(R.id.main_pull_refresh_view);
		GridView grid = a.findViewById(R.id.gridview_zhuanji);
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		// The first page holds at most 10 specials.
		assertEquals(Math.min(all.length(), 10), grid.getAdapter().getCount());
		grid.setSelection(grid.getAdapter().getCount() - 1);
		// The footer pull only counts once the last cell is visible, so the wait has to come
		// before the drag.
		TestSupport.waitFor(() -> grid.getLastVisiblePosition() == grid.getAdapter().getCount() - 1);

		// Drags from 20 px above the view's bottom to 220 px above it, a 200 px pull upward that
		// starts at the end of the grid.
		XListViewTest.drag(pull, pull.getHeight() - 20, pull.getHeight() - 220);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 10);
		// The second page brings the total up to at most 20.
		assertEquals(Math.min(all.length(), 20), grid.getAdapter().getCount());
		for (int i = 10; i < grid.getAdapter().getCount(); i++) {
			// Each new cell must match the server's special at the same index, so the page follows
			// on from the tenth with nothing skipped or repeated.
			assertEquals(all.getJSONObject(i).getString("title"), name(grid, i));
		}
	}
}
