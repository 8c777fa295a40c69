/*
 * Screen where the user types a question and submits it. A live counter shows the typed length out
 * of 200. Submitting is refused with a toast when the trimmed text is empty. On success the screen
 * sends the CONSULT_MAIN_REFRESH event so listeners reload, then closes itself. Canceling the
 * progress dialog cancels every pending request of its ConsultManager.
 */
package com.zalmeto.crm.ui.consult;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.annotation.SetOnclickToThis;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.widget.TitleBarView;

/**
 * 提问页面
 */
@ContentView(R.layout.layout_consult_ask)
public class AskActivity extends BaseActivity implements OnClickListener {

	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;
	@InjectView(R.id.feedback_commitBtton)
	@SetOnclickToThis
	private Button mCommit;
	@InjectView(R.id.feedback_proposal)
	private EditText mProposal;
	@InjectView(R.id.feedback_textlength)
	private TextView mTextLength;
	
	/**
	 * Created in initView, which must run before any click or dialog cancel uses it.
	 */
	private ConsultManager mConsultManager;

	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
		mConsultManager.cancelAllTask();
	}

	@Override
	protected void initView() {
		mConsultManager = new ConsultManager();
		mTitleBarView.setTitle("提问");
		
		mProposal.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter reports the raw length, spaces included, so 12 typed characters show
				// "12/200".
				mTextLength.setText(s.length()+"/200");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected void initData() {
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_commitBtton:// 提交
			// Only this emptiness check trims; the untrimmed text is what gets sent, so "  hi "
			// goes out with its spaces.
			if(TextUtils.isEmpty(mProposal.getText().toString().trim())){
				ToastUtil.showMessage("请输入问题");
				return;
			}
			mConsultManager.ask(new DefaultUICallback<CRMBaseEntity>() {
				@Override
				public void onReceivedResult(CRMBaseEntity result) {
					super.onReceivedResult(result);
					ToastUtil.showMessage("提交成功");
					// ConsultListActivity registers for this event and reloads its list when it
					// arrives.
					mEventManager.sendEvent("CONSULT_MAIN_REFRESH", null);
					AskActivity.this.finish();
				}
			}, mProposal.getText().toString());
			break;
		default:
			break;
		}
	}
}
