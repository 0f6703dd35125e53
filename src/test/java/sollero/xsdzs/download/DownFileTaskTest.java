package sollero.xsdzs.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownFileTaskTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DownFileTask task(String name) {
		// The folder path and file name decide where the download is saved.
		return new DownFileTask(RuntimeEnvironment.getApplication(), folder.getRoot().getPath(), name);
	}

	@Test
	public void downloadsToPathAndFileNameAndMarksTheVoiceDone() throws Exception {
		byte[] body = new byte[3000];
		for (int i = 0; i < body.length; i++) {
			// The cast wraps every 256 bytes, so a byte left out, repeated or moved changes the
			// comparison.
			body[i] = (byte) i;
		}
		File source = folder.newFile("source.mp3");
		Files.write(source.toPath(), body);
		DownFileTask task = task("saved.mp3");
		// The lifecycle methods are called directly on the test thread, so no AsyncTask ever runs.
		String result = task.doInBackground(source.toURI().toString());
		task.onPostExecute(result);
		assertEquals("下载完成", result);
		assertEquals(1, task.downloadFile.getDownloadState());
		assertEquals(3000, task.downloadFile.getDownloadSize());
		assertArrayEquals(body, Files.readAllBytes(new File(folder.getRoot(), "saved.mp3").toPath()));
	}

	@Test
	public void emptyUrlAndEmptyBodyTakeTheirOwnBranches() throws Exception {
		// An empty URL still reports "下载完成" but writes nothing.
		assertEquals("下载完成", task("none.mp3").doInBackground(""));
		assertFalse(new File(folder.getRoot(), "none.mp3").exists());

		DownFileTask empty = task("empty.mp3");
		// A file with zero bytes takes the empty branch: the task reports "文件为空", leaves the state
		// at 0 and saves nothing.
		String result = empty.doInBackground(folder.newFile("empty").toURI().toString());
		empty.onPostExecute(result);
		assertEquals("文件为空", result);
		assertEquals(0, empty.downloadFile.getDownloadState());
		assertFalse(new File(folder.getRoot(), "empty.mp3").exists());
	}
}
