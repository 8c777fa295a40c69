/*
 * Fills exam request rows with the exam name, request time and a report-status badge. It shares
 * its row layout with the lab list adapter. Views are found once when a row is inflated and then
 * reused through a ViewHolder stored as the view's tag.
 */
package com.zalmeto.crm.ui.query.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.query.entity.ExamListEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;

public class ExamListAdapter extends ListAdapter<ExamListEntity.ExamEntity> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means the list has no view to reuse, so a new row is inflated and its
        // holder created; otherwise the cached holder is read back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_query_examlab, null);

            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.query_examlab_txt_name);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.query_examlab_txt_time);
            viewHolder.hasReportTextView = (TextView) convertView.findViewById(R.id.query_examlab_txt_hasreport);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.query_examlab_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ExamListEntity.ExamEntity entity = mList.get(position);
        viewHolder.examEntity = entity;

        viewHolder.nameTextView.setText(entity.examName);
        viewHolder.timeTextView.setText(entity.requestDatetime);
        // Both branches set text, color and background, because a recycled row may still show the
        // other state: reported rows get white text on a green rounded shape, pending rows get
        // grey text and no background.
        if (entity.reportInd) {
            viewHolder.hasReportTextView.setText("报告已出");
            viewHolder.hasReportTextView.setTextColor(convertView.getResources().getColor(R.color.color_ffffff));
            viewHolder.hasReportTextView.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.query_shape_roundrectangle_green));
        } else {
            viewHolder.hasReportTextView.setText("敬请等待");
            viewHolder.hasReportTextView.setTextColor(convertView.getResources().getColor(R.color.color_636363));
            viewHolder.hasReportTextView.setBackgroundDrawable(null);
        }

        return convertView;
    }

    /**
     * Static, so holders do not keep a reference to the adapter.
     */
    public static class ViewHolder {
        public ExamListEntity.ExamEntity examEntity;
        public TextView nameTextView;
        public TextView timeTextView;
        public TextView hasReportTextView;
        public ImageView imageView;
    }
}
