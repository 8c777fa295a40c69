/*
 * Binds quiz list items to recycled row views, showing logo, template name, publish date and an
 * answered or not-answered flag. Rows are inflated once and their child views are cached in a
 * ViewHolder stored as the view's tag, so recycled rows skip findViewById.
 */
package com.zalmeto.crm.ui.quiz.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.quiz.entity.QuizListEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;

/**
 * 点评列表
 * 
 */
public class QuizListAdapter extends ListAdapter<QuizListEntity.QuizEntity> {
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the row's root layout params are not resolved
			// against the list.
			convertView = mInflater.inflate(R.layout.listitem_quiz_quiz, null);
			holder = new ViewHolder();
			holder.logoImageView = (ImageView) convertView
					.findViewById(R.id.quiz_quizlist_img_logo);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.quiz_quizlist_txt_name);
			holder.dateTimeTextView = (TextView) convertView
					.findViewById(R.id.quiz_quizlist_txt_datetime);
			holder.flagImageView = (ImageView) convertView
					.findViewById(R.id.quiz_quizlist_img_anwserflag);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		QuizListEntity.QuizEntity questionEntity = mList.get(position);
		// The current item is stored on the holder so code holding only the row view can get back
		// to its entity.
		holder.quizEntity = questionEntity;
		BitmapManager.loadImage(holder.logoImageView, questionEntity.orgLogoPath);
		holder.nameTextView.setText(questionEntity.quizTemplateName);
		holder.dateTimeTextView.setText(questionEntity.publishedAt);
		// A non-null, non-empty quizId is the only test for "answered"; a null or "" value shows
		// the not-answered icon.
		if (questionEntity.quizId != null
				&& !"".equals(questionEntity.quizId)) {
			holder.flagImageView.setImageResource(R.drawable.quiz_answered);//已回答
		} else {
			holder.flagImageView.setImageResource(R.drawable.quiz_notanwser);//未回答
		}

		return convertView;
	}

	public static class ViewHolder {
		/** 标签图片 */
		public ImageView logoImageView;
		/** 标签 */
		public TextView nameTextView;
		/** 点评时间 */
		public TextView dateTimeTextView;
		/** 标记已回答/未回答 */
		public ImageView flagImageView;
		/** 点评 */
		public QuizListEntity.QuizEntity quizEntity;
	}
}
