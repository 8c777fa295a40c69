/*
 * Displays server images through the Universal Image Loader singleton, first turning a path into a
 * full URL with StringUtils.generateImageUrl. It also decodes local images from content URIs at
 * reduced size. The decoder opens the URI twice: once to read only the dimensions, then again to
 * decode with the sample size that UiTools.calculateInSampleSize picks.
 */
package com.zalmeto.crm.comm.manager;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.ui.tools.UiTools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片管理类: 通过 img/show 加载服务端图片, 解码本地图片
 */
public class BitmapManager {

    public static void loadImage(ImageView imageView, String path) {
        // Only forwards the built URL; the loader singleton must already be configured.
        ImageLoader.getInstance().displayImage(StringUtils.generateImageUrl(path), imageView);
    }

    public static void loadImage(ImageView imageView, String path, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(StringUtils.generateImageUrl(path), imageView, options);
    }

    public static void loadImage(ImageView imageView, String path, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(StringUtils.generateImageUrl(path), imageView, listener);
    }

    /**
     * 按目标宽高采样解码 uri 指向的图片: 第一遍只读尺寸, 第二遍按 inSampleSize 解码
     */
    public static Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight)
            throws FileNotFoundException {
        // Uses the application context, so no Activity is held.
        ContentResolver resolver = CommUtils.getAppContext().getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // openInputStream throws FileNotFoundException when the URI cannot be opened, and that
        // exception reaches the caller.
        InputStream in = resolver.openInputStream(uri);
        try {
            // With inJustDecodeBounds set, this fills outWidth and outHeight and returns no
            // bitmap.
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }

        options.inSampleSize = UiTools.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        in = resolver.openInputStream(uri);
        try {
            // Returns null if the data cannot be decoded as an image.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
