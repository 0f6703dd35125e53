/*
 * Downloads one URL on a background thread into path/fileName, in reads of up to 1 KB.
 * doInBackground takes the URL from its first argument, connects, and stops if the content length
 * is not positive. It then copies bytes and records the running total on downloadFile. It returns
 * a status string instead of throwing. onPostExecute sets downloadFile's state to 1 only when that
 * string is the completion text.
 */
package sollero.xsdzs.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import sollero.xsdzs.model.VoiceModel;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownFileTask extends AsyncTask<String, Integer, String> {
	String fileName = "";
	String url = "";
	String path = "";
	int fileSize;
	Context context;
	Handler handler;
	ProgressDialog pdialog;
	/**
	 * This flag is checked before each write and set true in the constructor. Once it is false,
	 * the loop returns the pause text and leaves a partial file behind.
	 */
	boolean isDown;
	Message msg;
	VoiceModel downloadFile;
	
	public DownFileTask(Context context, String path, String fileName) {
		this.context = context;
		this.path = path;
		this.fileName = fileName;		
		isDown = true;
		this.downloadFile = new VoiceModel();
	}

	@Override
	protected void onPreExecute(){
		Log.i("==fileSize==","调用了onPreExecute");
	}

	@Override
	protected void onPostExecute(String result){
		Log.i("==fileSize==","调用了onPostExecute");
		// This compares with the exact string doInBackground returns, so both texts must change
		// together. The empty-URL case also counts as complete here.
		if (result.equals("下载完成")) {
			Log.i("==fileSize==","现在完成");
			downloadFile.setDownloadState(1);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress){
		Log.i("==fileSize==","调用了onProgressUpdate");
	}

	@Override
	protected void onCancelled(){
		Log.i("==fileSize==","调用了取消操作");
		super.onCancelled();
	}
	
	@Override 
	protected String doInBackground(String... params) {
		Log.i("params", new Integer(params.length).toString());
		url = params[0];		
		Log.i("params", url);
		Log.i("==fileSize==", "调用了doInBackground");
		Message msg = new Message();
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		// catch异常
		try {			  
			// An empty URL is treated as already downloaded, and no file is created.
			if ("".equals(url)) {
				return "下载完成";
			}
			
			URL myuUrl = new URL(url);
			URLConnection connection = myuUrl.openConnection();
			connection.connect();
			inputStream = connection.getInputStream();
			fileSize = connection.getContentLength();
			
			// getContentLength gives -1 when the server sends no length, so that case also ends
			// here without writing a file.
			if(fileSize<=0){
				return "文件为空";
			}
			// State 0 marks a download in progress. onPostExecute replaces it with 1 on success.
			downloadFile.setDownloadState(0);
            outputStream = new FileOutputStream(path + "/" + fileName);    			

			byte[] buf = new byte[ 1024];
			int temp = 0;
			while (true) {
				int len = inputStream.read(buf);

				if (len != -1) {
					if(isDown==false){
						return "暂停下载";
					}
					
					// Only len bytes are written, because a read can fill just part of the buffer.
					// If reads return 1024, 1024 and 452 bytes, the totals passed to
					// setDownloadSize are 1024, 2048 and 2500.
					outputStream.write(buf, 0, len);																		
					
					//临时变量 累加缓冲区读出的数据 每次读1K
					temp += len;					
					//每读一次设置一次已下载大小
					downloadFile.setDownloadSize(temp);
				} else {
					break;
				}
			}
			
			return "下载完成";
		} catch (Exception e) {
			// Any failure, such as a malformed URL or an I/O error, becomes this status instead of
			// propagating.
			return "出错了";
		} finally {
			// This block runs on every return path, closing whichever streams were opened and
			// ignoring errors from close.
			if (inputStream != null || outputStream != null) {
				try {
					if (outputStream != null) outputStream.close();
					if (inputStream != null) inputStream.close();
				} catch (Exception e) {
				}				
			}
		}
	}
	
	
}
