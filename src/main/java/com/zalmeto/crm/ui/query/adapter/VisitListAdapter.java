/*
 * Fills visit rows with subspecialty, care provider, a time field and diagnosis. The entity's
 * opFlag chooses between two layouts of the same row: flagged visits show the registration type
 * and the raw admission datetime, others hide the registration type and show a descriptive
 * admission text instead. As in the other list adapters, views are cached in a ViewHolder stored
 * as the row's tag and reused.
 */
package com.zalmeto.crm.ui.query.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.query.entity.VisitListEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;

public class VisitListAdapter extends ListAdapter<VisitListEntity.VisitEntity> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_query_visit, null);

            viewHolder = new ViewHolder();
            viewHolder.sspmTextView = (TextView) convertView.findViewById(R.id.query_visit_txt_sspm);
            viewHolder.doctorTextView = (TextView) convertView.findViewById(R.id.query_visit_txt_doctor);
            viewHolder.regnTypeTextView = (TextView) convertView.findViewById(R.id.query_visit_txt_regntype);
            viewHolder.adminDateTimeTextView = (TextView) convertView.findViewById(R.id.query_visit_txt_admindatetime);
            viewHolder.diagnosisTextView = (TextView) convertView.findViewById(R.id.query_visit_txt_diagnosis);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.query_visit_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The holder's entity reference is replaced on each bind, so it always matches the row
        // being shown.
        VisitListEntity.VisitEntity entity = mList.get(position);
        viewHolder.visitEntity = entity;

        viewHolder.sspmTextView.setText(entity.subspecialtyDesc);
        viewHolder.doctorTextView.setText(entity.careproviderName);
        // Visibility, text and time source are all set in both branches, so a recycled row that
        // switches between a flagged and an unflagged visit shows no stale value.
        if (entity.opFlag) {
            viewHolder.regnTypeTextView.setVisibility(View.VISIBLE);
            viewHolder.regnTypeTextView.setText(entity.regnTypeDesc);
            viewHolder.adminDateTimeTextView.setText(entity.adminDatetime);
        } else {
            viewHolder.regnTypeTextView.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so the view never keeps an earlier visit's
            // registration type while it is gone.
            viewHolder.regnTypeTextView.setText("");
            viewHolder.adminDateTimeTextView.setText(entity.adminDatetimeDesc);
        }
        // Diagnosis is shown the same way whatever the value of opFlag.
        viewHolder.diagnosisTextView.setText(entity.diagnosisDesc);

        return convertView;
    }

    public static class ViewHolder {
        public VisitListEntity.VisitEntity visitEntity;
        public TextView sspmTextView;
        public TextView doctorTextView;
        public TextView regnTypeTextView;
        public TextView adminDateTimeTextView;
        public TextView diagnosisTextView;
        public ImageView imageView;
    }
}
