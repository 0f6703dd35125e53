/*
 * Tests the special's page against the ServerStub server's seed data. open starts the page with
 * the extras a special grid passes, then waits for the voice list adapter, which is set only after
 * the details request answers. rows and panel turn the page into comparable strings. details wraps
 * the app's shared static HttpClient so that only the album-details request is answered offline or
 * with a chosen body, while everything else reaches the server. The test that swaps the client
 * restores it in a finally block.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.client.HttpClient;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.model.OtherspecialModel;
import sollero.xsdzs.model.VoiceModel;

/** The special's page, answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BofangListActivityTest {
	@Before
	public void startApp() {
		TestSupport.start();
		// The page adds a tab to the main screen's TabHost, as it does in the app.
		TestSupport.openMain();
	}

	/** Opens the page with the extras a special grid passes, and waits for its details. */
	private static BofangListActivity open(int specialId, String title) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BofangListActivity.class);
		in.putExtra("special_id", specialId);
		in.putExtra("topname", title);
		BofangListActivity page = Robolectric.buildActivity(BofangListActivity.class, in).setup().get();
		TestSupport.waitFor(() -> ((ListView) page.findViewById(R.id.lv_voices)).getAdapter() != null);
		return page;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The voice ids or the other specials' titles a list shows. */
	private static List<Object> rows(View page, int id) {
		ListView list = (ListView) page.findViewById(id);
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Voice rows map to their id and any other row is cast to OtherspecialModel for its
			// title, so one helper serves both lists.
			out.add(row instanceof VoiceModel ? (Object) ((VoiceModel) row).getId() : ((OtherspecialModel) row).getTitle());
		}
		return out;
	}

	/** Which of the three panels shows. */
	private static String panel(View page) {
		String shown = "";
		// One sign per panel, in the order intro, voice list, other specials; for example "-+-"
		// means only the voice list is visible.
		for (int id : new int[] {R.id.jianjie, R.id.zhuanjiliebiao, R.id.qitazhuanji}) {
			shown += page.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
		}
		return shown;
	}

	@Test
	public void showsTheSpecialItsTabsAndReloadsForAnotherSpecial() {
		View page = open(1, "都市夜话").getWindow().getDecorView();
		assertEquals("都市夜话", text(page, R.id.sousuoView2));
		assertEquals("夜深人静时的城市故事，一集一个人。", text(page, R.id.jianjie_txt));
		assertEquals("晨光主播", text(page, R.id.zhuanjiname));
		// In the seed data, special 1 lists voices 1 to 4 and three other specials.
		assertEquals("[1, 2, 3, 4]", rows(page, R.id.lv_voices).toString());
		assertEquals("[每日资讯, 三国故事会, 城市之光]", rows(page, R.id.lv_specials).toString());

		page.findViewById(R.id.jianjielay).performClick();
		assertEquals("+--", panel(page));
		page.findViewById(R.id.qitalay).performClick();
		assertEquals("--+", panel(page));
		page.findViewById(R.id.shunxulay).performClick();
		assertEquals("-+-", panel(page));

		page.findViewById(R.id.qitalay).performClick();
		((ListView) page.findViewById(R.id.lv_specials)).performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> text(page, R.id.jianjie_txt).equals("每天早上的新闻速递。"));
		assertEquals("每日资讯", text(page, R.id.sousuoView2));
		assertEquals("-+-", panel(page));
		assertEquals("[24, 25]", rows(page, R.id.lv_voices).toString());
	}

	@Test
	public void favouriteAsksASignedOutUserToSignInAndSubscribesASignedInOne() throws Exception {
		BofangListActivity page = open(4, "流行音乐精选");
		// Signed out, the favourite button opens the sign-in screen.
		page.findViewById(R.id.shoucanglay).performClick();
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FirstOauthActivity.class.getName(), in.getComponent().getClassName());

		TestSupport.signIn("13800000004", "123456");
		page.findViewById(R.id.shoucanglay).performClick();
		TestSupport.waitFor(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The user's subscriptions, opened as the account screen opens them (no extras).
		GridView grid = (GridView) Robolectric.buildActivity(SpecialDingYueActivity.class).setup().get()
				.findViewById(R.id.gridview_dingyue);
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		// After subscribing, the user's grid holds three specials, with the new one at position 0.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("流行音乐精选", text(grid.getAdapter().getView(0, null, grid), R.id.zhuanjiname));
	}

	@Test
	public void aVoicesLikeIsTheSignedInUsers() throws Exception {
		TestSupport.signIn("13800000003", "123456");
		View row = ((ListView) open(1, "都市夜话").findViewById(R.id.lv_voices)).getChildAt(1); // voice 2
		// rl_xiala is tapped before lay_zan. The server's data read for user 3 must then mark
		// voice 2 as liked.
		row.findViewById(R.id.rl_xiala).performClick();
		row.findViewById(R.id.lay_zan).performClick();
		TestSupport.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject voice = new JSONObject(HttpUtil.getRequest(HttpUtil.BaseUrl_bofangxinxi + "1&user_id=3"))
				.getJSONObject("msgdata").getJSONArray("special_voices").getJSONObject(1);
		assertEquals(2, voice.getInt("id"));
		assertEquals(1, voice.getInt("is_dig"));
	}

	@Test
	public void theIntroImageOfAnAlbumThatFailedToLoadOpensNothing() {
		// Special 999 has no entry, so the details request fails and the page shows its no-data
		// toast; no title extra is passed.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BofangListActivity.class).putExtra("special_id", 999);
		BofangListActivity page = Robolectric.buildActivity(BofangListActivity.class, in).setup().get();
		TestSupport.waitFor(() -> "无法获取数据".equals(ShadowToast.getTextOfLatestToast()));
		page.findViewById(R.id.zhuanjijs).performClick();
		// With no details loaded, tapping the intro image starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The app's HttpClient where an album's details get this answer, or fail as offline for null. */
	private static HttpClient details(HttpClient real, String answer) {
		return (HttpClient) Proxy.newProxyInstance(HttpClient.class.getClassLoader(), new Class<?>[] {HttpClient.class}, (p, m, a) -> {
			// Only calls whose first argument is a request for get_specials_details are
			// intercepted. Everything else, including calls without arguments, goes to the real
			// client.
			String url = a != null && a[0] instanceof HttpUriRequest ? ((HttpUriRequest) a[0]).getURI().toString() : "";
			if (!url.contains("get_specials_details")) {
				try {
					return m.invoke(real, a);
				} catch (InvocationTargetException e) {
					// Unwraps reflection's wrapper so callers see the real client's own exception.
					throw e.getCause();
				}
			}
			if (answer == null) {
				// A null answer throws IOException, as a dropped connection would.
				throw new IOException("offline");
			}
			// Any other answer comes back as a 200 response with that text as a UTF-8 body.
			BasicHttpResponse reply = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
			reply.setEntity(new StringEntity(answer, "UTF-8"));
			return reply;
		});
	}

	@Test
	public void anotherAlbumThatFailsOrComesBackBrokenSaysSo() {
		BofangListActivity page = open(1, "都市夜话");
		ListView others = (ListView) page.findViewById(R.id.lv_specials);
		HttpClient real = HttpUtil.httpClient;
		try {
			// Two failures: no connection, and an answer with msg 1 whose msgdata holds only an
			// id. Both must end in the no-data toast.
			for (String answer : new String[] {null, "{\"msg\":1,\"msgdata\":{\"id\":10}}"}) {
				// Clearing toasts first makes each wait see this round's toast, not the previous
				// one.
				ShadowToast.reset();
				HttpUtil.httpClient = details(real, answer);
				others.performItemClick(null, 0, 0);
				TestSupport.waitFor(() -> "无法获取数据".equals(ShadowToast.getTextOfLatestToast()));
			}
		} finally {
			// The client is a shared static, so it is put back even if a wait times out.
			HttpUtil.httpClient = real;
		}
	}
}
