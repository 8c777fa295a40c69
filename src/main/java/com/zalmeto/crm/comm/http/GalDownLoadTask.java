/*
 * Downloads one or more URLs to local files on a worker thread and reports per-file progress and a
 * per-file result code to a listener. doInBackground stores the params array in mParams and calls
 * download for each index. Progress arrays and the result array carry that index, so the
 * main-thread callbacks can map back to mParams. A result of 0 leads to onLoadFinish, and any
 * other value (an HTTP status or -1) leads to onLoadFailed. If the task is cancelled, the base
 * class calls onCancelled instead, and every params entry gets onLoadCancel.
 */
package com.zalmeto.crm.comm.http;

import android.content.Context;

import com.zalmeto.crm.tools.AsyncTask;
import com.zalmeto.crm.tools.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载任务: 在后台线程下载到 GalDownloadParams.getFileName(), 进度和结果在主线程回调
 * (onLoadFileExisting 在后台线程回调)
 */
public class GalDownLoadTask extends AsyncTask<GalDownloadParams, long[], int[]> {

    private static final String TAG = GalDownLoadTask.class.getSimpleName();

    /** 下载成功 */
    private static final int LOAD_OK = 0;

    /** 网络或文件读写错误 */
    private static final int LOAD_ERROR = -1;

    /** 已取消(结果由 onCancelled 回调) */
    private static final int LOAD_CANCELED = -2;

    private static final int CONNECT_TIMEOUT = 15000;

    private static final int READ_TIMEOUT = 30000;

    private final Context mContext;

    private final GalDownLoadTaskListener mListener;

    /**
     * Written on the worker thread in doInBackground and read by the main-thread callbacks;
     * volatile so those reads see the array. It is null until doInBackground runs, which is why
     * onCancelled checks it.
     */
    private volatile GalDownloadParams[] mParams;

    public GalDownLoadTask(Context context, GalDownLoadTaskListener listener) {
        // Tag 0; the base class only stores it for getTaskTag.
        super(0);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected int[] doInBackground(GalDownloadParams... params) {
        mParams = params;
        int[] results = new int[params.length];
        for (int i = 0; i < params.length; i++) {
            // Once the task is cancelled, the remaining entries are marked LOAD_CANCELED without
            // being attempted. The array keeps the same length as params, so indexes line up in
            // onPostExecute.
            results[i] = isCancelled() ? LOAD_CANCELED : download(i, params[i]);
        }
        return results;
    }

    private int download(int index, GalDownloadParams params) {
        File file = new File(params.getFileName());
        // An existing file is reused only when the listener returns true; otherwise it is
        // downloaded again, and FileOutputStream truncates it.
        if (file.exists() && mListener.onLoadFileExisting(mContext, params)) {
            return LOAD_OK;
        }
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the directory is still missing, the
        // FileOutputStream constructor throws and the IOException path returns LOAD_ERROR.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // Stays false on every early return and on any exception, so the finally block deletes the
        // partially written file.
        boolean complete = false;
        try {
            connection = (HttpURLConnection) new URL(params.getUrl()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int code = connection.getResponseCode();
            // The raw HTTP status becomes the result, e.g. 404, and onPostExecute passes it to
            // onLoadFailed as the code.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.i(TAG, "download response code " + code + " " + params.getUrl());
                return code;
            }
            // This is -1 when the server sends no length; total is then not positive and no
            // progress is published for this file.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(file);

            long start = System.currentTimeMillis();
            long loaded = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Checked once per buffer, so a cancel stops the loop within one 8 KB read; the
                // partial file is then deleted in finally.
                if (isCancelled()) {
                    return LOAD_CANCELED;
                }
                out.write(buffer, 0, len);
                loaded += len;
                if (total > 0) {
                    // Example: 4096 bytes loaded of a 10000-byte total gives 40. Progress is
                    // published only when this integer changes, so a file produces at most 101
                    // updates.
                    int percent = (int) (loaded * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // Clamped to at least 1 ms to avoid dividing by zero on the first chunk.
                        // Example: 512000 bytes after 2000 ms gives 512000*1000/2000/1024 = 250
                        // KB/s.
                        long elapsed = Math.max(1, System.currentTimeMillis() - start);
                        long kbPerSec = loaded * 1000 / elapsed / 1024;
                        // The element order is index, percent, total, speed; onProgressUpdate
                        // unpacks the values in the same order.
                        publishProgress(new long[] { index, percent, total, kbPerSec });
                    }
                }
            }
            out.flush();
            complete = true;
            return LOAD_OK;
        } catch (IOException e) {
            Logger.i(TAG, "download failed: " + e);
            return LOAD_ERROR;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            // Deletes the partial file after the streams and connection are closed, whenever the
            // loop did not reach the end.
            if (!complete && file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(long[]... values) {
        for (long[] value : values) {
            // value[0] is the params index from download; mParams is already set, because progress
            // is only published from inside doInBackground.
            mListener.onLoadProgress(mContext, mParams[(int) value[0]], (int) value[1], value[2], (int) value[3]);
        }
    }

    @Override
    protected void onPostExecute(int[] results) {
        for (int i = 0; i < results.length; i++) {
            // Non-zero results include HTTP statuses and LOAD_ERROR. LOAD_CANCELED never arrives
            // here, because it appears only after mCancelled is set, and the base class then calls
            // onCancelled instead.
            if (results[i] == LOAD_OK) {
                mListener.onLoadFinish(mContext, mParams[i]);
            } else {
                mListener.onLoadFailed(mContext, mParams[i], results[i]);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Null when the cancel came before doInBackground started; no listener call is made in
        // that case.
        if (mParams != null) {
            for (GalDownloadParams params : mParams) {
                mListener.onLoadCancel(mContext, params);
            }
        }
    }

    /**
     * Close failures are ignored so that cleanup of the other stream, the connection and the
     * partial file still runs.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 下载回调
     */
    public interface GalDownLoadTaskListener {
        /**
         * 目标文件已存在时在后台线程回调, 返回 true 表示直接使用已有文件
         */
        boolean onLoadFileExisting(Context context, GalDownloadParams params);

        /**
         * percent runs from 0 to 100, total is the Content-Length in bytes, and kbPerSec is the
         * average speed since this file started.
         */
        void onLoadProgress(Context context, GalDownloadParams params, int percent, long total, int kbPerSec);

        void onLoadFinish(Context context, GalDownloadParams params);

        /**
         * code is an HTTP status other than 200, or -1 for a network or file error.
         */
        void onLoadFailed(Context context, GalDownloadParams params, int code);

        void onLoadCancel(Context context, GalDownloadParams params);
    }
}
