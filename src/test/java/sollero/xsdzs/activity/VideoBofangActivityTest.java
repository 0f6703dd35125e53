/*
 * Checks the video player screen. A create listener on ShadowMediaPlayer collects every
 * MediaPlayer the app makes, and each test takes the newest one. Robolectric makes no surfaces, so
 * surface() calls surfaceCreated on every registered SurfaceHolder.Callback by hand, after each
 * setup and again after a restart. The tests cover playback of the intent's file with the seek bar
 * moving, going on from a later position with the same player after stop and restart, and the
 * toast shown when file_path is missing.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;

/** A voice that is not an mp3 plays in VideoBofangActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoBofangActivityTest {
	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void startApp() {
		TestSupport.start();
		TestSupport.openMain();
		// Registered after openMain, so players made while the main screen opens are not
		// collected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The host's part: the window system makes the screen's surface, which Robolectric leaves out. */
	private static VideoBofangActivity open(Intent intent) {
		return surface(Robolectric.buildActivity(VideoBofangActivity.class, intent).setup().get());
	}

	private static VideoBofangActivity surface(VideoBofangActivity screen) {
		SurfaceView view = screen.findViewById(R.id.surfaceView1);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		return screen;
	}

	@Test
	public void aVideoVoicePlaysItsFileAndTheSeekBarFollows() {
		// Special 9 lists a video (mp4) first.
		Intent intent = BofangActivityTest.tapVoice(9, 0);
		assertEquals(VideoBofangActivity.class.getName(), intent.getComponent().getClassName());
		VideoBofangActivity screen = open(intent);
		// Moves the paused main looper on by four seconds, letting preparation, playback and seek
		// bar updates run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		MediaPlayer player = players.get(players.size() - 1);
		// toDataSource wraps the path the same way the shadow records it, so the two are equal
		// only if the player was handed exactly file_path.
		assertEquals(toDataSource(intent.getStringExtra("file_path")), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertTrue(((SeekBar) screen.findViewById(R.id.skbProgress)).getProgress() > 0);
	}

	@Test
	public void comingBackToTheScreenGoesOnWhereTheVideoWas() {
		ActivityController<VideoBofangActivity> screen = Robolectric.buildActivity(VideoBofangActivity.class,
				BofangActivityTest.tapVoice(9, 0)).setup();
		surface(screen.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		MediaPlayer player = players.get(players.size() - 1);
		// The position is read before stopping. After about four seconds of play it is roughly
		// 4000 ms.
		int at = player.getCurrentPosition();
		screen.pause().stop();
		assertFalse(player.isPlaying());
		// The window system makes the surface anew when the screen shows again.
		surface(screen.restart().get());
		screen.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// assertSame shows that coming back reuses the player rather than making a new one.
		assertSame(player, players.get(players.size() - 1));
		assertTrue(player.isPlaying());
		// A restart from zero would be near 2000 ms after two seconds, below the roughly 4000 ms
		// recorded, so this shows playback went on from where it was.
		assertTrue(player.getCurrentPosition() > at);
	}

	@Test
	public void withoutAFilePathItSaysSo() {
		// Only special_id is given, with no file_path.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBofangActivity.class).putExtra("special_id", 22);
		open(intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("无法获取播放地址", ShadowToast.getTextOfLatestToast());
	}
}
