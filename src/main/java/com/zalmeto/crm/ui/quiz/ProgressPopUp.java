/*
 * Builds a grid of numbered question tags for a popup, six per row and one per question, and keeps
 * one tag highlighted as the current question. setQuestionEntityList supplies the questions and
 * builds the tags, and setPopupWindow must supply the window before any tag is clicked, because a
 * click dismisses it. A click highlights that tag, dismisses the popup and reports the zero-based
 * index to the listener. refreshQuestion recolours every tag from its question's answer state and
 * then highlights the given index.
 */
package com.zalmeto.crm.ui.quiz;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity.QuestionEntity;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题进度弹出框.<br>
 * 
 */
public class ProgressPopUp extends LinearLayout {

	/**
	 * 问题列表
	 */
	private List<QuestionEntity> questionEntityList;
	/**
	 * 问题标记的列表
	 */
	private List<TextView> questionTagList = new ArrayList<TextView>();
	/**
	 * 主布局
	 */
	private LinearLayout mainLayout;

	/**
	 * Index of the highlighted tag. It starts at 0, so the first setSelection restores tag 0's
	 * normal colours even if tag 0 was never highlighted.
	 */
	private int currentIndex;

	/**
	 * 点击标记更改所选问题的接口
	 */
	private IQuestionChangedListener questionChangedListener;

	/**
	 * 问题改变监听
	 */
	public interface IQuestionChangedListener {
		/**
		 * Receives the zero-based index of the clicked tag, which is also its position in the
		 * question list.
		 */
		void onQuestionChanged(int position);
	}

	public ProgressPopUp(Context context) {
		super(context);
		createView();
	}

	private void createView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService("layout_inflater");
		// Inflates the layout into this view itself, with attach set to true, so the findViewById
		// below searches the inflated children.
		inflater.inflate(R.layout.view_quiz_popup_progress, this, true);

		setOrientation(HORIZONTAL);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		// Rows of tags are added to this container.
		mainLayout = (LinearLayout) findViewById(R.id.quiz_popup_layout_main);
	}

	/**
	 * Must be set before any tag is clicked, because the click handler calls dismiss on it without
	 * a null check.
	 */
	private PopupWindow popupWindow;

	/**
	 * 设置PopupWindow对象
	 * 
	 * @param popupWindow
	 */
	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	public void setOnQuestionChangedListener(
			IQuestionChangedListener questionChangedListener) {
		this.questionChangedListener = questionChangedListener;
	}

	/**
	 * 设置问题列表
	 * 
	 * @param questionEntityList
	 */
	public void setQuestionEntityList(List<QuestionEntity> questionEntityList) {
		this.questionEntityList = questionEntityList;
		createQuestionTag();
	}

	private void createQuestionTag() {
		// A null or empty list builds nothing and leaves questionTagList empty.
		if (questionEntityList != null && questionEntityList.size() != 0) {
			LinearLayout lineLayout = null;
			for (int i = 0; i < questionEntityList.size(); i++) {

				// 每行6个问题标记
				if (i % 6 == 0) {
					// A new row starts at indexes 0, 6, 12 and so on. Index 0 always creates a
					// row, so lineLayout is non-null for every later index.
					lineLayout = new LinearLayout(getContext());
					lineLayout.setOrientation(LinearLayout.HORIZONTAL);
					LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					params.topMargin = 1;
					mainLayout.addView(lineLayout, params);
				}

				final TextView textView = new TextView(getContext());
				// Width 0 with weight 1 gives every tag an equal share of its row.
				LayoutParams params = new LinearLayout.LayoutParams(0,
						LayoutParams.MATCH_PARENT, 1f);
				params.leftMargin = 1;
				lineLayout.addView(textView, params);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(
						R.color.white));
				textView.setTextSize(20);
				textView.setTextColor(getResources().getColor(
						R.color.color_000000));
				// Labels are 1-based and padded to two digits: index 0 shows "01", index 8 shows
				// "09", and index 9 shows "10".
				textView.setText((i < 9 ? "0" : "") + (i + 1));
				// The tag stores the zero-based index that the click handler reads back.
				textView.setTag(i);
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 设置选中问题
						ProgressPopUp.this.setSelection((Integer) textView
								.getTag());
						popupWindow.dismiss();
						if (questionChangedListener != null) {
							questionChangedListener
									.onQuestionChanged((Integer) textView
											.getTag());
						}
					}
				});
				questionTagList.add(textView);
			}

			// 最后一行不满6个时用空白填充
			if (questionEntityList.size() % 6 != 0) {
				TextView view = new TextView(getContext());
				view.setBackgroundColor(getResources().getColor(R.color.white));
				// The filler's weight equals the number of empty slots. For 14 questions, 14 % 6 =
				// 2, so the filler gets weight 4 and the two real tags keep one sixth of the row
				// each.
				LayoutParams params = new LinearLayout.LayoutParams(0,
						LayoutParams.MATCH_PARENT,
						6 - questionEntityList.size() % 6);
				params.leftMargin = 1;
				lineLayout.addView(view, params);

				TextView view2 = new TextView(getContext());
				view2.setBackgroundColor(getResources()
						.getColor(R.color.white));
				// The second filler has a fixed width of (empty slots − 1) dp, converted by
				// UiTools.dip2px. With four empty slots it is 3 dp.
				LayoutParams params2 = new LinearLayout.LayoutParams(
						UiTools.dip2px(getContext(),
								6 - questionEntityList.size() % 6 - 1),
						LayoutParams.MATCH_PARENT);
				lineLayout.addView(view2, params2);
			}
		}

	}

	/**
	 * 设置所选中的问题
	 * 
	 * @param index
	 */
	private void setSelection(int index) {
		// Restores the previous tag to its answer-state colours before highlighting the new one,
		// so only one tag is highlighted at a time. The index must be valid for both
		// questionTagList and questionEntityList.
		questionTagList.get(currentIndex).setBackgroundColor(
				getQuestionBgColor(questionEntityList.get(currentIndex)));
		questionTagList.get(currentIndex).setTextColor(
				getQuestionTextColor(questionEntityList.get(currentIndex)));
		currentIndex = index;
		questionTagList.get(index).setBackgroundColor(
				getResources().getColor(R.color.color_109fff));
		questionTagList.get(index).setTextColor(
				getResources().getColor(R.color.color_ffffff));
	}

	private int getQuestionBgColor(QuestionEntity questionEntity) {

		// A question whose answerContent is null or empty counts as unanswered and gets
		// color_f8f8f8. An answered question gets color_eae7e7.
		return questionEntity.answerContent == null
				|| "".equals(questionEntity.answerContent) ? getResources()
				.getColor(R.color.color_f8f8f8) : getResources().getColor(
				R.color.color_eae7e7);
	}

	private int getQuestionTextColor(QuestionEntity questionEntity) {
		// An unanswered required question gets color_ce0000, an unanswered optional one gets
		// color_000000, and any answered question gets color_a5a5a5.
		return questionEntity.answerContent == null
				|| "".equals(questionEntity.answerContent) ? (questionEntity.requiredInd ? getResources()
				.getColor(R.color.color_ce0000) : getResources().getColor(
				R.color.color_000000))
				: getResources().getColor(R.color.color_a5a5a5);

	}

	/**
	 * 刷新问题列表的信息
	 * 
	 * @param index
	 */
	public void refreshQuestion(int index) {
		if (questionTagList != null && questionTagList.size() > 0) {
			// Tags and questions are matched by index, so both lists must be the same size.
			for (int i = 0; i < questionTagList.size(); i++) {
				TextView textView = questionTagList.get(i);
				textView.setBackgroundColor(getQuestionBgColor(questionEntityList
						.get(i)));
				textView.setTextColor(getQuestionTextColor(questionEntityList
						.get(i)));
			}
		}
		setSelection(index);
	}

}
