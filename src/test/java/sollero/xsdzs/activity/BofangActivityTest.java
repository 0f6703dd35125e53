/*
 * Drives the playback screen as a user would: tapVoice opens a special's voice list and taps a
 * row, and play builds the screen from the intent that tap started. Robolectric does not run
 * services by itself, so runMusic replays each queued stop and start against one Music service
 * controller, then drains the main looper. Tests call it after every action that may start or stop
 * playback. Expected values come from the ServerStub server through voice, and are read again
 * after actions so counters are checked against the server's own state.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;
import sollero.xsdzs.db.DBManager;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.utils.Music;

/** Voices of a special played through the Music service. */
@RunWith(RobolectricTestRunner.class)
public class BofangActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<Music> music;

	@Before
	public void startApp() {
		TestSupport.start();
		TestSupport.openMain();
	}

	@After
	public void stopMusic() {
		// Stopping the service and replaying it destroys the controller, so the next test creates
		// Music afresh.
		app.stopService(new Intent(app, Music.class));
		runMusic();
	}

	/** Opens the special's list and taps a row, as the app does; returns the screen it starts. */
	static Intent tapVoice(int specialId, int row) {
		Application app = RuntimeEnvironment.getApplication();
		Intent open = new Intent(app, BofangListActivity.class).putExtra("special_id", specialId).putExtra("topname", "t");
		BofangListActivity list = Robolectric.buildActivity(BofangListActivity.class, open).setup().get();
		ListView voices = list.findViewById(R.id.lv_voices);
		TestSupport.waitFor(() -> voices.getAdapter() != null);
		// The row index is passed as both position and id. The loop then drains the queue and
		// returns the last started activity, or null if none started.
		voices.performItemClick(voices.getChildAt(row), row, row);
		Intent next = null, later;
		while ((later = shadowOf(app).getNextStartedActivity()) != null) {
			next = later;
		}
		return next;
	}

	private BofangActivity play(Intent intent) {
		BofangActivity screen = Robolectric.buildActivity(BofangActivity.class, intent).setup().get();
		runMusic();
		return screen;
	}

	/** The host's part: Android runs the service for each stop and start the app asks for. */
	private void runMusic() {
		// A stop destroys the current service. Each start creates the service if needed and then
		// delivers a start command.
		ShadowApplication host = shadowOf(app);
		while (host.getNextStoppedService() != null) {
			if (music != null) {
				music.destroy();
			}
			music = null;
		}
		Intent start;
		while ((start = host.getNextStartedService()) != null) {
			if (music == null) {
				music = Robolectric.buildService(Music.class, start).create();
			}
			music.startCommand(0, 1);
		}
		// Lets messages the service posted run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(BofangActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Voice number index of special 1, as the server has it now for the signed-in user. */
	private static JSONObject voice(int index) {
		try {
			// The user_id part makes per-user fields such as is_dig match the current sign-in.
			String answer = HttpUtil.getRequest(HttpUtil.BaseUrl_bofangxinxi + 1 + "&user_id=" + MainTabActivity.userId);
			return new JSONObject(answer).getJSONObject("msgdata").getJSONArray("special_voices").getJSONObject(index);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void assertPlays(BofangActivity screen, int index) throws Exception {
		assertEquals(voice(index).getString("title"), text(screen, R.id.titleview));
		// The voice's file path goes through toDataSource so it compares equal to the source the
		// player recorded.
		assertEquals(toDataSource(voice(index).getString("file_path")), shadowOf(Music.mp).getDataSource());
		assertTrue(Music.mp.isPlaying());
	}

	@Test
	public void anMp3VoicePlaysWithItsDetailsAndTheSeekBarFollows() throws Exception {
		JSONObject first = voice(0);
		BofangActivity screen = play(tapVoice(1, 0));
		assertPlays(screen, 0);
		assertEquals(first.getString("play_num"), text(screen, R.id.bofangnum));
		assertEquals(first.getString("diggs"), text(screen, R.id.zannun));
		assertEquals(first.getString("comments"), text(screen, R.id.comment));
		assertEquals(first.getString("user_name"), text(screen, R.id.user_bf_name));
		assertEquals(first.getString("remarks"), text(screen, R.id.geci));
		screen.findViewById(R.id.xiangqinglay).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.geci).getVisibility());

		// Advancing the clock two seconds lets the progress updates run; the maximum is the 30000
		// ms duration set in TestSupport.start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(30000, BofangActivity.musicProgress.getMax());
		assertTrue(BofangActivity.musicProgress.getProgress() >= 1500);
	}

	@Test
	public void pauseAndResume() {
		BofangActivity screen = play(tapVoice(1, 0));
		screen.findViewById(R.id.bofangBt).performClick();
		assertFalse(Music.mp.isPlaying());
		screen.findViewById(R.id.bofangBt).performClick();
		assertTrue(Music.mp.isPlaying());
	}

	@Test
	public void previousAndNextMoveThroughTheListAndStopAtItsEnds() throws Exception {
		BofangActivity screen = play(tapVoice(1, 2));
		// Starting at row 2 of four voices, next goes to 3 and then stays at 3 at the end.
		for (int index : new int[] {3, 3}) {
			screen.findViewById(R.id.kuaijinBt).performClick();
			runMusic();
			assertPlays(screen, index);
		}
		// Previous walks back through 2, 1 and 0, and then stays at 0 at the start.
		for (int index : new int[] {2, 1, 0, 0}) {
			screen.findViewById(R.id.daotuiBt).performClick();
			runMusic();
			assertPlays(screen, index);
		}
	}

	@Test
	public void likeNeedsSignInThenTheServerCountsIt() throws Exception {
		BofangActivity screen = play(tapVoice(1, 1));
		// Signed out, liking opens the sign-in screen instead of sending anything.
		screen.findViewById(R.id.dianzan).performClick();
		assertEquals(FirstOauthActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		TestSupport.signIn("13800000001", "123456");
		int before = voice(1).getInt("diggs");
		screen.findViewById(R.id.dianzan).performClick();
		// The like request runs in the background, so the toast is awaited before the count is
		// read again.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, voice(1).getInt("diggs"));
	}

	@Test
	public void aLikeAndACommentGoToTheSignedInUserAndTheVoiceNowPlaying() throws Exception {
		BofangActivity screen = play(tapVoice(1, 1));
		// After next, index 2 is playing, so the like and the comment screen must refer to it
		// rather than to the voice first tapped.
		screen.findViewById(R.id.kuaijinBt).performClick();
		runMusic();
		TestSupport.signIn("13800000001", "123456");
		int before = voice(2).getInt("diggs");
		screen.findViewById(R.id.dianzan).performClick();
		TestSupport.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, voice(2).getInt("diggs"));
		assertEquals(1, voice(2).getInt("is_dig"));

		screen.findViewById(R.id.pinglun).performClick();
		// The comment screen receives the voice id under the special_id extra.
		assertEquals(voice(2).getInt("id"), shadowOf(app).getNextStartedActivity().getIntExtra("special_id", 0));
	}

	@Test
	public void thePlayIsCountedWhenAnotherVoiceStarts() throws Exception {
		play(tapVoice(1, 0));
		int before = voice(1).getInt("play_num");
		BofangActivity screen = play(tapVoice(1, 1));
		// The counter is polled because the count is sent in the background when the second voice
		// starts.
		TestSupport.waitFor(() -> voice(1).optInt("play_num") == before + 1);
		assertPlays(screen, 1);
	}

	@Test
	public void theVoiceGoesIntoHistoryOnceAndHistoryPlaysItAgain() throws Exception {
		Intent intent = tapVoice(1, 1);
		// The same voice is played twice, with the first screen finished, and history must still
		// hold a single row for its id.
		play(intent).finish();
		play(intent);
		DBManager db = new DBManager(app);
		assertEquals(1L, (long) db.getCountHistory(voice(1).getInt("id")));
		db.closeDB();

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView rows = history.findViewById(R.id.list_dajiadouzaiting);
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Tapping the history row starts the playback screen again for the same voice.
		assertPlays(play(shadowOf(app).getNextStartedActivity()), 1);
	}

	@Test
	public void theNotificationShowsTheTitle() throws Exception {
		play(tapVoice(1, 2));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 carries the playing voice's title as its content text.
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals(voice(2).getString("title"), shadowOf(shown).getContentText().toString());
	}
}
