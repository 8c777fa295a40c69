/*
 * Draws a consultation thread in which each item is either a patient's question or a doctor's
 * reply. Both kinds use one row layout, and answerInd decides which half is visible. Rows are
 * reused through a ViewHolder that holds both halves, so a recycled row can switch kind. Avatar
 * taps are passed by position to the IconCallBack set through setIconCallBack, which
 * DetailActivity implements; that activity also fills the list and later changes patientName and
 * patientImagePath in place. Patient and doctor avatars use their own placeholder options.
 */
package com.zalmeto.crm.ui.consult.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.consult.entity.ConsultInfoEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;

/**
 * 问答详情Adapter
 */
public class DetailAdapter extends ListAdapter<ConsultInfoEntity.ConsultInfo> {

    /**
     * Callback for avatar taps. The position is the index of the tapped item in mList.
     */
    public interface IconCallBack {

        void patientIconClick(int position);

        void doctorIconClick(int position);
    }

    private IconCallBack mIconCallBack;

    public void setIconCallBack(IconCallBack mIconCallBack) {
        this.mIconCallBack = mIconCallBack;
    }

    /**
     * The default user image is shown for an empty URI, for a failed load and while loading.
     * Loaded images are kept in the memory cache.
     */
    private DisplayImageOptions patientOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.comm_default_user).showImageOnFail(R.drawable.comm_default_user).showImageOnLoading(R.drawable.comm_default_user).cacheInMemory(true).build();

    /**
     * Doctor avatars fall back to the care-provider image in the same three cases.
     */
    private DisplayImageOptions dcotorOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.comm_default_careprovider)
            .showImageOnFail(R.drawable.comm_default_careprovider).showImageOnLoading(R.drawable.comm_default_careprovider).cacheInMemory(true).build();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // One layout holds both the patient area and the doctor area, and the holder caches
            // the views of both.
            convertView = mInflater.inflate(R.layout.listitem_consult_detail, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.consult_detail_time);

            holder.patientArea = convertView.findViewById(R.id.consult_detail_patientarea);
            holder.patientName = (TextView) convertView.findViewById(R.id.consult_detail_patientname);
            holder.patientImage = (ImageView) convertView.findViewById(R.id.consult_detail_patient_image);
            holder.patientIcon = (ImageView) convertView.findViewById(R.id.consult_detail_patient_icon);
            holder.patientContent = (TextView) convertView.findViewById(R.id.consult_detail_patientcontent);

            holder.doctorArea = convertView.findViewById(R.id.consult_detail_doctorarea);
            holder.doctorContent = (TextView) convertView.findViewById(R.id.consult_detail_doctortcontent);
            holder.doctorName = (TextView) convertView.findViewById(R.id.consult_detail_doctorname);
            holder.doctorImage = (ImageView) convertView.findViewById(R.id.consult_detail_docotrimage);
            holder.doctorIcon = (ImageView) convertView.findViewById(R.id.consult_detail_doctor);
            holder.doctorPostionalTitle = (TextView) convertView.findViewById(R.id.consult_detail_postionalTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ConsultInfoEntity.ConsultInfo entity = mList.get(position);
        // The time is set for both kinds of item.
        holder.time.setText(entity.consultingTime);
        // answerInd 为 false 时是患者的提问，否则是医生的回复
        if (!entity.answerInd) {
            // The doctor area is hidden here so that a row recycled from a reply does not show
            // both halves.
            holder.patientArea.setVisibility(View.VISIBLE);
            holder.doctorArea.setVisibility(View.GONE);
            holder.patientContent.setText(entity.consultingContent);
            holder.patientName.setText(entity.patientName);
            BitmapManager.loadImage(holder.patientImage, entity.patientImagePath, patientOptions);
            // A new listener is set on each bind so that the tap reports this row's current
            // position.
            holder.patientIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mIconCallBack != null) {
                        mIconCallBack.patientIconClick(position);
                    }
                }
            });
        } else {
            // Reply branch: the patient area is hidden and the doctor's name, title and avatar
            // come from the answerCp fields.
            holder.patientArea.setVisibility(View.GONE);
            holder.doctorArea.setVisibility(View.VISIBLE);
            holder.doctorContent.setText(entity.consultingContent);
            holder.doctorName.setText(entity.answerCpName);
            holder.doctorPostionalTitle.setText(entity.answerCpPostionalTitle);
            BitmapManager.loadImage(holder.doctorImage, entity.answerCpImagePath, dcotorOptions);
            holder.doctorIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entity is final and captured, so the check uses the item bound here.
                    // Replies with an empty answerCpId are not passed on, so doctorIconClick is
                    // never reached without an id.
                    if (mIconCallBack != null && !TextUtils.isEmpty(entity.answerCpId)) {
                        mIconCallBack.doctorIconClick(position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the views of both halves at once, because any row may be rebound as either kind.
     */
    class ViewHolder {

        public TextView time;

        public View patientArea;
        public TextView patientName;
        public ImageView patientImage;
        public ImageView patientIcon;
        public TextView patientContent;

        public View doctorArea;
        public TextView doctorContent;
        public TextView doctorName;
        public ImageView doctorImage;
        public ImageView doctorIcon;
        public TextView doctorPostionalTitle;
    }
}
