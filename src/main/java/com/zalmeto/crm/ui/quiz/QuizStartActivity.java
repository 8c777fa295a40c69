/*
 * Shows the summary of a quiz passed in as a QuizDetailEntity extra, and on the start button
 * forwards the same entity to QuizDetailActivity in answer mode before closing itself. When the
 * screen is destroyed it sends an event that asks for the personal message count to be refreshed.
 */
package com.zalmeto.crm.ui.quiz;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.TitleBarView;

/**
 * 开始点评
 * 
 */
@ContentView(R.layout.layout_quiz_start)
public class QuizStartActivity extends BaseActivity {

	/**
	 * Extra key used both to receive the entity here and to pass it on to QuizDetailActivity.
	 */
	public static final String EXTRA_QUIZDETAILENTITY = "EXTRA_QUIZDETAILENTITY";

	@InjectView(R.id.titlebar)
	private TitleBarView titleBarView;

	@InjectView(R.id.quiz_start_txt_welcome)
	private TextView welcomeTextView;

	@InjectView(R.id.quiz_start_btn_start)
	private Button startButton;

	private QuizDetailEntity quizDetailEntity;

	@Override
	protected void initView() {
		titleBarView.setTitle("发表点评");
		titleBarView.setRightBtnVisibility(View.INVISIBLE);

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener reads quizDetailEntity when clicked, so it sees the value that
				// initData set.
				Intent intent = new Intent();
				intent.putExtra(EXTRA_QUIZDETAILENTITY,
						quizDetailEntity);
				intent.putExtra("EXTRA_QUIZMODE",
						"EXTRA_QUIZMODE_ANSWER");
				UiTools.startActivity(QuizStartActivity.this, intent, QuizDetailActivity.class);
				// Finishing removes this screen from the back stack, so back from the detail
				// screen does not return here.
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		quizDetailEntity = (QuizDetailEntity) intent
				.getSerializableExtra(EXTRA_QUIZDETAILENTITY);
		// Relies on the starting intent carrying the entity under EXTRA_QUIZDETAILENTITY.
		welcomeTextView.setText(quizDetailEntity.summary);
	}

	@Override
	protected void onProgressDialogCanceled() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, including after the start button is pressed.
		mEventManager.sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);
	}
}
