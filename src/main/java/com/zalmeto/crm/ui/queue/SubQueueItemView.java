/*
 * Shows one sub-queue as a list row that switches between a compact summary layout and a detail
 * layout with a patient block. Each constructor inflates the row layout into this view and then
 * caches its child views, and every later call relies on those cached fields. setSubQueueInfo
 * stores the entity and fills both layouts at once, setDisplayMode only picks which layout is
 * visible, and setSelected only restyles both. toRoundBitmap is a separate helper that crops a
 * bitmap to a square and masks it to a circle.
 */
package com.zalmeto.crm.ui.queue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.queue.entity.SubQueueListEntity;
import com.zalmeto.crm.ui.tools.UiTools;

public class SubQueueItemView extends LinearLayout {

    public static final String DISPLAY_MODE_SUMMARY = "DISPLAY_MODE_SUMMARY";//概略视图
    public static final String DISPLAY_MODE_DETAIL = "DISPLAY_MODE_DETAIL";//详细视图

    /**
     * Last entity passed to setSubQueueInfo, returned as is by getSubQueueInfo; null until set, or
     * after null is passed.
     */
    private SubQueueListEntity.SubQueueEntity subQueueEntity;

    /**
     * Setting this field alone changes nothing on screen: visibility follows only from
     * setDisplayMode, so the inflated layout's own visibility applies until that is called.
     */
    private String displayMode = DISPLAY_MODE_SUMMARY;

    /**
     * All three constructors end in createView, so the child view fields are set before any public
     * method can run.
     */
    public SubQueueItemView(Context context) {
        super(context);

        createView();
    }

    public SubQueueItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        createView();
    }

    public SubQueueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        createView();
    }

    private void createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view with attachToRoot true adds the inflated children directly under it,
        // which lets the findViewById calls in getView find them.
        inflater.inflate(R.layout.listitem_queue_subqueue, this, true);

        //init view
        getView();
    }

    /**
     * Cached children of the summary layout, filled by getView and null before it runs.
     */
    private RelativeLayout summaryLayout;
    private TextView summarySubQueueNameTextView;
    private TextView summaryCurrentNoTextView;
    private TextView summaryVisitingTextView;
    private ImageView summaryDividerImageView;

    /**
     * Cached children of the detail layout, including the patient block that setSubQueueInfo shows
     * only when inInd is true.
     */
    private RelativeLayout detailLayout;
    private LinearLayout detailTitleLayout;
    private TextView detailSubQueueNameTextView;
    private TextView detailCurrentNoTextView;
    private TextView detailVisitingTextView;
    private RelativeLayout detailPatientLayout;
    private ImageView detailPhotoImageView;
    private TextView detailPatientNameTextView;
    private TextView detailPatientQueueNoTextView;
    private TextView detailBeforeTextView;
    private TextView detailBeforeCountTextView;
    private TextView detailTotalCountTextView;
    private TextView detailTotalTextView;
    private ImageView detailDividerImageView;

    @Override
    public void setSelected(boolean selected) {

        // Both layouts are restyled whichever one is visible, so a later change of display mode
        // needs no new call here.
        super.setSelected(selected);
        if (selected) {
            // When selected, the summary row hides the current number and the visiting label while
            // keeping their space, and the name grows from 16 to 20 (TextView.setTextSize takes
            // sp).
            summaryLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.queue_title_long_selected));
            summarySubQueueNameTextView.setTextSize(20);
            summaryCurrentNoTextView.setVisibility(INVISIBLE);
            summaryVisitingTextView.setVisibility(INVISIBLE);
            detailLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.queue_bgselected));
            detailTitleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.queue_title_short_selected));
            detailSubQueueNameTextView.setTextSize(20);
            detailCurrentNoTextView.setTextColor(getResources().getColor(R.color.color_2b2b2b));
            detailVisitingTextView.setTextColor(getResources().getColor(R.color.color_2b2b2b));
        } else {
            summaryLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.queue_title_long));
            summarySubQueueNameTextView.setTextSize(16);
            summaryCurrentNoTextView.setVisibility(VISIBLE);
            summaryVisitingTextView.setVisibility(VISIBLE);
            // The unselected detail layout has no background at all, not a default drawable.
            detailLayout.setBackgroundDrawable(null);
            detailTitleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.queue_title_short));
            detailSubQueueNameTextView.setTextSize(16);
            detailCurrentNoTextView.setTextColor(getResources().getColor(R.color.color_909090));
            detailVisitingTextView.setTextColor(getResources().getColor(R.color.color_636363));
        }
    }

    /**
     * 取得各个UI对应的ID
     */
    private void getView() {
        // Each cast must match the view type in the layout or it throws ClassCastException here;
        // an id missing from the layout leaves the field null until it is first used.
        summaryLayout = (RelativeLayout) findViewById(R.id.subqueue_layout_summary);
        summarySubQueueNameTextView = (TextView) findViewById(R.id.subqueue_txt_summary_subqueuename);
        summaryCurrentNoTextView = (TextView) findViewById(R.id.subqueue_txt_summary_currentno);
        summaryVisitingTextView = (TextView) findViewById(R.id.subqueue_txt_summary_visiting);
        summaryDividerImageView = (ImageView) findViewById(R.id.subqueue_img_summary_divider);

        detailLayout = (RelativeLayout) findViewById(R.id.subqueue_layout_detail);
        detailTitleLayout = (LinearLayout) findViewById(R.id.subqueue_layout_detail_title);
        detailSubQueueNameTextView = (TextView) findViewById(R.id.subqueue_txt_detail_subqueuename);
        detailCurrentNoTextView = (TextView) findViewById(R.id.subqueue_txt_detail_currentno);
        detailVisitingTextView = (TextView) findViewById(R.id.subqueue_txt_detail_visiting);
        detailPatientLayout = (RelativeLayout) findViewById(R.id.subqueue_layout_detail_patient);
        detailPhotoImageView = (ImageView) findViewById(R.id.subqueue_img_detail_photo);
        detailPatientNameTextView = (TextView) findViewById(R.id.subqueue_txt_detail_patientname);
        detailPatientQueueNoTextView = (TextView) findViewById(R.id.subqueue_txt_detail_patientqueueno);
        detailBeforeTextView = (TextView) findViewById(R.id.subqueue_txt_detail_before);
        detailBeforeCountTextView = (TextView) findViewById(R.id.subqueue_txt_detail_beforecount);
        detailTotalCountTextView = (TextView) findViewById(R.id.subqueue_txt_detail_totalcount);
        detailTotalTextView = (TextView) findViewById(R.id.subqueue_txt_detail_total);
        detailDividerImageView = (ImageView) findViewById(R.id.subqueue_img_detail_divider);
    }

    /**
     * 设置要表示的画面形式（概略/详细）
     *
     * @param displayMode 要表示的画面形式（概略/详细）
     */
    public void setDisplayMode(String displayMode) {
        // Stored before the checks, so an unknown mode string is kept but leaves both layouts as
        // they were.
        this.displayMode = displayMode;
        if (DISPLAY_MODE_SUMMARY.equals(displayMode)) {
            summaryLayout.setVisibility(VISIBLE);
            // GONE drops the hidden layout from measurement, so the row only takes the height of
            // the visible one.
            detailLayout.setVisibility(GONE);
        }

        if (DISPLAY_MODE_DETAIL.equals(displayMode)) {
            summaryLayout.setVisibility(GONE);
            detailLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置要表示的各项内容（子科室名称/当前叫号/就诊程度/患者姓名/询症号/前几个 人就诊/总共几个人就诊）
     */
    public void setSubQueueInfo(SubQueueListEntity.SubQueueEntity subQueueEntity) {

        // Stored even when null, so getSubQueueInfo always reflects the latest call.
        this.subQueueEntity = subQueueEntity;
        if (subQueueEntity != null) {
            summarySubQueueNameTextView.setText(subQueueEntity.subqueueName);
            // Concatenation uses the string form of currentNo, so 12 becomes "12号".
            summaryCurrentNoTextView.setText(subQueueEntity.currentNo + "号");
            // Set back to VISIBLE because an earlier call with null hides these views; without
            // this a row once given null would stay blank.
            summarySubQueueNameTextView.setVisibility(VISIBLE);
            summaryCurrentNoTextView.setVisibility(VISIBLE);
            summaryVisitingTextView.setVisibility(VISIBLE);

            detailSubQueueNameTextView.setText(subQueueEntity.subqueueName);
            detailCurrentNoTextView.setText(subQueueEntity.currentNo + "号");
            detailTotalCountTextView.setText(subQueueEntity.totalQty + "人");
            detailSubQueueNameTextView.setVisibility(VISIBLE);
            detailCurrentNoTextView.setVisibility(VISIBLE);
            detailVisitingTextView.setVisibility(VISIBLE);
            detailTotalCountTextView.setVisibility(VISIBLE);
            detailTotalTextView.setVisibility(VISIBLE);

            // The null test comes first because inInd is a boxed Boolean, and unboxing null would
            // throw; only true shows the patient block.
            if (subQueueEntity.inInd != null && subQueueEntity.inInd) {
                detailSubQueueNameTextView.setTextColor(getResources().getColor(R.color.color_0385da));
                summarySubQueueNameTextView.setTextColor(getResources().getColor(R.color.color_0385da));

                detailPatientNameTextView.setText(subQueueEntity.patientName);
                detailPatientQueueNoTextView.setText(subQueueEntity.patientQueueNo + "号");
                detailBeforeCountTextView.setText(subQueueEntity.preQty + "人");

                // Options are rebuilt on every call: the default photo shows when imagePath is
                // empty or loading fails, and results are cached in memory and on disc.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.queue_photo_default)
                        .showImageOnFail(R.drawable.queue_photo_default)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .displayer(new RoundedBitmapDisplayer(UiTools.dip2px(getContext(), 50) / 2))
                        .build();

                BitmapManager.loadImage(detailPhotoImageView, subQueueEntity.imagePath, options);

                detailPatientLayout.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the patient block's space, so the detail row
                // has the same height whether or not inInd is true.
                detailPatientLayout.setVisibility(INVISIBLE);
            }
        } else {
            // For null, the labels are hidden but keep their space and their old text; only
            // visibility changes.
            summarySubQueueNameTextView.setVisibility(INVISIBLE);
            summaryCurrentNoTextView.setVisibility(INVISIBLE);
            summaryVisitingTextView.setVisibility(INVISIBLE);

            detailSubQueueNameTextView.setVisibility(INVISIBLE);
            detailCurrentNoTextView.setVisibility(INVISIBLE);
            detailVisitingTextView.setVisibility(INVISIBLE);
            detailTotalCountTextView.setVisibility(INVISIBLE);
            detailTotalTextView.setVisibility(INVISIBLE);
            detailPatientLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * 取得本身的实体
     */
    public SubQueueListEntity.SubQueueEntity getSubQueueInfo() {

        // May be null, either before any setSubQueueInfo call or after one given null.
        return subQueueEntity;
    }

    /**
     * 设置是否需要显示分隔条
     */
    public void setShowDivider(boolean isShow) {

        // Both dividers switch together because only one layout is visible at a time; GONE also
        // drops their space.
        if (isShow) {
            summaryDividerImageView.setVisibility(VISIBLE);
            detailDividerImageView.setVisibility(VISIBLE);
        } else {
            summaryDividerImageView.setVisibility(GONE);
            detailDividerImageView.setVisibility(GONE);
        }
    }

    /**
     * 用于对图片进行圆角处理
     *
     * @param bitmap 需要处理的图片
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        // Crops to a square on the shorter side, then masks it to a circle; wide input is cropped
        // around its center, tall input keeps its top square. Example: 200x100 gives roundPx 50,
        // clip 50, source 50..150 by 0..100 and a 100x100 output, while 100x200 takes source
        // 0..100 by 0..100.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dstLeft, dstTop, dstRight, dstBottom;
        if (width <= height) {
            // Integer division happens before the float conversion, so an odd side of 101 gives a
            // radius of 50, not 50.5.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dstLeft = 0;
            dstTop = 0;
            dstRight = width;
            dstBottom = width;
        } else {
            roundPx = height / 2;
            // Integer division again: for 201x100, clip is 50 and the source spans 50..151, 101
            // pixels wide, scaled into the 100 px square.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dstLeft = 0;
            dstTop = 0;
            dstRight = height;
            dstBottom = height;
        }

        // width and height were both set to the shorter side above, so the output is always
        // square.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dstLeft, (int) dstTop, (int) dstRight, (int) dstBottom);

        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        // Fills the new bitmap with fully transparent pixels, so everything outside the circle
        // stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // A rounded rect whose radius is half its side is a circle; it acts as the mask, and only
        // its alpha matters for the next draw.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source bitmap's pixels only where the circle was drawn, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        // A new bitmap is returned; the input is only read, never changed.
        return output;
    }
}
