/*
 * Flows text around an optional image: the upper TextView sits beside the image at a fixed height,
 * and whatever does not fit continues in the lower TextView. setContent sets the image and the
 * upper view's size, then setText stores the full text and requests layout. After that layout
 * pass, onLayout measures how many lines the upper view can hold, cuts the text at the last
 * visible line and moves the rest to the lower view. mNeedRequestLayout links the two steps so the
 * split happens once per setText.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.tools.CommUtils;

public class TextSurroundedImageView extends FrameLayout {
    private TextView mTopTextView;
    private TextView mBottomTextView;
    private ImageView mImageView;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private Handler mHandler;
    /**
     * Set by setText and cleared by onLayout, so the split runs once per new text even though
     * later layout passes keep calling onLayout.
     */
    private boolean mNeedRequestLayout;
    /**
     * The full text is kept so the split can cut it, since the upper view's text is replaced by
     * only its first part.
     */
    private String mTextContent;

    public TextSurroundedImageView(Context context) {
        super(context);
        init(context);
    }

    public TextSurroundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextSurroundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mHandler = new Handler();
        mInflater = getLayoutInflater(context);
        View view = mInflater.inflate(R.layout.view_text_surround_image, null, false);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mImageView = (ImageView) findViewById(R.id.iv);
        mTopTextView = (TextView) findViewById(R.id.top_tv);
        mBottomTextView = (TextView) findViewById(R.id.bottom_tv);
    }

    private void setImage(String url) {
        BitmapManager.loadImage(mImageView, url);
    }

    public void setContent(String text, String url) {
        if (!TextUtils.isEmpty(url)) {
            mImageView.setVisibility(View.VISIBLE);
            // The upper text gets a 130 dp height either way; the 10 dp left margin is only added
            // when the image is shown beside it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, ScreenAdjustManager.getInstance(
                            CommUtils.getAppContext()).dip2px(130));
            params.setMargins(ScreenAdjustManager.getInstance(CommUtils.getAppContext()).dip2px(10),
                    0, 0, 0);
            mTopTextView.setLayoutParams(params);
            setImage(url);
        } else {
            mImageView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, ScreenAdjustManager.getInstance(
                            CommUtils.getAppContext()).dip2px(130));
            mTopTextView.setLayoutParams(params);
        }
        setText(text);
    }

    private void setText(String content) {
        mTopTextView.setText("");
        mBottomTextView.setText("");
        // INVISIBLE rather than GONE keeps the upper view in the layout, so it is measured with
        // the full text while the unsplit text stays hidden until onLayout.
        mTopTextView.setVisibility(View.INVISIBLE);
        mBottomTextView.setVisibility(View.GONE);
        mTextContent = content;
        mTopTextView.setText(mTextContent);
        mNeedRequestLayout = true;
        requestLayout();
    }

    // 布局完成后按上方文本框能容纳的行数截断文字，剩余部分放到下方文本框
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!TextUtils.isEmpty(mTextContent) && mNeedRequestLayout) {
            mNeedRequestLayout = false;
            // Rows that fit in the upper view, by integer division. Example: 390 px tall with 45
            // px lines gives 8 rows, so line index 7 is the last that fits.
            int topTextMaxRows = mTopTextView.getHeight() / mTopTextView.getLineHeight();
            String leftText = "";
            // Splits when the text needs at least that many lines, cutting at the end of the last
            // fitting line. With exactly 8 lines the remainder is empty, and the lower view stays
            // GONE.
            if (mTopTextView.getLayout().getLineCount() > topTextMaxRows - 1) {
                int lastindex = mTopTextView.getLayout().getLineVisibleEnd(topTextMaxRows - 1);
                mTopTextView.setText(mTextContent.substring(0, lastindex));
                leftText = mTextContent.substring(lastindex, mTextContent.length());
            } else {
                mTopTextView.setText(mTextContent);
            }
            mTopTextView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(leftText)) {
                mBottomTextView.setVisibility(View.VISIBLE);
                mBottomTextView.setText(leftText);
            } else {
                mBottomTextView.setVisibility(View.GONE);
            }
            // Posted rather than called directly, so the new layout is requested after the current
            // pass and picks up the changed texts and visibilities.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            }, 0);
        }
    }

    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * Returns null for a null context.
     */
    public static LayoutInflater getLayoutInflater(Context context) {
        if (context != null) {
            return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return null;
    }
}
