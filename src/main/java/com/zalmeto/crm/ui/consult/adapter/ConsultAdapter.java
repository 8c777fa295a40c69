/*
 * Binds consultation summaries to the rows of the consultation list. Rows are reused through a
 * ViewHolder kept as the view's tag. For each entry, answerAt decides the layout: with it, the row
 * shows the answered state with the reply text, the reply time and the doctor's avatar; without
 * it, the row shows the waiting label and the question time. Entries with showDelete set show a
 * delete icon, and a tap on it is passed by position to the ItemButtonClick registered through
 * setItemButtonClick.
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
import com.zalmeto.crm.ui.consult.entity.ConsultListEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;

/**
 * 问答主页Adapter
 */
public class ConsultAdapter extends ListAdapter<ConsultListEntity.Consult> {

    /**
     * The same care-provider placeholder is shown for an empty URI, for a failed load and while
     * loading. Loaded images are kept in the memory cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.comm_default_careprovider)
            .showImageOnFail(R.drawable.comm_default_careprovider).showImageOnLoading(R.drawable.comm_default_careprovider).cacheInMemory(true).build();

    /**
     * Receives delete taps. The position is the row's index in mList at the time the row was
     * bound.
     */
    public interface ItemButtonClick {

        void clickDeleteButton(int position);
    }

    private ItemButtonClick mItemButtonClick;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are looked up only once; recycled rows get
        // their holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_consult_consult, null);
            holder = new ViewHolder();
            holder.question = (TextView) convertView.findViewById(R.id.consult_question);
            holder.imageView = (ImageView) convertView.findViewById(R.id.consult_avatar);
            holder.wait = (TextView) convertView.findViewById(R.id.consult_wait);
            holder.reply = convertView.findViewById(R.id.consult_reply);
            holder.answerContent = (TextView) convertView.findViewById(R.id.consult_answer_content);
            holder.time = (TextView) convertView.findViewById(R.id.consult_time);
            holder.org = (TextView) convertView.findViewById(R.id.consult_org);
            holder.deleteArea = convertView.findViewById(R.id.consult_deleteArea);
            holder.deleteIcon = convertView.findViewById(R.id.consult_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConsultListEntity.Consult entity = mList.get(position);
        holder.question.setText(entity.question);
        // Example: an entry with answerAt set shows the reply block, with answerAt as its time and
        // the doctor's avatar, while one with an empty answerAt shows the waiting label and
        // questionAt as its time.
        if (!TextUtils.isEmpty(entity.answerAt)) {
            holder.reply.setVisibility(View.VISIBLE);
            holder.wait.setVisibility(View.GONE);
            holder.time.setText(entity.answerAt);
            holder.answerContent.setText(entity.answerContent);
            BitmapManager.loadImage(holder.imageView, entity.answerCpImagePath, options);
        } else {
            holder.reply.setVisibility(View.GONE);
            holder.wait.setVisibility(View.VISIBLE);
            holder.time.setText(entity.questionAt);
        }
        holder.org.setText(entity.orgName);
        if (entity.showDelete) {
            holder.deleteArea.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so a recycled row reports its current position
            // and not the one it had before. Taps are ignored until a callback is set.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemButtonClick != null) {
                        mItemButtonClick.clickDeleteButton(position);
                    }
                }
            });
        } else {
            holder.deleteArea.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {

        public TextView question;
        public ImageView imageView;
        public View reply;
        public TextView org;
        public TextView wait;
        public TextView time;
        public TextView answerContent;
        public View deleteArea;
        public View deleteIcon;
    }

    public void setItemButtonClick(ItemButtonClick mItemButtonClick) {
        this.mItemButtonClick = mItemButtonClick;
    }
}
