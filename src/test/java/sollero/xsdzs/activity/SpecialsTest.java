/*
 * Drives the channel, category and broadcaster screens from the main tab down to a single grid. A
 * click records an intent, next() checks which screen it targets and builds that screen from it,
 * and cells() reads every cell's title once the grid has an adapter. startServer must run before
 * each test so the screens' requests get answers. The later tests cover two cases: a channel
 * opened offline is filled by a pull-down, and a pull-up for more keeps the grid scrolled where it
 * was instead of jumping to the top. Titles are compared as a list's toString, so their order
 * matters.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.view.PullToRefreshView;

/** Channel, category and broadcaster screens, answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpecialsTest {
	@Before
	public void startServer() {
		// Runs before every test, so whatever each screen requests on creation has a server to
		// reach.
		TestSupport.start();
	}

	/** Starts the screen the last click asked for, as the app does. */
	private static <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity takes the intent the click recorded. If no screen was started it
		// gives null, and the next line then throws instead of failing an assertion.
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		// setup() takes the screen through create, start, post-create, resume and visible, so it
		// begins its loads straight away.
		return Robolectric.buildActivity(type, in).setup().get();
	}

	/** Waits for the grid to fill and gives the text of each cell's given view. */
	private static List<String> cells(Activity screen, int gridId, int textId) {
		GridView grid = (GridView) screen.findViewById(gridId);
		// An adapter that is not null is the sign that data has arrived. Reading before then would
		// give no cells.
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The cells come straight from the adapter with no view to reuse, so cells scrolled
			// out of sight are read too, not only the grid's children on screen.
			out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(textId)).getText().toString());
		}
		return out;
	}

	@Test
	public void channelTileShowsItsCategoriesAndSpecialsAndACategoryItsOwn() {
		MainTabActivity main = TestSupport.openMain();
		main.getCurrentActivity().findViewById(R.id.lay_xiaoshuo).performClick();
		SpecialActivity channel = next(SpecialActivity.class);
		assertEquals("有声小说", ((TextView) channel.findViewById(R.id.sousuoView2)).getText().toString());
		// Two category cells and three special cells, in the order the server lists them.
		assertEquals("[都市言情, 武侠江湖]", cells(channel, R.id.gridCagetory, R.id.luxianxqName).toString());
		assertEquals("[江湖往事, 城市之光, 都市夜话]", cells(channel, R.id.gridview_zhuanji, R.id.zhuanjiname).toString());

		GridView categories = (GridView) channel.findViewById(R.id.gridCagetory);
		// Position 1 is the second category, 武侠江湖, so the screen that opens must carry that title
		// and list only that category's specials.
		categories.performItemClick(null, 1, 1);
		SpecialSubActivity category = next(SpecialSubActivity.class);
		assertEquals("武侠江湖", ((TextView) category.findViewById(R.id.sousuoView2)).getText().toString());
		// Of the channel's three specials, only 江湖往事 shows here.
		assertEquals("[江湖往事]", cells(category, R.id.gridview_zhuanji1, R.id.zhuanjiname).toString());
	}

	@Test
	public void popularBroadcastersListAndOneShowsJustTheirSpecials() {
		MainTabActivity main = TestSupport.openMain();
		main.getCurrentActivity().findViewById(R.id.renqilay).performClick();
		RenqibozhuActivity vips = next(RenqibozhuActivity.class);
		assertEquals("[晨光主播, 书香小筑, 夜语电台]", cells(vips, R.id.gridview_dingyue, R.id.zhuanjiname).toString());

		((GridView) vips.findViewById(R.id.gridview_dingyue)).performItemClick(null, 1, 1);
		// Position 1 picks 书香小筑. Their own screen reuses the id gridview_dingyue for its grid.
		BozhuzhuanjiActivity own = next(BozhuzhuanjiActivity.class);
		assertEquals("书香小筑", ((TextView) own.findViewById(R.id.sousuoView2)).getText().toString());
		assertEquals("[健康生活小贴士, 科技早知道, 历史的回声, 古典音乐欣赏]",
				cells(own, R.id.gridview_dingyue, R.id.zhuanjiname).toString());
	}

	@Test
	public void pullingDownAfterAnOfflineOpenFillsTheChannel() throws Exception {
		// No component is set here. buildActivity gives the intent its target class.
		Intent in = new Intent().putExtra("channelId", 6).putExtra("topname", "有声小说");
		SpecialActivity[] channel = new SpecialActivity[1];
		// offline: both of the screen's requests fail
		TestSupport.serverDown(() -> {
			// The screen is built inside serverDown, so every request it makes in onCreate fails.
			channel[0] = Robolectric.buildActivity(SpecialActivity.class, in).setup().get();
			// Waits for at least two log lines under the tag "sollero", one for each failed
			// request, before the server comes back.
			TestSupport.waitFor(() -> ShadowLog.getLogsForTag("sollero").size() >= 2);
		});
		// By now serverDown has returned, so the refresh runs against a live server. Calling the
		// listener directly stands in for a real drag, which is why the view argument is null.
		channel[0].onHeaderRefresh(null);
		// Runs the main looper tasks due within the next second, which covers any delayed work the
		// refresh posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[江湖往事, 城市之光, 都市夜话]", cells(channel[0], R.id.gridview_zhuanji, R.id.zhuanjiname).toString());
	}

	/** As when Android restores a screen in a fresh process: no other screen has set up the images. */
	private static void freshProcess() {
		// ImageLoader is a process-wide singleton. Destroying it means the next screen starts with
		// no loader set up.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Pulls up at the end of the grid; gives the first cell shown once the next page is in. */
	private static int firstShownAfterMore(Activity screen, int gridId) {
		GridView grid = (GridView) screen.findViewById(gridId);
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		// count is taken before paging. With 10 cells, position 9 is selected, and the page counts
		// as loaded once the adapter holds more than 10.
		int count = grid.getAdapter().getCount();
		grid.setSelection(count - 1);
		TestSupport.waitFor(() -> grid.getLastVisiblePosition() == count - 1);
		((PullToRefreshView.OnFooterRefreshListener) screen).onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > count);
		// Gives layout time to settle after the new cells arrive, so the first visible position
		// reflects where the grid finally rests.
		TestSupport.settle(100);
		// A grid that jumped back to the top gives 0 here, and every caller asserts a value above
		// 0.
		return grid.getFirstVisiblePosition();
	}

	@Test
	@Config(qualifiers = "land") // the phone held sideways: two rows show
	public void pullingUpForMoreKeepsTheGridWhereItWas() throws Exception {
		// Each screen is checked from a state with no image loader set up.
		freshProcess();
		Intent all = new Intent().putExtra("channelId", 0).putExtra("categoryId", 0).putExtra("title", "全部");
		assertTrue(firstShownAfterMore(Robolectric.buildActivity(SpecialSubActivity.class, all).setup().get(), R.id.gridview_zhuanji1) > 0);

		// The subscription screen needs a signed-in user whose list is long enough to page.
		TestSupport.signIn("13800000004", "123456");
		for (int id = 1; id <= 12; id++) {
			// Sends one request per special, 1 through 12, each followed by "&user_id=4", giving
			// the subscription grid twelve entries to scroll through.
			HttpUtil.getRequest(HttpUtil.BaseUrl_shoucang + id + "&user_id=4");
		}
		freshProcess();
		// Built with no extras.
		assertTrue(firstShownAfterMore(Robolectric.buildActivity(SpecialDingYueActivity.class).setup().get(), R.id.gridview_dingyue) > 0);

		Intent hot = new Intent().putExtra("channelId", 0).putExtra("topname", "热门");
		assertTrue(firstShownAfterMore(Robolectric.buildActivity(SpecialActivity.class, hot).setup().get(), R.id.gridview_zhuanji) > 0);
	}
}
