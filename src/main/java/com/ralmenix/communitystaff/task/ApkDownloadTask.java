/*
 * Downloads a file over HTTP in the background, stores it in a cache directory and, on success,
 * opens the system package installer on it. onPreExecute announces the start, doInBackground
 * returns one of the status constants, onProgressUpdate forwards changed percentages, and
 * onPostExecute routes the status to the listener. The fields filename and filePath are set on the
 * worker thread in doInBackground and read later on the main thread by onProgressUpdate,
 * onPostExecute and installApk. The body is written to a ".temp" file and only renamed to its
 * final name after the whole stream has been read.
 */
package com.ralmenix.communitystaff.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.ralmenix.communitystaff.util.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class ApkDownloadTask extends AsyncTask<String, String, Integer> {
	private FileDownLoadListening listener;

	private static final String TAG = ApkDownloadTask.class.getSimpleName();
	private String downLoadUrl;// 下载链接地址
	/**
	 * Last percentage sent to the listener, so repeated values are dropped; starting at 0 means an
	 * initial 0% is never forwarded.
	 */
	private int progress = 0;
	private Context mContext;
	private String filePath;
	private String sessionid;
	private String filename;

	/**
	 * Success is 0, the HTTP-derived failures reuse their response codes, and 1 and 2 are local
	 * errors; onPostExecute treats every value other than 0 as failure.
	 */
	public static final int DOWN_SUCCEED = 0;
	public static final int DOWN_ERROR_400 = 400;// 服务器无法识别的请求
	public static final int DOWN_ERROR_404 = 404;// 服务器找不到请求的网页
	public static final int DOWN_ERROR_500 = 500;// 服务器遇到错误，无法完成请求
	public static final int DOWN_ERROR_NOSDCARD = 1;// 没有内存卡
	public static final int DOWN_ERROR = 2;

	/**
	 * 下载文件监听
	 */
	public interface FileDownLoadListening {
		void onDownLoadStart();

		void onDownloading(String fileName, int progress);

		void onDownloadFail(String fileName, int status);

		void onDownloadSucceed(String fileName, int status);
	}

	public ApkDownloadTask(Context context, String downLoadUrl, FileDownLoadListening listener){
		this.mContext = context;
		this.downLoadUrl = downLoadUrl;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		Log.e(TAG, "onPreExecute: " );
		listener.onDownLoadStart();
	}

	@Override
	protected Integer doInBackground(String... params) {
		Log.e(TAG, "doInBackground: " );
		int resultStatus = DOWN_SUCCEED;

		String path = null;
		String sdcardstate = Environment.getExternalStorageState();
		// A directory is chosen only when external storage is mounted, so without it the task ends
		// with DOWN_ERROR_NOSDCARD before any network access.
		if (sdcardstate.equals(Environment.MEDIA_MOUNTED)) {
			File file = FileCache.getInstance().getCachaDir("Update");
			if (!file.exists()) {
				file.mkdirs();
			}
			path = file.getAbsolutePath();
		}
		if (path == null) {// 手机没有内存卡的情况
			return DOWN_ERROR_NOSDCARD;
		}

		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection httpConn = null;
		try {
			if (downLoadUrl == null) {
				resultStatus = DOWN_ERROR;
				return resultStatus;
			}
			Log.e(TAG, "url:" + downLoadUrl);
			long total = 0;
			URL url = new URL(downLoadUrl);
			httpConn = (HttpURLConnection) url
					.openConnection();
			HttpURLConnection.setFollowRedirects(false);
			httpConn.setRequestProperty("Accept-Charset", "utf-8");
			httpConn.setRequestProperty("User-Agent", "systempatch");
			httpConn.setConnectTimeout(30000);// 设置超时间为30秒
			httpConn.setReadTimeout(30000);

			httpConn.setInstanceFollowRedirects(false);
			byte[] buf = new byte[1024];
			httpConn.connect();

			// Only 200 continues to the body; the early returns still pass through the finally
			// block, which disconnects.
			switch (httpConn.getResponseCode()) {
				case 200:
					break;
				case 400:
					return DOWN_ERROR_400;
				case 404:
					return DOWN_ERROR_404;
				case 500:
					return DOWN_ERROR_500;
				default:
					httpConn.disconnect();
					return DOWN_ERROR;
			}
			URL absUrl = httpConn.getURL();
			Log.d(TAG, "absUrl:" + absUrl);
			String disposition = httpConn.getHeaderField("Content-Disposition");
			// Example: for the header attachment; filename="app.apk"; size=1, the text after
			// "filename=" is "app.apk"; size=1, the split keeps "app.apk" and the quote removal
			// leaves app.apk.
			int nameIndex = disposition == null ? -1 : disposition.toLowerCase(Locale.US).indexOf("filename=");
			filename = nameIndex < 0 ? null : disposition.substring(nameIndex + 9).split(";")[0].replace("\"", "").trim();
			// 判断http 头中是否取到了文件名。
			if (filename == null || filename.length() < 1) {
				filename = absUrl.getFile();
			}
			// Keeps the text after the last slash; with no slash, lastIndexOf gives -1 and the
			// whole string is kept.
			filename = filename
					.substring(filename.lastIndexOf("/") + 1);
			Log.d(TAG, "filename:" + filename);
			filePath = path + File.separator + filename;
			String tmpStr = filePath + ".temp";
			File downFile = new File(filePath);
			File tmpFile = new File(tmpStr);
			try {
				// Old copies are removed before writing; a failed delete is only logged.
				if (downFile.exists()) {
					downFile.delete();
				}
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			is = httpConn.getInputStream();

			// This is -1 when the server sends no length, and then no progress is published at
			// all.
			int lenghtOfFile = httpConn.getContentLength();
			fos = new FileOutputStream(tmpFile);

			String cookieval = httpConn.getHeaderField("set-cookie");
			if (cookieval != null) {
				int end = cookieval.indexOf(";");
				// Keeps the cookie up to its first ';', e.g. JSESSIONID=abc; Path=/ becomes
				// JSESSIONID=abc.
				sessionid = end < 0 ? cookieval : cookieval.substring(0, end);
			}

			for (int size; (size = is.read(buf)) != -1;) {
				total += size;
				if (lenghtOfFile > 0) {
					// The percentage is computed in long arithmetic, e.g. 512000 of 1024000 bytes
					// gives 50; it is sent as a string because the progress type is String.
					publishProgress((int) (total * 100 / lenghtOfFile) + "");
				}
				fos.write(buf, 0, size);
			}
			tmpFile.renameTo(downFile);
			httpConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			resultStatus = DOWN_ERROR;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return resultStatus;
	}

	@Override
	protected void onProgressUpdate(String... progresses) {

		// Many 1 KB reads map to the same percentage, so only a changed value reaches
		// onDownloading.
		if (progress != Integer.parseInt(progresses[0])) {
			progress = Integer.parseInt(progresses[0]);
			// 下载进度改变
			listener.onDownloading(filename, progress);
		}
	}

	@Override
	protected void onPostExecute(Integer downstatus) {
		Log.e(TAG, "onPostExecute: " );
		// A null status is reported as DOWN_ERROR.
		if(downstatus != null){
			switch (downstatus) {
				case DOWN_SUCCEED:
					listener.onDownloadSucceed(filename, DOWN_SUCCEED);//通知下载结果
					this.downComplete(mContext);//下载完成,弹出安装提示
					break;
				default:
					listener.onDownloadFail(filename, downstatus);//通知下载结果
					break;
			}
		}else{
			// 下载失败
			listener.onDownloadFail(filename, DOWN_ERROR);
		}



	}
	/**
	 * 跳转到系统安装界面
	 */
	private void downComplete(final Context context) {
		// A Handler built without arguments uses the current thread's looper; onPostExecute runs
		// on the main thread, so the install starts there after the current message.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				installApk(context);
			}
		});

	}
	/**
	 * 下载完成,安装apk
	 *
	 */
	private void installApk(Context context) {
		//检测到文件下载完毕后，自动安装
		File apkfile=new File(filePath);
		// Uses the filePath set in doInBackground; if the file is absent, nothing is launched.
		if (apkfile.exists()) {
			Intent intent = new Intent("android.intent.action.VIEW");
			// This flag lets startActivity work when the given context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

}
