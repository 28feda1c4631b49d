/*
 * Uploads one local file to a server as a multipart/form-data POST and reports progress and the
 * result through a single listener. uploadFile checks that the file exists on the caller's thread,
 * then starts a new thread that runs toUploadFile. toUploadFile writes the text parameters, then
 * the file part and the closing boundary, then reads the response. Every outcome, including a
 * missing file, reaches onUploadDone through sendMessage. No listener means the upload still runs
 * but reports nothing.
 */
package com.ralmenix.communitystaff.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以 multipart/form-data 把文件上传到文件服务器；每次上传在自己的线程里进行，结果经监听回调（非 UI 线程）
 */
public class UploadUtil {
    private static final String TAG = "UploadUtil";
    /**
     * Result codes handed to onUploadDone: success carries the response body as the message, the
     * not-exists code is reported before any thread starts, and the server-error code covers both
     * non-200 replies and exceptions.
     */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * Shared by every upload started on this instance; fileKey is the only value in the callbacks
     * that tells concurrent uploads apart.
     */
    private OnUploadProcessListener onUploadProcessListener;

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.onUploadProcessListener = listener;
    }

    public void uploadFile(String filePath, String fileKey, String requestURL, Map<String, String> param) {
        uploadFile(new File(filePath), fileKey, requestURL, param);
    }

    public void uploadFile(final File file, final String fileKey, final String requestURL,
                           final Map<String, String> param) {
        // Checked on the caller's thread, so a null or missing file gets its callback right away
        // and no connection is opened; a null file is reported with a null path.
        if (file == null || !file.exists()) {
            sendMessage(file == null ? null : file.getAbsolutePath(), fileKey, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
            return;
        }
        // A fresh thread per call with no pool or queue, so two calls upload in parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                toUploadFile(file, fileKey, requestURL, param);
            }
        }).start();
    }

    private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> param) {
        // A random UUID is the part delimiter; the body below relies on it not occurring inside
        // the parameter values or file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Chunked streaming lets the connection send the body as it is written instead of
            // buffering all of it to compute a Content-Length.
            conn.setChunkedStreamingMode(8192);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            StringBuilder sb = new StringBuilder();
            if (param != null) {
                // Each entry becomes a text part: "--boundary", CRLF, the Content-Disposition
                // line, a blank line, the value, CRLF; a null value is appended by StringBuilder
                // as the text "null".
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    sb.append(PREFIX).append(boundary).append(LINE_END)
                            .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
                            .append(LINE_END).append(LINE_END)
                            .append(entry.getValue()).append(LINE_END);
                }
            }
            // The file part header follows the last parameter part, using fileKey as the field
            // name and the file's last path segment as the filename.
            sb.append(PREFIX).append(boundary).append(LINE_END)
                    .append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END)
                    .append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
            dos.write(sb.toString().getBytes("UTF-8"));

            // initUpload gets the total size before any file byte is written, and onUploadProcess
            // gets a running total; for a 20000-byte file read in full 8192-byte blocks the
            // reports are 8192, 16384 and 20000.
            int fileSize = (int) file.length();
            if (onUploadProcessListener != null) {
                onUploadProcessListener.initUpload(fileKey, fileSize);
            }
            InputStream is = new FileInputStream(file);
            try {
                byte[] bytes = new byte[8192];
                int len, current = 0;
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                    current += len;
                    if (onUploadProcessListener != null) {
                        onUploadProcessListener.onUploadProcess(fileKey, current);
                    }
                }
            } finally {
                is.close();
            }
            // The leading CRLF ends the file content, and "--boundary--" marks the end of the
            // whole multipart body.
            dos.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            dos.flush();
            dos.close();

            // The status is read only after the output stream is closed, once the server has the
            // whole body.
            int res = conn.getResponseCode();
            Log.d(TAG, "response code:" + res);
            // Only exactly 200 counts as success; any other status, including other 2xx codes, is
            // reported as a server error with the code in the message.
            if (res == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = input.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                input.close();
                sendMessage(file.getAbsolutePath(), fileKey, UPLOAD_SUCCESS_CODE, bos.toString("UTF-8"));
            } else {
                sendMessage(file.getAbsolutePath(), fileKey, UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
            }
        } catch (Exception e) {
            // Any failure lands here, including a file removed after the existence check or a bad
            // URL, and is reported as a server error; a null exception message shows up as
            // "error=null".
            Log.e(TAG, "上传失败", e);
            sendMessage(file.getAbsolutePath(), fileKey, UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
        } finally {
            // Runs on every path, so the connection is released whether the upload succeeded, was
            // refused or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void sendMessage(String absolutePath, String fileKey, int responseCode, String message) {
        if (onUploadProcessListener != null) {
            onUploadProcessListener.onUploadDone(absolutePath, fileKey, responseCode, message);
        }
    }

    /**
     * Callbacks are made on the upload thread; initUpload and onUploadProcess are made only after
     * the connection has opened and the parameter parts are written.
     */
    public interface OnUploadProcessListener {
        void initUpload(String fileKey, int fileSize);

        void onUploadProcess(String fileKey, int uploadSize);

        void onUploadDone(String absolutePath, String fileKey, int responseCode, String message);
    }
}
