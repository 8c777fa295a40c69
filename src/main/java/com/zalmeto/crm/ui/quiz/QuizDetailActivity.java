/*
 * Shows a quiz one question at a time, lets the user answer it or only view it, and submits all
 * the answers. Each page is built from the question entity at currentIndex, and the user's answer
 * is written back into that entity by setAnswerContent before the page changes or is submitted. So
 * the entities always hold the answers, and the on-screen views hold only the page being shown. On
 * submit, every question is checked for required answers. The answers are then turned into a JSON
 * string and sent through quizManager; on success the screen switches to view mode and a refresh
 * broadcast is sent.
 */
package com.zalmeto.crm.ui.quiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.quiz.ProgressPopUp.IQuestionChangedListener;
import com.zalmeto.crm.ui.quiz.entity.QuizAnswerEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizAnswerEntity.OptionAnswerEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizAnswerEntity.QuestionAnswerEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity.QuestionEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity.QuestionOptionEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.MyEditText;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.layout_quiz_detail)
public class QuizDetailActivity extends BaseActivity{
	public final static String EXTRA_QUIZDETAILENTITY = "EXTRA_QUIZDETAILENTITY";
	public final static String EXTRA_QUIZMODE = "EXTRA_QUIZMODE";
	
	/**
	 * Answer mode allows editing and submitting; backing out asks for confirmation first.
	 */
	public final static String EXTRA_QUIZMODE_ANSWER = "EXTRA_QUIZMODE_ANSWER";//答题模式
	/**
	 * View mode disables the inputs, hides the submit button and keeps the last page's next button
	 * disabled.
	 */
	public final static String EXTRA_QUIZMODE_VIEW = "EXTRA_QUIZMODE_VIEW";//查看模式
	
	@InjectView(R.id.titlebar)
	private TitleBarView titleBarView;
	@Inject
	private QuizManager quizManager; 
	private QuizDetailEntity quizDetailEntity;
	private PopupWindow popupWindow;
	//当前题目索引
	private int currentIndex;
	/**
	 * Holds one input view per option of the question currently shown, in the same order as
	 * questionOptionList: radio buttons, check boxes, or a single EditText for text questions.
	 * Extra-text fields are reached only through each button's tag, so index i here always matches
	 * option i.
	 */
	private List<View> optionViewList = new ArrayList<View>();
	/**
	 * Read from the launching intent. Any value other than the answer mode, including null, lets
	 * back navigation finish without asking.
	 */
	private String quizMode;
	
	@InjectView(R.id.quiz_detail_layout_showprogress)
	private LinearLayout showProgressLayout;
	@InjectView(R.id.quiz_detail_layout_main)
	private LinearLayout mainLayout;
	@InjectView(R.id.quiz_detail_layout_progressbar)
	private LinearLayout progressBarLayout;
	//按钮控制区域
	@InjectView(R.id.quiz_detail_layout_navigationbar)
	private LinearLayout navigationBarLayout;
	@InjectView(R.id.quiz_detail_txt_progress)
	private TextView progressTextView;
	@InjectView(R.id.quiz_detail_txt_currentindex)
	private TextView currentIndexTextView;
	@InjectView(R.id.quiz_detail_txt_totalcount)
	private TextView totalCountTextView;
	@InjectView(R.id.quiz_detail_txt_questionrequiredind)
	private TextView questionRequiredIndTextView;
	//题目
	@InjectView(R.id.quiz_detail_txt_questionindex)
	private TextView questionIndexTextView;
	@InjectView(R.id.quiz_detail_txt_questiontitle)
	private TextView questionTitleTextView;
	@InjectView(R.id.quiz_detail_layout_questionoption)
	private LinearLayout questionOptionLayout;
	//按钮
	@InjectView(R.id.quiz_detail_btn_showprogress)
	private Button showProgressButton;
	@InjectView(R.id.quiz_detail_btn_next)
	private Button nextButton;
	@InjectView(R.id.quiz_detail_btn_previous)
	private Button previousButton;
	
	private ProgressPopUp progressPopUp;
	
	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the title bar's left button.
		checkBeforeReturn();
	}
	
	private void checkBeforeReturn(){
		// Only answer mode can have unsubmitted input, so only that mode asks. Choosing to
		// continue just closes the dialog.
		if(EXTRA_QUIZMODE_ANSWER.equals(quizMode)){
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您的点评尚未提交，是否要放弃本次点评？")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					QuizDetailActivity.this.finish();
				}
			})
			.setNegativeButton("继续点评", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}else{
			this.finish();
		}
	}

	@Override
	protected void onProgressDialogCanceled() {
		// Cancelling the progress dialog also resets the request count and cancels all quiz
		// manager tasks, so a pending save cannot deliver a result later.
		resetRequestingCount();
		quizManager.cancelAllTask();
	}

	@Override
	protected void initView() {
		titleBarView.setTitle("发表点评");
		titleBarView.getLeftBtn().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				checkBeforeReturn();
			}
		});
		titleBarView.setRightBtn("提交", new OnClickListener(){
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		titleBarView.setRightBtnVisibility(View.VISIBLE);
		
		// Posted so that it runs after layout, when getHitRect returns the button's real bounds.
		// The hit area then grows by 5dp on every side, and the parent layout routes touches in
		// that area to the small button.
		showProgressLayout.post(new Runnable(){
			@Override
			public void run() {
				Rect delegateArea = new Rect();//扩大显示弹窗按钮的点击区域
				showProgressButton.getHitRect(delegateArea);
				delegateArea.left-= UiTools.dip2px(QuizDetailActivity.this, 5);
				delegateArea.right+= UiTools.dip2px(QuizDetailActivity.this, 5);
				delegateArea.top-= UiTools.dip2px(QuizDetailActivity.this, 5);
				delegateArea.bottom+= UiTools.dip2px(QuizDetailActivity.this, 5);
				TouchDelegate delegate = new TouchDelegate(delegateArea, showProgressButton);
				showProgressLayout.setTouchDelegate(delegate);
			}
		});
		progressPopUp = new ProgressPopUp(this);
		progressPopUp.setOnQuestionChangedListener(new IQuestionChangedListener() {
			@Override
			public void onQuestionChanged(int index) {
				// Picking the question already shown is ignored, so the page is not saved and
				// rebuilt for nothing.
				if(index != currentIndex){
					setCurrentIndex(index);
				}
			}
		});
		popupWindow = new PopupWindow(progressPopUp,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT); 
		// A non-null background together with outside-touchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		progressPopUp.setPopupWindow(popupWindow);
		
		showProgressButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!popupWindow.isShowing()){
					// The popup is refreshed with the current index before each showing, so it
					// marks the question on screen.
					progressPopUp.refreshQuestion(currentIndex);
					popupWindow.showAsDropDown(navigationBarLayout, 0, -15); 
				}
			}
		});
		previousButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The previous button is disabled at index 0 by setCurrentIndex, so this never
				// goes below zero.
				setCurrentIndex(currentIndex -1);
			}
		});
		nextButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// On the last question, the next button acts as submit, matching the label
				// setCurrentIndex gives it.
				if(currentIndex == quizDetailEntity.questionList.size()-1){
					commit();
				}else{
					setCurrentIndex(currentIndex+1);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// progressPopUp is created in initView, so this method depends on initView having run
		// first.
		quizDetailEntity = (QuizDetailEntity)getIntent().getSerializableExtra(EXTRA_QUIZDETAILENTITY);
		quizMode = getIntent().getStringExtra(EXTRA_QUIZMODE);
		if(EXTRA_QUIZMODE_VIEW.equals(quizMode)){
			titleBarView.setRightBtnVisibility(View.INVISIBLE);
		}
		progressPopUp.setQuestionEntityList(quizDetailEntity.questionList);
		totalCountTextView.setText("/" + quizDetailEntity.questionList.size());
		// weightSum equals the question count, so the progress text's weight of currentIndex+1
		// fills that share of the bar. With 10 questions at index 2, it fills 3/10 of the width.
		progressBarLayout.setWeightSum(quizDetailEntity.questionList.size());
		// On this first call optionViewList is still empty, so setAnswerContent saves nothing.
		setCurrentIndex(0);
	}
	
	/**
	 * Order matters here: the answers on screen are saved under the old currentIndex before it
	 * changes. Changing the index first would write this page's answers into another question.
	 */
	private void setCurrentIndex(int newCurrentIndex){
		setAnswerContent();
		currentIndex = newCurrentIndex;
		currentIndexTextView.setText(String.valueOf(currentIndex+1));
		((LinearLayout.LayoutParams)progressTextView.getLayoutParams()).weight = currentIndex+1;
		progressBarLayout.requestLayout();
		previousButton.setEnabled(currentIndex != 0);
		nextButton.setText(currentIndex == quizDetailEntity.questionList.size()-1?"提交":"下一题");
		// The button is disabled only on the last question in view mode, where submitting makes no
		// sense. With 5 questions at index 4 in view mode it is disabled; at index 3 it is
		// enabled.
		nextButton.setEnabled(currentIndex != quizDetailEntity.questionList.size()-1 || !EXTRA_QUIZMODE_VIEW.equals(quizMode));
		
		buildQuestionForm();
	}
	
	//把答案内容暂存到实体类中
	private void setAnswerContent(){
		if(optionViewList == null || optionViewList.size() == 0){
			return;
		}
		QuestionEntity questionEntity = quizDetailEntity.questionList.get(currentIndex);
		if("QAT_SINGLE".equals(questionEntity.answerType)){//单选
			// Every option's selectedInd is rewritten, so an option that was unchecked since the
			// last save is cleared too.
			for(int i=0; i<questionEntity.questionOptionList.size(); i++){
				RadioButton radioButton = (RadioButton)optionViewList.get(i);
				QuestionOptionEntity questionOptionEntity = questionEntity.questionOptionList.get(i);
				if(radioButton.isChecked()){
					questionOptionEntity.selectedInd = true;
					if(questionOptionEntity.extendableInd){
						EditText optionEditText = (EditText)radioButton.getTag();
						String tempExtendedContentString = optionEditText.getText().toString().trim();
						// If the extra-text field of the checked option is blank, the option's own
						// text becomes the answer. Otherwise the typed text replaces it.
						questionEntity.answerContent = "".equals(tempExtendedContentString)?questionOptionEntity.optionText:tempExtendedContentString;
						questionOptionEntity.extendedContent = tempExtendedContentString;
					}else{
						questionEntity.answerContent = questionOptionEntity.optionText;
					}
				}else{
					questionOptionEntity.selectedInd = false;
				}
			}
		}else if("QAT_MUTIL".equals(questionEntity.answerType)){//多选
			// Each checked option appends a comma and its text. The leading comma is stripped at
			// the end, so options A and C give ",A,C", which becomes "A,C". No checked option
			// gives an empty answer.
			String answerContentString = "";
			for(int i=0; i<questionEntity.questionOptionList.size(); i++){
				CheckBox checkBox = (CheckBox)optionViewList.get(i);
				QuestionOptionEntity questionOptionEntity = questionEntity.questionOptionList.get(i);
				if(checkBox.isChecked()){
					questionOptionEntity.selectedInd = true;
					if(questionOptionEntity.extendableInd){
						EditText optionEditText = (EditText)checkBox.getTag();
						String tempExtendedContentString = optionEditText.getText().toString().trim();
						answerContentString += ","+("".equals(tempExtendedContentString)?questionOptionEntity.optionText:tempExtendedContentString);
						questionOptionEntity.extendedContent = tempExtendedContentString;
					}else{
						answerContentString += ","+questionOptionEntity.optionText;
					}
				}else{
					questionOptionEntity.selectedInd = false;
				}
			}
			questionEntity.answerContent = "".equals(answerContentString)?"":answerContentString.substring(1);
		}else{//文本
			// Any other answer type was built as one text editor, whose inner EditText is the only
			// entry in optionViewList.
			EditText editText = (EditText)optionViewList.get(0);
			questionEntity.answerContent = editText.getText().toString().trim();
		}
	}
	
	private void buildQuestionForm(){
		QuestionEntity questionEntity = quizDetailEntity.questionList.get(currentIndex);
		
		questionRequiredIndTextView.setVisibility(questionEntity.requiredInd?View.VISIBLE:View.INVISIBLE);
		questionIndexTextView.setTextColor(questionEntity.requiredInd?getResources().getColor(R.color.color_ce0000):getResources().getColor(R.color.color_2b2b2b));
		// Numbers below 10 are padded to two digits: index 4 shows "05" and index 9 shows "10".
		questionIndexTextView.setText(new StringBuilder().append((currentIndex<9?"0":"")).append(currentIndex+1).toString());
		if("QAT_SINGLE".equals(questionEntity.answerType)){
			SpannableString sp = new SpannableString(new StringBuilder().append(questionEntity.questionName).append("（单选）").toString());
			// The span starts right after the question name and covers the 4 characters of the
			// appended type label, so only that label is colored.
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_0385da)), questionEntity.questionName.length(), questionEntity.questionName.length()+4	, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			questionTitleTextView.setText(sp);
		}else if("QAT_MUTIL".equals(questionEntity.answerType)){
			SpannableString sp = new SpannableString(new StringBuilder().append(questionEntity.questionName).append("（多选）").toString());
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_0385da)), questionEntity.questionName.length(), questionEntity.questionName.length()+4	, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			questionTitleTextView.setText(sp);
		}else{
			questionTitleTextView.setText(questionEntity.questionName);
		}
		
		buildQuestionFormOption();
	}
	
	private void buildQuestionFormOption(){
		// Clearing both the layout and the list keeps optionViewList matched to the views of this
		// question alone.
		questionOptionLayout.removeAllViews();
		optionViewList.clear();
		LinearLayout.LayoutParams layoutParams;
		
		QuestionEntity questionEntity = quizDetailEntity.questionList.get(currentIndex);
		if("QAT_SINGLE".equals(questionEntity.answerType)){//单选
			if(questionEntity.questionOptionList != null && questionEntity.questionOptionList.size() > 0){
				// Single-choice buttons share one RadioGroup, which keeps only one checked at a
				// time. The extra-text fields are also placed in the group, but they do not affect
				// which button is checked.
				RadioGroup radioGroup = new RadioGroup(this);
				radioGroup.setOrientation(RadioGroup.VERTICAL);
				LinearLayout.LayoutParams rgLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rgLayoutParams.topMargin = UiTools.dip2px(this, 15);
				questionOptionLayout.addView(radioGroup, rgLayoutParams);
				for(QuestionOptionEntity optionEntity :questionEntity.questionOptionList){
					RadioButton radioButton = new RadioButton(this);
					//添加到RadioGroup中必须指定RadioGroup.LayoutParams
					layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = UiTools.dip2px(this, 15);
					radioGroup.addView(radioButton, layoutParams);
					radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.comm_radiobutton_selector));
					// The checked state is listed first because the empty state set matches any
					// state and would otherwise always win. Checked text is blue; all other text
					// is dark.
					radioButton.setTextColor(new ColorStateList(
							new int[][]{
								new int[]{android.R.attr.state_checked},
								new int[0]
							}
									, new int[]{
											getResources().getColor(R.color.color_0385da),
											getResources().getColor(R.color.color_2b2b2b)
										}));
					radioButton.setTextSize(17);
					radioButton.setPaddingRelative(radioButton.getPaddingLeft()+UiTools.dip2px(this, 15), radioButton.getPaddingTop(), radioButton.getPaddingRight(), radioButton.getPaddingBottom());
					radioButton.setText(optionEntity.optionText);
					// This runs before the listener and tag are set, so restoring a saved
					// selection does not go through the listener. The extra field's initial
					// visibility is set from selectedInd below instead.
					radioButton.setChecked(optionEntity.selectedInd);
					radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Shows the option's extra-text field only while its button is
							// checked. Buttons without such a field have a null tag and are
							// skipped.
							if(buttonView.getTag() != null && buttonView.getTag() instanceof EditText){
								((EditText)buttonView.getTag()).setVisibility(isChecked?View.VISIBLE:View.GONE);
							}
						}
					});
					optionViewList.add(radioButton);
					
					if(optionEntity.extendableInd){
						EditText editText = new EditText(this);
						layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UiTools.dip2px(this, 60));
						layoutParams.topMargin = UiTools.dip2px(this, 5);
						radioGroup.addView(editText, layoutParams);
						editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_edittext2_bg));
						editText.setTextSize(13);
						editText.setGravity(Gravity.LEFT|Gravity.TOP);
						// Limits the extra text to 100 characters.
						InputFilter[] filters = {new LengthFilter(100)};//设置文字最大个数为100
						editText.setFilters(filters);
						// The tag is the only link from a button to its extra field.
						// setAnswerContent, setOptionViewDisabled and the check listener all read
						// it.
						radioButton.setTag(editText);
						editText.setVisibility(optionEntity.selectedInd?View.VISIBLE:View.GONE);
						// Restores the text saved earlier for this option, so moving away and back
						// keeps it.
						editText.setText(optionEntity.extendedContent);
					}
				}
			}
		}else if("QAT_MUTIL".equals(questionEntity.answerType)){//多选
			if(questionEntity.questionOptionList != null && questionEntity.questionOptionList.size() > 0){
				// Check boxes go straight into the option layout, with no group, so any number can
				// be checked at once.
				for(QuestionOptionEntity optionEntity :questionEntity.questionOptionList){
					CheckBox checkBox = new CheckBox(this);
					layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = UiTools.dip2px(this, 15);
					questionOptionLayout.addView(checkBox, layoutParams);
					checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.comm_checkbox_selector));
					checkBox.setTextColor(new ColorStateList(
							new int[][]{
								new int[]{android.R.attr.state_checked},
								new int[0]
							}
									, new int[]{
											getResources().getColor(R.color.color_0385da),
											getResources().getColor(R.color.color_2b2b2b)
										}));
					checkBox.setTextSize(17);
					checkBox.setPaddingRelative(checkBox.getPaddingLeft()+UiTools.dip2px(this, 15), checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
					checkBox.setText(optionEntity.optionText);
					checkBox.setChecked(optionEntity.selectedInd);
					checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(buttonView.getTag() != null && buttonView.getTag() instanceof EditText){
								((EditText)buttonView.getTag()).setVisibility(isChecked?View.VISIBLE:View.GONE);
							}
						}
					});
					optionViewList.add(checkBox);
					
					if(optionEntity.extendableInd){
						EditText editText = new EditText(this);
						layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UiTools.dip2px(this, 60));
						layoutParams.topMargin = UiTools.dip2px(this, 5);
						questionOptionLayout.addView(editText, layoutParams);
						editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_edittext2_bg));
						editText.setTextSize(13);
						editText.setGravity(Gravity.LEFT|Gravity.TOP);
						InputFilter[] filters = {new LengthFilter(100)};//设置文字最大个数为100
						editText.setFilters(filters);
						checkBox.setTag(editText);
						editText.setVisibility(optionEntity.selectedInd?View.VISIBLE:View.GONE);
						editText.setText(optionEntity.extendedContent);
					}
				}
			}
		}else{//文本
			MyEditText myEditText = new MyEditText(mContext);
			layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UiTools.dip2px(this, 180));
			layoutParams.topMargin = UiTools.dip2px(this, 15);
			questionOptionLayout.addView(myEditText, layoutParams);
			// The inner EditText is stored, not the wrapper, so setAnswerContent can read its text
			// directly.
			optionViewList.add(myEditText.getEditText());
			myEditText.setText(questionEntity.answerContent);
		}
		
		if(EXTRA_QUIZMODE_VIEW.equals(quizMode)){
			setOptionViewDisabled();
		}
	}
	
	/**
	 * Input type TYPE_NULL is set as well as disabling the extra fields, so focusing them does not
	 * bring up typing. This covers only the views of the page currently shown;
	 * buildQuestionFormOption calls it again for each page built in view mode.
	 */
	private void setOptionViewDisabled(){
		for(View view : optionViewList){
			view.setEnabled(false);
			if(view.getTag() != null && view.getTag() instanceof EditText){
				((EditText)view.getTag()).setEnabled(false);
				((EditText)view.getTag()).setInputType(InputType.TYPE_NULL);
			}
		}
	}
	
	private void commit(){
		// The page on screen is saved first, so the checks below see its latest input.
		setAnswerContent();
		// Questions are checked in order, and the first one that fails is shown and stops the
		// submit. The message for it comes from checkMandatoryForQuestion.
		for(int i=0;i<quizDetailEntity.questionList.size();i++){
			if(!checkMandatoryForQuestion(i)){
				setCurrentIndex(i);
				return;
			}
		}
		
		//构造提交答案实体类
		QuizAnswerEntity quizAnswerEntity = new QuizAnswerEntity();
		quizAnswerEntity.answerJson = new ArrayList<QuizAnswerEntity.QuestionAnswerEntity>();
		for(QuestionEntity questionEntity : quizDetailEntity.questionList){
			QuestionAnswerEntity questionAnswerEntity = new QuestionAnswerEntity();
			questionAnswerEntity.questionId = questionEntity.questionId;
			// Text carries the answerContent built by setAnswerContent for every type. For choice
			// questions this is the joined option or extra texts.
			questionAnswerEntity.text = questionEntity.answerContent;
			// Only selected options are sent. Extra text is sent only for options that allow it
			// and is null for the rest.
			if(questionEntity.questionOptionList != null && questionEntity.questionOptionList.size() >0){
				questionAnswerEntity.optionList = new ArrayList<QuizAnswerEntity.OptionAnswerEntity>();
				for(QuestionOptionEntity optionEntity : questionEntity.questionOptionList){
					if(optionEntity.selectedInd){
						OptionAnswerEntity optionAnswerEntity = new OptionAnswerEntity();
						optionAnswerEntity.optionId = optionEntity.optionId;
						optionAnswerEntity.extendedContent = optionEntity.extendableInd?optionEntity.extendedContent:null;
						questionAnswerEntity.optionList.add(optionAnswerEntity);
					}
				}
			}
			quizAnswerEntity.answerJson.add(questionAnswerEntity);
		}
		// The answers go to the save call as one JSON string, together with quizPublishDetailId.
		String answerString = CRMJsonParser.getInstance().serializerJson(quizAnswerEntity);
		
		quizManager.save(new DefaultUICallback<CRMBaseEntity>() {
			@Override
			public void onReceivedResult(CRMBaseEntity result) {
				super.onReceivedResult(result);
				String tempEndInfo;
				// A non-empty ending message from the quiz is shown. Otherwise a default success
				// text is used.
				if(quizDetailEntity.ending != null && !"".equals(quizDetailEntity.ending)){
					tempEndInfo = quizDetailEntity.ending;
				}else{
					tempEndInfo = "提交成功";
				}
				// After a successful save the screen becomes read-only: view mode is set before
				// the next button's state is recomputed with the same rule as in setCurrentIndex,
				// so on the last question the button turns disabled.
				quizMode = EXTRA_QUIZMODE_VIEW;
				titleBarView.setRightBtnVisibility(View.INVISIBLE);
				nextButton.setEnabled(currentIndex != quizDetailEntity.questionList.size()-1 || !EXTRA_QUIZMODE_VIEW.equals(quizMode));
				setOptionViewDisabled();
				// Sends the quizPublishDetailId so that listeners for this action can refresh the
				// matching quiz entry.
				Intent broadcastIntent = new Intent("com.zalmeto.crm.ui.quiz.QuizListRefresh");
				broadcastIntent.putExtra("quizPublishDetailId", quizDetailEntity.quizPublishDetailId);
				sendBroadcast(broadcastIntent);
				mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
				.setTitle("提交成功").setContent(tempEndInfo).setLeftButton("确定", new OnClickListener(){
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				})
				.setRightButton("回个人中心", new OnClickListener(){
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						CRMMainScreenActivity.launchPersonalCenter(QuizDetailActivity.this);
					}
				}).show();
			}
		}, quizDetailEntity.quizPublishDetailId,answerString);
	}
	
	/*
	 * 检查问题是否满足必须填写
	 * 返回true，则满足必须填写或者不用填写
	 * 返回false，则不满足必须填写
	 * */
	private boolean checkMandatoryForQuestion(int questionIndex){
		// It reads only the entities, so setAnswerContent must have saved the page on screen
		// first. commit does this.
		QuestionEntity questionEntity = quizDetailEntity.questionList.get(questionIndex);
		
		if(questionEntity.requiredInd){//需要判断
			// For text questions, an answer that is null or empty fails. setAnswerContent trims
			// it, so whitespace alone also fails.
			if("QAT_TEXT".equals(questionEntity.answerType)){//文本
				if(questionEntity.answerContent == null || "".equals(questionEntity.answerContent)){
					UiTools.showInfoDialog(QuizDetailActivity.this, "问题" + (questionIndex<9?"0":"") + (questionIndex+1)  + "为必答问题，请填写答案！");
					return false;
				}
			}else if("QAT_SINGLE".equals(questionEntity.answerType)){//单选
				// Only the first selected option is used. If it allows extra text, that text must
				// not be blank.
				QuestionOptionEntity seletedEntity = null;
				for(QuestionOptionEntity questionOptionEntity:questionEntity.questionOptionList){
					if(questionOptionEntity.selectedInd){
						seletedEntity = questionOptionEntity;
						break;
					}
				}
				if(seletedEntity == null){
					UiTools.showInfoDialog(QuizDetailActivity.this, "问题" + (questionIndex<9?"0":"") + (questionIndex+1) + "为必答问题，请选择答案！");
					return false;
				}
				if(seletedEntity.extendableInd && (seletedEntity.extendedContent == null || "".equals(seletedEntity.extendedContent.trim()))){
					UiTools.showInfoDialog(QuizDetailActivity.this, "问题" + (questionIndex<9?"0":"") + (questionIndex+1) + "为必答问题，请填写补充说明！");
					return false;
				}
			}else if("QAT_MUTIL".equals(questionEntity.answerType)){//多选
				boolean mutilSelected = false;
				// Any selected option that allows extra text but has blank text fails at once,
				// before the remaining options are looked at.
				for(QuestionOptionEntity questionOptionEntity:questionEntity.questionOptionList){
					if(questionOptionEntity.selectedInd){
						mutilSelected= true;
						if(questionOptionEntity.extendableInd && (questionOptionEntity.extendedContent == null || "".equals(questionOptionEntity.extendedContent.trim()))){
							UiTools.showInfoDialog(QuizDetailActivity.this, "问题" + (questionIndex<9?"0":"") + (questionIndex+1) + "为必答问题，请填写补充说明！");
							return false;
						}
					}
				}
				// Fails when no option is selected, using the same two-digit question number as
				// the page label.
				if(!mutilSelected){
					UiTools.showInfoDialog(QuizDetailActivity.this, "问题" + (questionIndex<9?"0":"") + (questionIndex+1)  + "为必答问题，请选择答案！");
					return false;
				}
			}
		}
		
		// Questions that are not required, and required ones of any other answer type, always
		// pass.
		return true;
	}
	
	
	
}
