/*
 * Sends a list of text fields and bitmaps to a URL as one multipart/form-data POST on a background
 * thread, then reports success or failure to a listener. upload wraps post in the project's
 * AsyncTask: onPreUpload runs before the work is queued, and post writes each part between
 * boundary lines. Success requires both HTTP 200 and a parsed CRMBaseEntity whose status is
 * Boolean.TRUE. Any exception thrown in post counts as failure.
 */
package com.zalmeto.crm.comm.manager;

import android.graphics.Bitmap;

import com.zalmeto.crm.comm.http.GalHttpRequest;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.AsyncTask;
import com.zalmeto.crm.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 上传管理类: 以 multipart/form-data 方式 POST 文本和 JPEG 图片
 */
public class UploadManager {

    private static final String TAG = UploadManager.class.getSimpleName();

    private static final String LINE_END = "\r\n";

    private static final String TWO_HYPHENS = "--";

    /**
     * 异步上传. onPreUpload 在调用线程回调, 结果在主线程回调
     */
    public static void upload(final UploadListener listener, final String url, final List<PostParam> params) {
        // Tag 0; the task object is not returned, so callers cannot cancel it.
        new AsyncTask<Void, Void, Boolean>(0) {

            @Override
            protected void onPreExecute() {
                // Runs synchronously inside execute, on whatever thread called upload.
                listener.onPreUpload();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    return post(url, params);
                } catch (Exception e) {
                    Logger.i(TAG, "upload failed: " + e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Never null here, because doInBackground always returns true or false and this
                // task is never cancelled.
                if (result) {
                    listener.onUploadSuccessed();
                } else {
                    listener.onUploadFailed();
                }
            }
        }.execute();
    }

    private static boolean post(String url, List<PostParam> params) throws IOException {
        // Boundary text based on the current time. Each part starts with "--" plus this value, and
        // the body ends with the same value followed by "--".
        String boundary = "----CRMFormBoundary" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (PostParam param : params) {
                // Opening delimiter for this part. The CRLF written after each part's content
                // makes the next delimiter start on its own line.
                out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
                if (param.mIsImage) {
                    // The field name doubles as the file name with ".jpg" appended; e.g. the name
                    // "photo" gives filename "photo.jpg".
                    out.writeBytes("Content-Disposition: form-data; name=\"" + param.mName + "\"; filename=\""
                            + param.mName + ".jpg\"" + LINE_END);
                    out.writeBytes("Content-Type: image/jpeg" + LINE_END);
                    out.writeBytes(LINE_END);
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    // Compressed in memory at quality 100 before writing, so the whole JPEG is
                    // held as a byte array.
                    param.mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
                    out.write(jpeg.toByteArray());
                } else {
                    // writeBytes keeps only the low byte of each char, so field names must be
                    // ASCII; the value itself is written as UTF-8 bytes.
                    out.writeBytes("Content-Disposition: form-data; name=\"" + param.mName + "\"" + LINE_END);
                    out.writeBytes(LINE_END);
                    // A null value sends a part with an empty body.
                    if (param.mValue != null) {
                        out.write(param.mValue.getBytes("UTF-8"));
                    }
                }
                out.writeBytes(LINE_END);
            }
            // The closing delimiter with a trailing "--" ends the multipart body.
            out.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            out.flush();
            out.close();

            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.i(TAG, "upload response code " + code);
                return false;
            }
            String body = GalHttpRequest.readString(connection.getInputStream());
            Logger.i(TAG, "result = " + body);
            CRMBaseEntity entity = CRMJsonParser.getInstance().parserJsonFromData(body, CRMBaseEntity.class);
            // A missing or false status counts as failure even when the response was HTTP 200.
            return entity != null && Boolean.TRUE.equals(entity.status);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 上传参数: 文本或图片
     */
    public static class PostParam {
        private final String mName;
        private final String mValue;
        private final Bitmap mBitmap;
        private final boolean mIsImage;

        public PostParam(String name, String value) {
            mName = name;
            mValue = value;
            mBitmap = null;
            mIsImage = false;
        }

        public PostParam(String name, Bitmap bitmap) {
            mName = name;
            mValue = null;
            mBitmap = bitmap;
            mIsImage = true;
        }
    }

    /**
     * 上传回调, 均在主线程
     */
    public interface UploadListener {
        void onPreUpload();

        void onUploadSuccessed();

        void onUploadFailed();
    }
}
