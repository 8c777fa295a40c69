/*
 * Immutable holder for one download: the source URL, the full target path, and an optional title,
 * context and notification id. Only the URL and the path have getters here, and GalDownLoadTask
 * reads both.
 */
package com.zalmeto.crm.comm.http;

import android.content.Context;

/**
 * 下载参数: 下载地址, 标题, 保存路径
 */
public class GalDownloadParams {

    private final String mUrl;

    private final String mTitle;

    private final String mFileName;

    private final Context mContext;

    private final int mNotifyId;

    public GalDownloadParams(String url, String fileName, Context context) {
        // The short form leaves the title null and the notification id 0.
        this(url, null, fileName, context, 0);
    }

    public GalDownloadParams(String url, String title, String fileName, Context context, int notifyId) {
        mUrl = url;
        mTitle = title;
        mFileName = fileName;
        mContext = context;
        mNotifyId = notifyId;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 保存文件的完整路径
     */
    public String getFileName() {
        return mFileName;
    }
}
