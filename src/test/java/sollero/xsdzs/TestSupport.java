/*
 * Helpers shared by the Robolectric tests. Each test calls start first, so the ServerStub server
 * runs with its seed data and the app's static session fields are empty. Network answers arrive on
 * the main looper, so tests use waitFor or settle to run it until a result shows. signIn repeats
 * the login exchange and fills both the static session and the application object; serverDown runs
 * a step while the server is stopped.
 */
package sollero.xsdzs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import sollero.xsdzs.activity.MainTabActivity;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.stub.ServerStub;

/** Shared test helpers: the server stand-in, waiting for answers, signing in. */
public class TestSupport {

	/** Starts the server stand-in (once per JVM) from its seed data, signed out. */
	public static void start() {
		ServerStub.ensureStarted();
		ServerStub.reset();
		// The session lives in static fields, which stay set between tests unless cleared here.
		MainTabActivity.userId = "";
		MainTabActivity.cookie = "";
		// The host's part: this "device" can decode every media file it is given.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	/**
	 * Opens the main screen and waits for the home screen's banners, as a person sees them before
	 * tapping on: the app's requests share one HttpClient that takes one request at a time.
	 */
	public static MainTabActivity openMain() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ViewPager banners = main.getCurrentActivity().findViewById(R.id.vp);
		waitFor(() -> banners.getAdapter() != null);
		return main;
	}

	/** Runs the step with the server stand-in stopped, as when the network is down, then starts it again. */
	public static void serverDown(Runnable step) {
		((HttpServer) System.getProperties().remove("sollero.stub.server")).stop(0);
		try {
			step.run();
		} finally {
			// Restarts even if the step throws, so later tests still find a server.
			ServerStub.ensureStarted();
		}
	}

	/** Runs the main looper until the condition holds (network answers arrive there). */
	public static void waitFor(BooleanSupplier condition) {
		// The limit is 15 seconds. The main looper is drained before each check, so a condition
		// that is already true returns after one pass.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test with "timed out" instead of hanging; the 20 ms sleep gives background
			// request threads time to progress.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for the given time, for answers that change nothing visible. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Reuses waitFor's loop with a clock condition, so the looper keeps running for at least
		// the given time.
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** Signs in as LoginActivity does, through the server stand-in. */
	public static SolleRoApplication signIn(String mobile, String password) throws Exception {
		JSONObject body = new JSONObject();
		body.put("action", "user_login");
		body.put("username", mobile);
		// The password is sent as its MD5 string.
		body.put("password", sollero.xsdzs.utils.Utils.getMD5Str(password));
		JSONObject answer = new JSONObject(HttpUtil.JsonPost("http://www.app-service.example/tools/ms.ashx", body));
		SolleRoApplication app = (SolleRoApplication) RuntimeEnvironment.getApplication();
		// getString and getInt throw if the answer lacks a field, so a failed login ends the test
		// here; the token fills both the cookie and the user token.
		MainTabActivity.cookie = answer.getString("usertoken");
		MainTabActivity.userId = answer.getString("userid");
		app.setCookie(answer.getString("usertoken"));
		app.setUserToken(answer.getString("usertoken"));
		app.setUserId(answer.getInt("userid"));
		app.setUserName(answer.getString("nick_name"));
		app.setAvater(answer.getString("avatar"));
		app.setShare(answer.getString("share"));
		return app;
	}
}
