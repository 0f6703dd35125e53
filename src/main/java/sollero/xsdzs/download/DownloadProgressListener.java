/*
 * Declares a single callback, onDownloadSize, that receives an integer size.
 */
package sollero.xsdzs.download;

/**
 * 文件下载监听器
 */
public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
