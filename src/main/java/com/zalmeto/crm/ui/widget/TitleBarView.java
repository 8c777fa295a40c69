/*
 * Provides a reusable title bar: a left image button, a centred title, a left-aligned title with
 * an icon, a right text button with a progress bar beside it, and buy and follow buttons exposed
 * through getters. init inflates the bar, fills the annotated view fields, makes the left button
 * finish the hosting Activity, hides the right button and sizes the side controls to a sixth of
 * the screen width. The setters then change text, icons, listeners and visibility, and the getters
 * hand out the views for anything the setters do not cover.
 */
package com.zalmeto.crm.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.tools.InjectTool;
import com.zalmeto.crm.ui.tools.UiTools;

/**
 * 标题布局封装实现
 * 
 */
public class TitleBarView extends FrameLayout {

    /**
     * Screen-size helper taken from the context in init and used by resizeViews.
     */
    private ScreenAdjustManager mScreenManager;

    /**
     * The annotated fields are not assigned anywhere else in this class, so they stay null until
     * InjectTool.injectViews runs in init.
     */
    @InjectView(R.id.comm_title_alignleft_tv)
    private TextView mAlignLeftTitleTv;

    @InjectView(R.id.comm_title_alignleft_iv)
    private ImageView mAlignLeftIcon;

    @InjectView(R.id.comm_titlebar_right_btn)
    private TextView mRightBtn;

    @InjectView(R.id.comm_titlebar_center_tv)
    private TextView mCenterTv;

    @InjectView(R.id.comm_titlebar_left_btn)
    private ImageButton mLeftBtn;

    @InjectView(R.id.comm_titlebar_right_pb)
    private ProgressBar mRightProgressBar;

    @InjectView(R.id.comm_titlebar_btnarea_fl)
    private View mBtnAreaV;

    @InjectView(R.id.comm_titlebar_left_divider)
    private View mLeftDivider;

    @InjectView(R.id.comm_titlebar_right_divider)
    private View mRightDivider;

    @InjectView(R.id.comm_titlebar_buy_btn)
    private TextView mBuyBtn;

    @InjectView(R.id.comm_titlebar_follow_btn)
    private TextView mFollowBtn;

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBarView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 初始化相关视图，最终得到内置头部布局
     * 
     * @param context
     */
    private void init(Context context, AttributeSet attrs) {
        mScreenManager = ScreenAdjustManager.getInstance(context);
        setBackgroundColor(Color.BLACK);

        View title = UiTools.getLayoutInflater(context).inflate(
                R.layout.view_title_bar, null, false);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Runs after addView, so the inflated title views are already children of this bar when
        // the fields are filled.
        InjectTool.injectViews(this);

        // 默认点击左边按钮关闭当前Activity
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            mLeftBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        // INVISIBLE keeps the right button's space, and the call hides the right divider as well.
        setRightBtnVisibility(View.INVISIBLE);
        resizeViews();
    }

    /**
     * 调整相关视图宽度
     */
    private void resizeViews() {
        int screenWidth = mScreenManager.getScreenWidth();

        // Each side control is a sixth of the screen width, e.g. 180 px on a 1080 px screen; the
        // progress bar also gets a 30 dp height.
        mScreenManager.resize(mLeftBtn, screenWidth * 1 / 6,
                LayoutParams.MATCH_PARENT);

        mScreenManager.resize(mRightBtn, screenWidth * 1 / 6,
                LayoutParams.MATCH_PARENT);

        mScreenManager.resize(mRightProgressBar, screenWidth * 1 / 6,
                UiTools.dip2px(getContext(), 30));
    }

    /**
     * 设置左边按钮
     * 
     * @param bitmap
     * @param onClickListener
     */
    public void setLeftBtn(Bitmap bitmap, OnClickListener onClickListener) {
        // Replaces both the icon and the listener, so the default finish action is dropped.
        mLeftBtn.setImageBitmap(bitmap);
        mLeftBtn.setOnClickListener(onClickListener);
    }

    /**
     * 设置左边按钮
     * 
     * @param drawableId
     * @param onClickListener
     */
    public void setLeftBtn(int drawableId, OnClickListener onClickListener) {
        mLeftBtn.setImageResource(drawableId);
        mLeftBtn.setOnClickListener(onClickListener);
    }

    /**
     * 设置左边按钮的点击事件
     * 
     * @param onClickListener
     */
    public void setLeftBtnClickLis(OnClickListener onClickListener) {
        mLeftBtn.setOnClickListener(onClickListener);
    }

    /**
     * 设置左边按钮可见性
     * 
     * @param visibility
     */
    public void setLeftBtnVisibility(int visibility) {
        // The left divider follows the left button's visibility.
        mLeftBtn.setVisibility(visibility);
        mLeftDivider.setVisibility(visibility);
    }

    /**
     * 右边按钮
     * 
     * @param stringId
     * @param onClickListener
     */
    public void setRightBtn(int stringId, OnClickListener onClickListener) {
        // Makes the button and its divider visible before setting the text and listener; the other
        // setRightBtn overloads leave visibility as it is.
        setRightBtnVisibility(View.VISIBLE);
        mRightBtn.setText(stringId);
        mRightBtn.setOnClickListener(onClickListener);
    }

    public void setRightBtn(int stringId) {
        mRightBtn.setText(stringId);
    }

    /**
     * 右边按钮
     * 
     * @param string
     * @param onClickListener
     */
    public void setRightBtn(String string, OnClickListener onClickListener) {
        mRightBtn.setText(string);
        mRightBtn.setOnClickListener(onClickListener);
    }

    public void setRightBtn(String string) {
        mRightBtn.setText(string);
    }

    /**
     * The right divider is shared with the progress bar, so this method and
     * setRightProgreeBarVisibility each override whatever divider state the other last set.
     */
    public void setRightBtnVisibility(int visibility) {
        mRightBtn.setVisibility(visibility);
        mRightDivider.setVisibility(visibility);
    }

    public void setRightProgreeBarVisibility(int visibility) {
        mRightProgressBar.setVisibility(visibility);
        mRightDivider.setVisibility(visibility);
    }

    public void setTitle(String string) {
        mCenterTv.setText(string);
    }

    public void setTitle(int stringId) {
        mCenterTv.setText(stringId);
    }

    public void setTitleColor(int color) {
        mCenterTv.setTextColor(color);
    }

    /**
     * TextView.setTextSize(float) takes the size in scaled pixels.
     */
    public void setTitleFontSize(float size) {
        mCenterTv.setTextSize(size);
    }

    public void setAlignLeftTitle(String title) {
        mAlignLeftTitleTv.setText(title);
    }

    public ImageView getAlignLeftIcon() {
        return mAlignLeftIcon;
    }

    public ImageButton getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    public View getBtnAreaV() {
        return mBtnAreaV;
    }

    public TextView getBuyBtn() {
        return mBuyBtn;
    }

    public TextView getFollowBtn() {
        return mFollowBtn;
    }

}
