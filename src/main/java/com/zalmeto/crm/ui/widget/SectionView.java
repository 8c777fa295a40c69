/*
 * Builds a collapsible section made of a title button, an arrow image and a body that is either a
 * ListView or a TextView, chosen by ContentType. init inflates the layout, looks up the four views
 * and calls show(), so the body starts expanded. When mCanPullBack is true, the title button
 * toggles the body and the arrow; otherwise the arrow is hidden and the title does nothing. show()
 * and packUp() set the same two states from outside, and list content goes through setAdapter and
 * then setListData.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.List;

/**
 * 静态章节组件封装 包括章节标题、导航按钮和内容,其中内容可以是文本或者列表视图
 */
public class SectionView<T> extends FrameLayout {

    /**
     * Selects which body view show, packUp and the title toggle act on; any value other than List,
     * including null, is handled as text.
     */
    public static enum ContentType {
        List, Text
    }

    private Context mContext;
    private ImageView mImageView;
    private ListView mContentListView;
    private TextView mContentTextView;
    private Button mTitleButton;
    private LayoutInflater mInflater;
    private ListAdapter<T> mListAdapter;
    private ContentType mContentType;
    /**
     * Only the three-argument constructor sets this. The XML constructors leave it false and
     * mContentType null, so those sections show the text body with no arrow and no toggle.
     */
    private boolean mCanPullBack;

    public SectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init(context);
    }

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    public SectionView(Context context, ContentType contentType,
            boolean canPullBack) {
        super(context);
        this.mContext = context;
        // Both fields are assigned before init because init reads them to pick the body view and
        // to decide whether to wire the toggle.
        this.mContentType = contentType;
        this.mCanPullBack = canPullBack;
        init(context);
    }

    /**
     * Passes the listener straight to the inner ListView.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener cls) {
        mContentListView.setOnItemClickListener(cls);
    }

    /**
     * 初始化视图
     */
    private void init(Context context) {
        mInflater = SectionView.getLayoutInflater(context);
        // Inflated without a parent and then added with full width and wrap-content height, so the
        // layout root's own layout params are not used.
        View view = mInflater.inflate(R.layout.view_listview_scalable, null,
                false);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mImageView = (ImageView) findViewById(R.id.listview_scalable_arrowIv);
        mContentListView = (ListView) findViewById(R.id.listview_scalable_listview);
        mContentTextView = (TextView) findViewById(R.id.listview_scalable_contentTv);
        mTitleButton = (Button) findViewById(R.id.listview_scalable_titleB);

        // 如果具备导航按钮则进如封装
        show();
        if (!mCanPullBack) {
            mImageView.setVisibility(View.GONE);
        } else {
            mTitleButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each branch flips the body between VISIBLE and GONE and sets the arrow to up
                    // when shown and down when hidden. Because GONE frees the body's space, the
                    // section shrinks to its title.
                    if (mContentType == ContentType.List) {
                        if (mContentListView.getVisibility() == View.GONE) {
                            mContentListView.setVisibility(View.VISIBLE);
                            mImageView
                                    .setBackgroundResource(R.drawable.hospital_introduction_contentitem_arrow_up);
                            mTitleButton.setTextColor(mContext.getResources()
                                    .getColor(R.color.color_2b2b2b));
                        } else {
                            mContentListView.setVisibility(View.GONE);
                            mImageView
                                    .setBackgroundResource(R.drawable.hospital_introduction_contentitem_arrow_down);
                            mTitleButton.setTextColor(mContext.getResources()
                                    .getColor(R.color.color_2b2b2b));
                        }
                    } else {
                        if (mContentTextView.getVisibility() == View.GONE) {
                            mContentTextView.setVisibility(View.VISIBLE);
                            mImageView
                                    .setBackgroundResource(R.drawable.hospital_introduction_contentitem_arrow_up);
                            mTitleButton.setTextColor(mContext.getResources()
                                    .getColor(R.color.color_2b2b2b));
                        } else {
                            mContentTextView.setVisibility(View.GONE);
                            mImageView
                                    .setBackgroundResource(R.drawable.hospital_introduction_contentitem_arrow_down);
                            mTitleButton.setTextColor(mContext.getResources()
                                    .getColor(R.color.color_2b2b2b));
                        }
                    }
                }
            });
        }
    }

    public void show() {
        if (mContentType == ContentType.List) {
            mContentListView.setVisibility(View.VISIBLE);
        } else {
            mContentTextView.setVisibility(View.VISIBLE);
        }
        mImageView
                .setBackgroundResource(R.drawable.hospital_introduction_contentitem_arrow_up);
        mTitleButton.setTextColor(mContext
                .getResources().getColor(R.color.color_2b2b2b));
    }

    /**
     * Mirror of show(): hides the body with GONE and switches to the down arrow.
     */
    public void packUp() {
        if (mContentType == ContentType.List) {
            mContentListView.setVisibility(View.GONE);
        } else {
            mContentTextView.setVisibility(View.GONE);
        }
        mImageView
                .setBackgroundResource(R.drawable.hospital_introduction_contentitem_arrow_down);
        mTitleButton.setTextColor(mContext
                .getResources().getColor(R.color.color_2b2b2b));
    }

    public void setTitle(String title) {
        mTitleButton.setText(title);
    }

    /**
     * Must be called before setListData, which writes into this adapter.
     */
    public void setAdapter(ListAdapter<T> adapter) {
        mListAdapter = adapter;
        mContentListView.setAdapter(mListAdapter);
    }

    public void setListData(List<T> listDate) {
        // Null or empty lists are ignored, so the previous rows stay on screen.
        if (listDate != null && listDate.size() > 0) {
            mListAdapter.setList(listDate);
            // The list height is set through UiTools before the adapter is notified of the new
            // data.
            UiTools.setListViewHeightBasedOnChildrenOld(mContentListView);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null for a null context.
     */
    public static LayoutInflater getLayoutInflater(Context context) {
        if (context != null) {
            return (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return null;
    }
}
