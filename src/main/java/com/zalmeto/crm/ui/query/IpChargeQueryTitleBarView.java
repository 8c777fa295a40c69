/*
 * Provides a query title bar. It inflates its layout and injects the child views, makes the left
 * button finish the hosting activity, and hides the right button. Two centre tabs switch between a
 * by-day mode and an all mode. The current mode is kept in queryMode and starts as all. A tab tap
 * or a call to setQueryMode restyles both tabs, stores the mode and notifies the registered
 * listener. Setters let the host replace the side buttons, toggle their visibility and the
 * progress bar, and set the left-aligned title.
 */
package com.zalmeto.crm.ui.query;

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
import com.zalmeto.crm.tools.InjectTool;
import com.zalmeto.crm.ui.tools.UiTools;

public class IpChargeQueryTitleBarView extends FrameLayout {
    @InjectView(R.id.comm_title_alignleft_tv)
    private TextView mAlignLeftTitleTv;

    @InjectView(R.id.comm_title_alignleft_iv)
    private ImageView mAlignLeftIcon;

    @InjectView(R.id.comm_titlebar_left_btn)
    private ImageButton mLeftBtn;

    @InjectView(R.id.comm_titlebar_left_divider)
    private View mLeftDivider;

    @InjectView(R.id.comm_titlebar_right_btn)
    private TextView mRightBtn;

    @InjectView(R.id.comm_titlebar_right_divider)
    private View mRightDivider;

    @InjectView(R.id.comm_titlebar_right_pb)
    private ProgressBar mRightProgressBar;

    @InjectView(R.id.comm_titlebar_center_tv_byday)
    private TextView mCenterTvByDay;

    @InjectView(R.id.comm_titlebar_center_tv_all)
    private TextView mCenterTvAll;

    /**
     * Mode values are compared with equals. Any other string leaves the tab styling unchanged but
     * is still stored and reported.
     */
    public static final String QUERY_MODE_BYDAY = "QUERY_MODE_BYDAY";
    public static final String QUERY_MODE_ALL = "QUERY_MODE_ALL";
    private String queryMode;

    public IpChargeQueryTitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public IpChargeQueryTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IpChargeQueryTitleBarView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * All three constructors end here; attrs is passed along but not read.
     */
    private void init(Context context, AttributeSet attrs) {
        setBackgroundColor(Color.BLACK);
        // 加入子对象
        View title = UiTools.getLayoutInflater(context).inflate(R.layout.view_query_title_bar, null, false);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 注入所有View
        InjectTool.injectViews(this);

        // With a non-Activity context the left button gets no default action until setLeftBtn
        // supplies one.
        if (context instanceof Activity) {
            // 此处是用于默认的左按钮行为，只能是退出当前Activity
            final Activity activity = (Activity) context;
            // 给左按钮添加退出行为
            mLeftBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        // The right button and its divider start hidden. Only the setRightBtn overloads that take
        // a listener make them visible again.
        setRightBtnVisibility(View.INVISIBLE);

        // The initial mode is assigned directly rather than through setQueryMode, so the listener
        // is not called and the tab colours come from the layout.
        queryMode = QUERY_MODE_ALL;
        mCenterTvAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQueryMode(QUERY_MODE_ALL);
            }
        });
        mCenterTvByDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQueryMode(QUERY_MODE_BYDAY);
            }
        });
    }

    /**
     * Replaces the default finish-on-click behaviour together with the icon.
     */
    public void setLeftBtn(Bitmap bitmap, OnClickListener onClickListener) {
        mLeftBtn.setImageBitmap(bitmap);
        mLeftBtn.setOnClickListener(onClickListener);
    }

    public void setLeftBtn(int drawableId, OnClickListener onclickListener) {
        mLeftBtn.setImageResource(drawableId);
        mLeftBtn.setOnClickListener(onclickListener);
    }

    public void setLeftBtnVisibility(int visibility) {
        mLeftBtn.setVisibility(visibility);
        mLeftDivider.setVisibility(visibility);
    }

    public void setRightBtn(int stringId, OnClickListener onClickListener) {
        setRightBtnVisibility(View.VISIBLE);
        mRightBtn.setText(stringId);
        mRightBtn.setOnClickListener(onClickListener);
    }

    /**
     * The text-only overloads change neither visibility nor listener, so a hidden button stays
     * hidden.
     */
    public void setRightBtn(int stringId) {
        mRightBtn.setText(stringId);
    }

    public void setRightBtn(String string, OnClickListener onClickListener) {
        setRightBtnVisibility(View.VISIBLE);
        mRightBtn.setText(string);
        mRightBtn.setOnClickListener(onClickListener);
    }

    public void setRightBtn(String string) {
        mRightBtn.setText(string);
    }


    /**
     * The button and its divider always share one visibility value.
     */
    public void setRightBtnVisibility(int visibility) {
        mRightBtn.setVisibility(visibility);
        mRightDivider.setVisibility(visibility);
    }

    /**
     * Controls only the progress bar; the right button's visibility is left untouched.
     */
    public void setRightProgreeBarVisibility(int visibility) {
        mRightProgressBar.setVisibility(visibility);
    }

    public void setAlignLeftTitle(String title) {
        mAlignLeftTitleTv.setText(title);
    }


    public ImageView getAlignLeftIcon() {
        return mAlignLeftIcon;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    public interface IOnQueryModeChangedListener {
        void onQueryModeChanged();
    }

    private IOnQueryModeChangedListener onQueryModeChangedListener;

    public void setOnQueryModeChangedListener(IOnQueryModeChangedListener onQueryModeChangedListener) {
        this.onQueryModeChangedListener = onQueryModeChangedListener;
    }

    public String getQueryMode() {
        return queryMode;
    }

    /**
     * Example: setQueryMode(QUERY_MODE_BYDAY) turns the by-day tab white on the selected
     * background and makes the all tab grey with no background. The listener fires even when the
     * mode has not changed.
     */
    public void setQueryMode(String queryMode) {
        if (QUERY_MODE_ALL.equals(queryMode)) {
            mCenterTvAll.setTextColor(getResources().getColor(R.color.color_ffffff));
            mCenterTvAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.query_titlebar_selecteditem));
            mCenterTvByDay.setTextColor(getResources().getColor(R.color.color_636363));
            mCenterTvByDay.setBackgroundDrawable(null);
        }

        if (QUERY_MODE_BYDAY.equals(queryMode)) {
            mCenterTvAll.setTextColor(getResources().getColor(R.color.color_636363));
            mCenterTvAll.setBackgroundDrawable(null);
            mCenterTvByDay.setTextColor(getResources().getColor(R.color.color_ffffff));
            mCenterTvByDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.query_titlebar_selecteditem));
        }
        this.queryMode = queryMode;

        // The listener is called without a null check, so setOnQueryModeChangedListener must run
        // before any tab can be tapped or this method is called.
        onQueryModeChangedListener.onQueryModeChanged();
    }
}
