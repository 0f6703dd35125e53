/*
 * Covers the two voice list screens that share the list id list_dajiadouzaiting, plus the history
 * screen's rows. open() builds a screen without extras and waits until a row exists past the
 * header. The tests check four things: that a row opens BofangActivity and fills its static
 * VoicesList with the page; that a failed load closes the dialog and a later pull-down goes
 * through; that a like counts on the server; and that likes from different screens are all made as
 * the signed-in user. Server state is read back through HttpUtil.getRequest and org.json.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;
import sollero.xsdzs.db.DBManager;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.model.VoiceModel;

/** "Everyone is listening" and "newest uploads", answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceListsTest {
	@Before
	public void startServer() {
		TestSupport.start();
	}

	/** Starts the screen as the home screen does (no extras) and waits for its rows. */
	private static ListView open(Class<? extends Activity> type) {
		ListView list = (ListView) Robolectric.buildActivity(type).setup().get().findViewById(R.id.list_dajiadouzaiting);
		// Child 0 is the header, so more than one child means at least one voice row has been laid
		// out.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		return list;
	}

	@Test
	public void aRowOpensThePlayerWithThatVoice() {
		assertSecondRowOpens(DajiatingActivity.class, 9); // most played first: voices 20, 9, ...
		assertSecondRowOpens(ZuixinshangchuanActivity.class, 19); // newest first: voices 23, 19, ...
	}

	private static void assertSecondRowOpens(Class<? extends Activity> type, int voiceId) {
		ListView list = open(type);
		assertEquals(1 + 20 + 1, list.getAdapter().getCount()); // header, first page of 20, footer
		list.performItemClick(null, 2, 2); // row 2 is the second voice: row 0 is the header
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BofangActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(voiceId, in.getIntExtra("special_id", -1));
		assertEquals(1, in.getIntExtra("reqnum", -1));
		// VoicesList is static and holds the whole first page. Index 1 is the second voice, which
		// is row 2 minus the header.
		assertEquals(20, BofangActivity.VoicesList.size());
		assertEquals(voiceId, BofangActivity.VoicesList.get(1).getId());
	}

	@Test
	public void aFailedLoadEndsTheLoadingAndAPullDownThenKeepsTheScreen() {
		TestSupport.serverDown(() -> {
			DajiatingActivity screen = Robolectric.buildActivity(DajiatingActivity.class).setup().get();
			// Toasts shown before the wait began also count, since only the latest text is
			// compared.
			TestSupport.waitFor(() -> "无法获取数据".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Nothing is asserted afterwards. The test passes as long as the refresh and the next
			// two seconds of queued tasks throw nothing.
			screen.onRefresh();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		});
	}

	@Test
	public void aRowsLikeAddsOneToThatVoicesLikesOnTheServer() throws Exception {
		TestSupport.signIn("13800000001", "123456");
		// Child 1 is the first voice row after the header.
		View row = open(DajiatingActivity.class).getChildAt(1);
		assertEquals("睡前故事 第2集", ((TextView) row.findViewById(R.id.zhuanjiname)).getText().toString()); // voice 20
		// The like count shown on the row must parse as an int, or NumberFormatException ends the
		// test.
		int before = Integer.parseInt(((TextView) row.findViewById(R.id.zannun)).getText().toString());
		// The row's panel is opened first, as a user would, and only then is like tapped.
		row.findViewById(R.id.rl_xiala).performClick();
		row.findViewById(R.id.lay_zan).performClick();
		TestSupport.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));

		// Voice 20 is looked up in the details of special 8.
		JSONArray voices = new JSONObject(HttpUtil.getRequest(
				"http://www.voiceapp.example/tools/ms.ashx?action=get_specials_details&special_id=8"))
				.getJSONObject("msgdata").getJSONArray("special_voices");
		for (int i = 0; i < voices.length(); i++) {
			if (voices.getJSONObject(i).getInt("id") == 20) {
				// If 5 likes were shown before, the server must now report 6.
				assertEquals(before + 1, voices.getJSONObject(i).getInt("diggs"));
				return;
			}
		}
		// Reached only when special 8 no longer lists voice 20.
		throw new AssertionError("voice 20 missing");
	}

	@Test
	public void eachListsLikeIsTheSignedInUsersAndAReusedRowShutsItsPanel() throws Exception {
		TestSupport.signIn("13800000001", "123456");
		like(open(DajiatingActivity.class).getChildAt(1)); // voice 20
		like(open(ZuixinshangchuanActivity.class).getChildAt(1)); // voice 23
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// Writes history rows for voices 3 and 4 straight into the local database, each model
		// carrying only its id, so HistoryActivity has two rows to show.
		for (int id : new int[] {3, 4}) {
			VoiceModel voice = new VoiceModel();
			voice.id = id;
			db.addHistory(voice);
		}
		// Closes this DBManager's handle before the screen opens.
		db.closeDB();
		ListView history = (ListView) Robolectric.buildActivity(HistoryActivity.class).setup().get()
				.findViewById(R.id.list_dajiadouzaiting);
		View row = history.getChildAt(0);
		row.findViewById(R.id.rl_xiala).performClick();
		history.getAdapter().getView(1, row, history); // the row, reused for voice 4
		// The panel opened for the previous voice must not stay open on the reused row.
		assertEquals(View.GONE, row.findViewById(R.id.shuxinglay).getVisibility());
		like(row);
		// A TreeSet sorts the ids, so the string is fixed. Voice 3 was never liked, so it is
		// absent.
		assertEquals("[4, 20, 23]", likedBy(1).toString());
	}

	private static void like(View row) {
		// Clears earlier toasts so the wait cannot match a previous "点赞成功".
		ShadowToast.reset();
		row.findViewById(R.id.rl_xiala).performClick();
		row.findViewById(R.id.lay_zan).performClick();
		TestSupport.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The voices the server counts as liked by the user. */
	private static Set<Integer> likedBy(int userId) throws Exception {
		JSONArray voices = new JSONObject(HttpUtil.getRequest(
				"http://www.voiceapp.example/tools/ms.ashx?action=get_voice_list&start_id=0&get_type=0&user_id=" + userId))
				.getJSONObject("msgdata").getJSONArray("data");
		Set<Integer> out = new TreeSet<Integer>();
		for (int i = 0; i < voices.length(); i++) {
			// An is_dig of 1 marks a voice this user has liked.
			if (voices.getJSONObject(i).getInt("is_dig") == 1) {
				out.add(voices.getJSONObject(i).getInt("id"));
			}
		}
		return out;
	}
}
