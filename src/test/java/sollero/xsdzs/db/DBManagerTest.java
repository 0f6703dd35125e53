/*
 * Checks DBManager's two local tables, downloads and history, against a fresh manager opened and
 * closed around every test. The download test adds, counts, updates, reads back and deletes. The
 * history test shows that rows added to history never appear in the download table.
 */
package sollero.xsdzs.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import sollero.xsdzs.model.VoiceModel;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	private DBManager mgr;

	/**
	 * Only the id varies. The tests later expect the special title "special" and a diggs value of
	 * 4 to survive a round trip.
	 */
	private static VoiceModel voice(int id) {
		return new VoiceModel(id, 2, "title" + id, "http://x/" + id + ".mp3", "mp3", 100, 1, 2, 3, "img", "intro",
				"remarks", 4, 0, 5, "desc", "special", "user", "avatar");
	}

	@Before
	public void open() {
		mgr = new DBManager(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		mgr.closeDB();
	}

	@Test
	public void downloadTableAddsCountsUpdatesAndDeletes() {
		mgr.add(Arrays.asList(voice(1), voice(2)));
		mgr.add(voice(3));
		// getCount counts rows with that voice id: 1 for voice 2, and 0 for voice 9, which was
		// never added.
		assertEquals(Long.valueOf(1), mgr.getCount(2));
		assertEquals(Long.valueOf(0), mgr.getCount(9));

		VoiceModel done = voice(2);
		done.setDownloadState(1);
		done.downloadUrl = "/sdcard/2.mp3";
		mgr.updateDownloadState(done);
		List<VoiceModel> rows = mgr.query();
		assertEquals(3, rows.size());
		// This expects query() to return rows in the order they were added, so index 1 is voice 2.
		VoiceModel row = rows.get(1);
		assertEquals(1, row.getDownloadState());
		assertEquals("/sdcard/2.mp3", row.downloadUrl);
		assertEquals("special", row.getSpecial_title());
		assertEquals(4, row.getDiggs());
		// Voice 1 keeps the state it was added with.
		assertEquals(0, rows.get(0).getDownloadState());

		// Only voice 2's row goes, leaving voices 1 and 3.
		mgr.deleteOldVoice(done);
		assertEquals(Long.valueOf(0), mgr.getCount(2));
		assertEquals(2, mgr.query().size());
	}

	@Test
	public void historyTableIsSeparateFromDownloads() {
		mgr.addHistory(voice(5));
		assertEquals(Long.valueOf(1), mgr.getCountHistory(5));
		// The same id counted in downloads gives 0.
		assertEquals(Long.valueOf(0), mgr.getCount(5));
		List<VoiceModel> history = mgr.queryHistory();
		assertEquals(1, history.size());
		assertEquals("title5", history.get(0).getTitle());
		assertTrue(mgr.query().isEmpty());
	}
}
