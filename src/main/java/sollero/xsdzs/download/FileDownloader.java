/*
 * Downloads one URL into a file named after its last path segment; a URL ending in "a/b.mp3" is
 * saved as "b.mp3". The constructor makes a separate GET only to learn the size, and fails unless
 * the reply is 200 with a positive length. download opens a new connection, streams the body in 1
 * KB chunks and reports the running byte count. exit can be called from another thread to end the
 * loop.
 */
package sollero.xsdzs.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器：构造时取得文件大小，download 把文件以URL末尾的名字存入保存目录，
 * 边下边通过监听器报告已下载的字节数；exit 结束正在进行的下载。
 */
public class FileDownloader {
	private String downloadUrl;
	private File saveFile;
	private int fileSize = 0;
	private volatile boolean exit = false;

	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws Exception {
		this.downloadUrl = downloadUrl;
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("server response " + conn.getResponseCode());
			}
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		// 大小未知或为0时无法显示进度
		if (fileSize <= 0) {
			throw new RuntimeException("unknown file size");
		}
		String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
		this.saveFile = new File(fileSaveDir, fileName);
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 下载文件，每读到一段数据就报告已下载的字节数
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		InputStream in = conn.getInputStream();
		// The file is opened without append, so each call rewrites it from the start.
		FileOutputStream out = new FileOutputStream(saveFile);
		try {
			byte[] buf = new byte[1024];
			int downloadSize = 0;
			int len;
			while ((len = in.read(buf)) != -1) {
				// 停止后丢弃刚读到的数据
				if (exit) {
					break;
				}
				out.write(buf, 0, len);
				downloadSize += len;
				if (listener != null) {
					listener.onDownloadSize(downloadSize);
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * 停止下载
	 */
	public void exit() {
		exit = true;
	}
}
