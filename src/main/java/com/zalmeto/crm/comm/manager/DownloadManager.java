/*
 * Starts a background GalDownLoadTask with the application context and reduces its callbacks to
 * the two in DownloadListener: finished, with the file name taken from the params, or failed.
 * Progress and cancel produce no callback, and a null listener is allowed.
 */
package com.zalmeto.crm.comm.manager;

import android.content.Context;

import com.zalmeto.crm.comm.http.GalDownLoadTask;
import com.zalmeto.crm.comm.http.GalDownloadParams;
import com.zalmeto.crm.tools.CommUtils;

import java.io.File;

/**
 * 下载处理管理类
 *
 */
public class DownloadManager {

    public static void downloadFile(final DownloadListener listener, String url, File filePath) {
        GalDownloadParams downloadParams = new GalDownloadParams(url, filePath.getAbsolutePath(), CommUtils.getAppContext());
        GalDownLoadTask downloaTask = new GalDownLoadTask(CommUtils.getAppContext(), new GalDownLoadTask.GalDownLoadTaskListener() {

            @Override
            public boolean onLoadFileExisting(Context context, GalDownloadParams params) {
                // Always returns false; what the task does with that answer is decided inside
                // GalDownLoadTask.
                return false;
            }

            @Override
            public void onLoadProgress(Context context, GalDownloadParams downloadParams, int size, long fileSize, int rate) {
            }

            @Override
            public void onLoadFinish(Context context, GalDownloadParams downloadParams) {
                // A null listener is allowed; completion is then silent.
                if (listener != null) {
                    listener.onDownLoadFinished(downloadParams.getFileName());
                }
            }

            @Override
            public void onLoadFailed(Context context, GalDownloadParams downloadParams, int errCode) {
                if (listener != null) {
                    listener.onDownLoadFailed();
                }
            }

            @Override
            public void onLoadCancel(Context context, GalDownloadParams params) {
            }
        });

        downloaTask.execute(downloadParams);
    }
    
    /**
     * 下载回调接口
     */
    public interface DownloadListener {
        void onDownLoadFinished(String fileNameString);  // 下载完毕
        void onDownLoadFailed();
    }
}
