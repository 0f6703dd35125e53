/*
 * Tests XListView's paging and pull-to-refresh through two screens whose lists load voices from
 * the server. Each test builds a screen with Robolectric and waits for its first page. It then
 * sends synthetic touches with drag and idles the main looper, so the list's handlers and the
 * screen's delayed work run before the asserts. Expected row counts come from asking the server
 * directly through HttpUtil and capping the result at 20 rows per page.
 */
package sollero.xsdzs.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;
import sollero.xsdzs.activity.DajiatingActivity;
import sollero.xsdzs.activity.ZuixinshangchuanActivity;
import sollero.xsdzs.http.HttpUtil;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	/** Opens the screen as HomeActivity does and waits for its first page. */
	private static XListView open(Class<? extends Activity> screen) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		XListView list = a.findViewById(R.id.list_dajiadouzaiting);
		// An adapter alone is not enough; the wait also needs a child beyond the first, so the
		// first page is laid out before rows or positions are read.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		return list;
	}

	/** Rows the list shows: all but the header and the footer. */
	private static int rows(XListView list) {
		// The adapter counts the header and footer as items, so 22 items mean 20 voice rows.
		return list.getAdapter().getCount() - 2;
	}

	/** How many voices the server sends for the screen's request. */
	private static int sent(String url) throws Exception {
		return new JSONObject(HttpUtil.getRequest(url)).getJSONObject("msgdata").getJSONArray("data").length();
	}

	/**
	 * Sends a DOWN, then ten evenly spaced MOVEs 10 ms apart, then an UP at 110 ms, all at x =
	 * 100. With fromY equal to toY this acts as a tap. The final idle lets the list react before
	 * the caller asserts.
	 */
	static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls to the end, where the footer shows. */
	private static void toBottom(XListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		// setSelection only requests the scroll, so the wait holds until the footer, the last
		// adapter position, is actually laid out as last visible.
		TestSupport.waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
	}

	@Test
	public void tappingTheFooterOfEveryoneListensLoadsTheNextPage() throws Exception {
		int total = sent("http://www.radio.example/tools/ms.ashx?action=get_voice_list&get_count=50&start_id=0&get_type=1");
		XListView list = open(DajiatingActivity.class);
		// A page holds 20 rows, so the first page holds 20 unless the server has fewer voices;
		// after a second page the cap is 40.
		assertEquals(Math.min(total, 20), rows(list));
		toBottom(list);
		View footer = list.getChildAt(list.getChildCount() - 1);
		float y = footer.getTop() + footer.getHeight() / 2f;
		drag(list, y, y);
		// Advances the paused main looper by two seconds, so work the list or screen posted with a
		// delay runs before the count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(Math.min(total, 40), rows(list));
	}

	@Test
	public void pullingUpAtTheEndOfNewestUploadsLoadsTheNextPage() throws Exception {
		int total = sent("http://app-server.example/tools/ms.ashx?action=get_voice_list&get_count=50&start_id=0&get_type=0");
		XListView list = open(ZuixinshangchuanActivity.class);
		assertEquals(Math.min(total, 20), rows(list));
		toBottom(list);
		// Starts 20 px above the bottom edge and moves 200 px up, a pull-up past the footer.
		drag(list, list.getHeight() - 20, list.getHeight() - 220);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(Math.min(total, 40), rows(list));
	}

	@Test
	public void onlyAPullPastTheHeaderHeightRefreshes() {
		XListView list = open(DajiatingActivity.class);
		TextView hint = list.findViewById(R.id.xlistview_header_hint_textview);
		View header = list.findViewById(R.id.xlistview_header_content);
		// Converts 60 dp to pixels, so this equals 60 at density 1.
		int height = (int) (60 * list.getResources().getDisplayMetrics().density);
		// 1.8 px of finger per px of header: this pull shows 33 of its 60 px
		drag(list, 10, 10 + height);
		// The first pull is released before the header is fully shown, so the header collapses to
		// 0 and no refresh starts.
		assertEquals(0, header.getLayoutParams().height);
		assertEquals("下拉刷新", hint.getText().toString());
		// Twice the header height of finger travel shows about 120 / 1.8 ≈ 67 px at density 1.
		// That is past the 60 px header, so the release starts a refresh and the header stays at
		// full height.
		drag(list, 10, 10 + height * 2);
		assertEquals(height, header.getLayoutParams().height);
		assertEquals("正在加载...", hint.getText().toString());
		// the screen stops the refresh two seconds later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, header.getLayoutParams().height);
	}
}
