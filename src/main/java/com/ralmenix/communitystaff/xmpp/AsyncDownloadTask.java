/*
 * Downloads one voice or image file into the FileCache in the background, then hands the related
 * chat Message to a listener. Each constructor fixes url, file and msg from a type code;
 * doInBackground reuses an existing file or copies the HTTP response into it, and onPostExecute
 * calls the listener on the main thread.
 */
package com.ralmenix.communitystaff.xmpp;

import android.os.AsyncTask;
import android.util.Log;

import com.ralmenix.communitystaff.model.bean.taskcenter.FileListUnit;
import com.ralmenix.communitystaff.util.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.packet.Message;

public class AsyncDownloadTask extends AsyncTask<String, Void, Message> {
	private OnDownloadFinishListener onDownloadFinishListener;
	public static final String TAG = "AsyncDownloadTask";
	private String url;
	private File file;
	private Message msg;

	public AsyncDownloadTask(Message msg) {
		super();
		this.msg = msg;
		// chat messages: subject 1 = voice, 2 = image
		int type = Integer.parseInt(this.msg.getSubject());
		if (type == 1) {
			url = this.msg.getBody();
			// Cuts the body at the first ';', so "x/y/a.amr;5" gives url "x/y/a.amr" and file name
			// "a.amr".
			if (url.indexOf(";") != -1) {
				url = url.substring(0, url.indexOf(";"));
			}
			file = FileCache.getInstance().GenerateVoiceFile(getFileName());
		} else if (type == 2) {
			url = this.msg.getBody().split(";")[0];
			file = FileCache.getInstance().GenerateImageFile(getFileName());
		}

	}

	public AsyncDownloadTask(FileListUnit fileListUnit) {
		Log.v(TAG, "FileListUnit \nType=" + fileListUnit.getType()
				+ "\nURL =" + fileListUnit.getFileUrl());
		// Wraps the file entry in a Message so both sources follow the same path to the listener.
		Message message = new Message();
		message.setBody(fileListUnit.getFileUrl());
		message.setSubject(String.valueOf(fileListUnit.getType()));
		msg = message;
		// task center files: type 2 goes to the voice cache, type 1 to the image cache
		int type = Integer.parseInt(msg.getSubject());
		if (2 == type) {
			url = msg.getBody();
			file = FileCache.getInstance().GenerateVoiceFile(getFileName());
		} else if (1 == type) {
			url = msg.getBody().split(";")[0];
			file = FileCache.getInstance().GenerateImageFile(getFileName());
		}
	}

	@Override
	protected Message doInBackground(String... path) {
		if (url != null) {
			try {

				// An existing file counts as already downloaded; a failed copy deletes its file
				// below, so a later run tries again.
				if (file.exists()) {
					return msg;
				}
				URL curl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) curl
						.openConnection();
				Log.d(TAG, "文件大小：" + conn.getContentLength());
				InputStream input = null;
				OutputStream output;
				try {
					input = conn.getInputStream();
					output = new FileOutputStream(file);
				} catch (Exception e) {
					if (input != null) {
						input.close();
					}
					conn.disconnect();
					throw e;
				}
				try {
					byte[] buffer = new byte[4 * 1024];
					// Reads in 4 KB blocks; a 10,000-byte stream read in full blocks gives 4096,
					// 4096, 1808 and then -1, logging 1808 and -1.
					int len = input.read(buffer);
					while (len != -1) {
						output.write(buffer, 0, len);
						len = input.read(buffer);
						if (len != buffer.length) {
							Log.d(TAG, "读取文件快大小：" + String.valueOf(len));
						}
					}
					output.flush();
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				} finally {
					try {
						output.close();
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returned even after a failure, so listeners check getFile() to see whether the file
		// arrived.
		return msg;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Message result) {
		Log.d("文件下载结束", String.valueOf(url));
		if (onDownloadFinishListener != null) {
			onDownloadFinishListener.onFinish(this, result);
		}
		super.onPostExecute(result);
	}

	/**
	 * Everything after the last '/', or the whole url when it has none, because lastIndexOf
	 * returns -1 and -1 + 1 is 0.
	 */
	private String getFileName() {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public interface OnDownloadFinishListener {
		void onFinish(AsyncDownloadTask downloadTask, Message result);
	}

	public OnDownloadFinishListener getOnDownloadFinishListener() {
		return onDownloadFinishListener;
	}

	public void setOnDownloadFinishListener(
			OnDownloadFinishListener onDownloadFinishListener) {
		this.onDownloadFinishListener = onDownloadFinishListener;
	}

	public File getFile() {
		return file;
	}
}
