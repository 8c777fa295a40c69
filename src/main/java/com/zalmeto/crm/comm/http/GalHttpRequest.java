/*
 * Runs a blocking HTTP request against a URL held in a GalURL and returns the response body as a
 * UTF-8 string. Callers create it with requestWithURL, optionally set post data through
 * getGalurl().setPostData, then call startSyncRequestString on a background thread. Post data
 * switches the method from GET to a form-encoded POST. Any status outside 2xx is thrown as an
 * IOException, and the connection is disconnected in every case.
 */
package com.zalmeto.crm.comm.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步 http 请求: 设置了 post 数据时以 UTF-8 表单方式 POST, 否则 GET
 */
public class GalHttpRequest {

    private static final int CONNECT_TIMEOUT = 15000;

    private static final int READ_TIMEOUT = 30000;

    private final Context mContext;

    private final GalURL mGalurl;

    private GalHttpRequest(Context context, String url) {
        mContext = context;
        mGalurl = new GalURL(url);
    }

    public static GalHttpRequest requestWithURL(Context context, String url) {
        return new GalHttpRequest(context, url);
    }

    public GalURL getGalurl() {
        return mGalurl;
    }

    /**
     * 同步执行请求(须在后台线程调用), 返回响应内容
     */
    public String startSyncRequestString() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mGalurl.mUrl).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            HashMap<String, String> postData = mGalurl.mPostData;
            // Any non-null map makes this a POST, even an empty one, which sends a zero-length
            // body.
            if (postData != null) {
                // Encoded before the connection is configured so the exact byte count is known for
                // setFixedLengthStreamingMode, which sends a Content-Length instead of chunking.
                byte[] body = buildFormBody(postData).getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            int code = connection.getResponseCode();
            // Any 2xx status passes; e.g. 204 returns the empty string produced by readString.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + mGalurl.mUrl);
            }
            return readString(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins entries as key=value separated by '&', with each part URL-encoded in UTF-8; a null
     * value yields "key=" with nothing after it. Entries follow HashMap iteration order, which is
     * not fixed. Example: {a: "x y"} becomes "a=x+y".
     */
    private static String buildFormBody(HashMap<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the stream to its end and decodes all bytes as UTF-8 at once, so multi-byte characters
     * split across reads are not broken. The stream is closed even on failure.
     */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 请求地址及 post 数据
     */
    public static class GalURL {
        private final String mUrl;
        /**
         * Stays null until setPostData is called; null means GET.
         */
        private HashMap<String, String> mPostData;

        GalURL(String url) {
            mUrl = url;
        }

        public void setPostData(HashMap<String, String> postData) {
            mPostData = postData;
        }
    }
}
