/*
 * Checks the downloads tab of a signed-in user against the voice table that DBManager keeps.
 * Voices are queued either through a special's download button or by adding VoiceModel rows
 * directly; the tab's rows are then started, stopped and deleted. Each check compares what the
 * ListView shows with what table() reads back, so row order on screen and in the table must match.
 * External storage is marked mounted before the tabs open, because the saved files are looked for
 * under its directory.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;
import sollero.xsdzs.db.DBManager;
import sollero.xsdzs.model.VoiceModel;

/** The downloads tab of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private MainTabActivity main;

	@Before
	public void signIn() throws Exception {
		TestSupport.start();
		// Downloads are written under the external storage directory, and the file lengths checked
		// below are read from there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = TestSupport.openMain();
		TestSupport.signIn("13800000001", "123456");
	}

	/** Queues a special's voices with its download button, as its page does. */
	private void queue(int specialId) {
		Intent open = new Intent(main, BofangListActivity.class).putExtra("special_id", specialId).putExtra("topname", "t");
		BofangListActivity list = Robolectric.buildActivity(BofangListActivity.class, open).setup().get();
		// The download button is pressed only after the voice list has an adapter, so the
		// special's voices are loaded when it is clicked.
		TestSupport.waitFor(() -> ((ListView) list.findViewById(R.id.lv_voices)).getAdapter() != null);
		list.findViewById(R.id.xiazailay).performClick();
	}

	private ListView openTab() {
		((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
		// Idling the main looper runs the work the tab switch queued, so the download activity is
		// current and its list is laid out.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DownloadActivity) main.getCurrentActivity()).findViewById(R.id.lv_download);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<VoiceModel> table() {
		// Each call opens its own DBManager and closes it at once, so every read sees what the
		// activity has written up to that moment.
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		List<VoiceModel> rows = db.query();
		db.closeDB();
		return rows;
	}

	/** Taps the first of the four queued rows' 删除; the row and its table entry are gone. */
	private static void deleteFirstRow(ListView rows) {
		// The id is read before the click because that entry is gone afterwards; the loop then
		// shows that no remaining entry has it.
		int gone = table().get(0).getId();
		// getChildAt gives the row as laid out on screen, so this is the visible 删除; both the
		// adapter and the table must drop from 4 to 3.
		rows.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals(3, table().size());
		for (VoiceModel left : table()) {
			assertFalse(left.getId() == gone);
		}
	}

	@Test
	public void queuedVoicesAreListedWithTheirTitles() {
		queue(1);
		ListView rows = openTab();
		assertEquals(4, rows.getAdapter().getCount());
		// getChildCount counts only the rows laid out, which can be fewer than the four in the
		// adapter; each one is checked against the table entry at the same index.
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertEquals(table().get(i).getTitle(), text(rows.getChildAt(i), R.id.zhuanjiname));
		}
	}

	@Test
	public void startDownloadsTheFileAndMarksTheRowDone() throws Exception {
		queue(1);
		ListView rows = openTab();
		View row = rows.getChildAt(0);
		row.findViewById(R.id.btn_start).performClick();
		TestSupport.waitFor(() -> "100%".equals(text(row, R.id.resultView)));
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "radioapp/download/tone660.mp3");
		// The saved file must be exactly as long as stubs/upload/tone660.mp3, the file being
		// served.
		assertEquals(new File("stubs/upload/tone660.mp3").length(), saved.length());
		// Only the started voice is marked done (1); the next queued voice still reads 0.
		assertEquals(1, table().get(0).getDownloadState());
		assertEquals(0, table().get(1).getDownloadState());

		// The finished row still offers 删除, and it removes the row and its table entry.
		assertTrue(row.findViewById(R.id.btn_cancel).isShown());
		deleteFirstRow(rows);
		// The finished row's view now shows a queued voice, with its 开始.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows.getChildAt(0).findViewById(R.id.btn_start).isShown());
	}

	@Test
	public void stopEndsThatRowsDownloadAndProgressFollowsItsVoice() throws Exception {
		// Files that send their first kilobyte, then wait until the test has pressed stop.
		CountDownLatch stopped = new CountDownLatch(1);
		// Port 0 picks a free port on the address the voice URLs' host resolves to, so the URLs
		// built below reach this server; the second 0 keeps the default backlog.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.voiceapp.example"), 0), 0);
		slow.createContext("/", ex -> {
			// With a declared length of 100000 and only 1000 bytes sent first, progress reads 1%
			// (1000 / 100000) until the latch is released.
			ex.sendResponseHeaders(200, 100000);
			OutputStream out = ex.getResponseBody();
			try {
				out.write(new byte[1000]);
				out.flush();
				// The wait is capped at 10 seconds, so a handler still finishes if the latch is
				// never counted down.
				stopped.await(10, TimeUnit.SECONDS);
				out.write(new byte[99000]);
				out.close();
			} catch (Exception e) {
				// A write to a connection the client has already dropped fails here, and closing
				// the exchange ends it.
				ex.close();
			}
		});
		// A cached pool gives each slow request its own thread; with the default executor the
		// second download would wait behind the first one's blocked handler.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		try {
			String url = "http://www.voiceapp.example:" + slow.getAddress().getPort() + "/upload/slow";
			DBManager db = new DBManager(main);
			// Ids 97 to 99 give three rows whose URLs end in slow97.mp3, slow98.mp3 and
			// slow99.mp3, in that order.
			for (int id = 97; id <= 99; id++) {
				db.add(new VoiceModel(id, 1, "慢" + id, url + id + ".mp3", "mp3", 100000, 0, 0, 0, "", "", "", 0, 0, 0, "", "", "", ""));
			}
			db.closeDB();
			ListView rows = openTab();
			View first = rows.getChildAt(0), second = rows.getChildAt(1);
			first.findViewById(R.id.btn_start).performClick();
			second.findViewById(R.id.btn_start).performClick();
			// Both rows must reach 1%, so both downloads hold an open connection when stop is
			// pressed.
			TestSupport.waitFor(() -> "1%".equals(text(first, R.id.resultView)) && "1%".equals(text(second, R.id.resultView)));
			first.findViewById(R.id.btn_stop).performClick();
			// Stopping brings back 开始 at once and leaves the row's table state at 0.
			assertEquals(View.VISIBLE, first.findViewById(R.id.btn_start).getVisibility());
			assertEquals(0, table().get(0).getDownloadState());
			// Deleting the stopped row moves the running voice up into the first row's view.
			first.findViewById(R.id.btn_cancel).performClick();
			// The latch is released only after the delete, so the remaining download finishes
			// while it is shown in the first row's view.
			stopped.countDown();
			TestSupport.waitFor(() -> "100%".equals(text(rows.getChildAt(0), R.id.resultView)));
			// The table now starts at voice 98, finished (1); voice 99 was never started (0), and
			// voice 97 kept only the 1000 bytes it got before stop.
			assertEquals(1, table().get(0).getDownloadState());
			assertEquals(0, table().get(1).getDownloadState());
			assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.btn_start).getVisibility());
			assertEquals(1000, new File(Environment.getExternalStorageDirectory(), "radioapp/download/slow97.mp3").length());
		} finally {
			// stop(0) closes the server without waiting for open exchanges, and it runs even when
			// an assertion has failed.
			slow.stop(0);
		}
	}

	@Test
	public void deleteRemovesTheRowFromTheListAndTheTable() {
		queue(1);
		deleteFirstRow(openTab());
	}
}
