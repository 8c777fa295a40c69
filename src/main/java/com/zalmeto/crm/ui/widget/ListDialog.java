/*
 * Shows a list inside a custom-styled dialog with a title and, depending on the mode, one button,
 * a left/right pair or no buttons at all. Callers fill a Builder, which stores every setting in an
 * AlertParams. create() then builds the dialog with the chosen DialogModle and shows it. Only
 * after that does it push the title, adapter, item listener and button settings into the views.
 * The views exist only once onCreate has inflated the layout, which show() triggers, so the
 * instance setters must not run before show().
 */
package com.zalmeto.crm.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.CRMCareproviderInfoEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.tools.UiTools;

public class ListDialog extends AlertDialog{
	
	
	private Context mContext;
	private View mDialogMain,mDialogSingleArea,mDialogDoubleArea;
	private TextView mTitleTv;
	private Button mLeftB,mRightB,mSingleB;
	private ListView mListView;
	private ListAdapter mListAdapter;
	private DialogModle dialogModle;
	/**
	 * Chooses the button row: singlebutton shows only the single-button area, doublebutton only
	 * the left/right pair, and gone or a null mode hides both.
	 */
	public static enum DialogModle {
		singlebutton,doublebutton,gone
	}
	/**
	 * Plain holder that Builder fills before any dialog exists; create() copies its fields into
	 * the dialog's views.
	 */
	public static class AlertParams {
		public Context mContext;
		public CharSequence mTitle;
		public ListAdapter mListAdapter;
		public AdapterView.OnItemClickListener mOnItemClickListener;
		public DialogModle mDialogModle;
		public CharSequence mLeftButtonText;
		public CharSequence mRightButtonText;
		public CharSequence mSingleButtonText;
		public View.OnClickListener mLeftButtonListener;
		public View.OnClickListener mRightButtonListener;
		public View.OnClickListener mSingleButtonListener;
	}
	/**
	 * Ignores cancelable and cancelListener and always applies R.style.MyCustomDialog; dialogModle
	 * stays null, so initDialogModle hides both button areas.
	 */
	private ListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
	}
	/**
	 * The theme argument is not used: the style is always R.style.MyCustomDialog and the mode is
	 * left null.
	 */
	private ListDialog(Context context, int theme) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
	}

	/**
	 * The constructor Builder uses; the mode is kept until onCreate so that initDialogModle can
	 * apply it once the views exist.
	 */
	private ListDialog(Context context, DialogModle dialogModle) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
		this.dialogModle = dialogModle;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the AlertDialog's standard content with the custom layout; every view field is
		// looked up from it in initView, so they are all null until this runs.
		View dialogView = UiTools.getLayoutInflater().inflate(R.layout.view_comm_listdialog, null, false);
		super.setContentView(dialogView);
		initView();
	}
	private void initView() {
		mDialogMain = findViewById(R.id.dialog_main);
		mTitleTv = (TextView) findViewById(R.id.dialog_title);
		mListView = (ListView) findViewById(R.id.dialog_content);
		mLeftB = (Button) findViewById(R.id.dialog_leftbutton);
		mRightB = (Button) findViewById(R.id.dialog_rightbutton);
		mSingleB = (Button) findViewById(R.id.dialog_singlebutton);
		mDialogSingleArea = findViewById(R.id.dialog_single_bt);
		mDialogDoubleArea = findViewById(R.id.dialog_double_bt);
		// Visibility is decided here, before any button text or listener, which create() applies
		// later.
		initDialogModle();
		// Default action for the single button; setSingleButton replaces it only when given a
		// non-null listener.
		mSingleB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
	
	private void initDialogModle() {
		if (dialogModle==DialogModle.singlebutton) {
			mDialogSingleArea.setVisibility(View.VISIBLE);
			mDialogDoubleArea.setVisibility(View.GONE);
		}else if (dialogModle==DialogModle.doublebutton) {
			mDialogSingleArea.setVisibility(View.GONE);
			mDialogDoubleArea.setVisibility(View.VISIBLE);
		}else {
			mDialogSingleArea.setVisibility(View.GONE);
			mDialogDoubleArea.setVisibility(View.GONE);
		}
	}
	/**
	 * A null listener keeps the dismiss-on-click default installed in initView. Like every
	 * instance setter here, it needs the views and so must be called after show().
	 */
	public void setSingleButton(int textId,final View.OnClickListener lis) {
		mSingleB.setText(textId);
		if (lis != null) {
			mSingleB.setOnClickListener(lis);
		}
	}
	public void setSingleButton(CharSequence text,final View.OnClickListener lis) {
		mSingleB.setText(text);
		if (lis != null) {
			mSingleB.setOnClickListener(lis);
		}
	}
	/**
	 * Unlike setSingleButton, the listener is set unconditionally, so passing null leaves the
	 * right button with no click action.
	 */
	public void setRightButton(int textId, final View.OnClickListener lis) {
		mRightB.setText(textId);
		mRightB.setOnClickListener(lis);
	}
	
	
	public void setRightButton(CharSequence text, final View.OnClickListener lis) {
		mRightB.setText(text);
		mRightB.setOnClickListener(lis);
	}
	
	public void setLeftButton(int textId, final View.OnClickListener lis) {
		mLeftB.setText(textId);
		mLeftB.setOnClickListener(lis);
	}
	
	
	public void setLeftButton(CharSequence text, final View.OnClickListener lis) {
		mLeftB.setText(text);
		mLeftB.setOnClickListener(lis);
	}
	
	/**
	 * Writes to the layout's own title TextView rather than the framework title area; before
	 * onCreate, mTitleTv is still null.
	 */
	@Override
	public void setTitle(int textId) {
		mTitleTv.setText(textId);
	}
	
	@Override
	public void setTitle(CharSequence text) {
		mTitleTv.setText(text);
	}
	

	public void initData(CRMCareproviderInfoEntity result) {
		
	}
	
	/**
	 * Collects settings without touching any view, so its setters may be called in any order and
	 * repeated; the last value wins.
	 */
	public static class Builder {
		private AlertParams p;
		/**
		 * listAdapter must not be null, because create() calls notifyDataSetChanged on it.
		 */
		public Builder(Context context,DialogModle dialogModle,ListAdapter listAdapter) {
			p= new AlertParams();
			p.mListAdapter= listAdapter;
			p.mContext = context;
			p.mDialogModle = dialogModle;
		}
		public Builder setSingleButton(int textId,final View.OnClickListener lis) {
			// Resource ids are resolved to text immediately with the builder's Context, so the
			// dialog later receives a plain CharSequence.
			p.mSingleButtonText = p.mContext.getText(textId);
			p.mSingleButtonListener = lis;
			return this;
		}
		public Builder setSingleButton(CharSequence text,final View.OnClickListener lis) {
			p.mSingleButtonText = text;
			p.mSingleButtonListener = lis;
			return this;
		}
		public Builder setRightButton(int textId, final View.OnClickListener lis) {
			p.mRightButtonText = p.mContext.getText(textId);
			p.mRightButtonListener = lis;
			return this;
		}
		
		
		public Builder setRightButton(CharSequence text, final View.OnClickListener lis) {
			p.mRightButtonText = text;
			p.mRightButtonListener = lis;
			return this;
		}
		
		public Builder setLeftButton(int textId, final View.OnClickListener lis) {
			p.mLeftButtonText = p.mContext.getText(textId);
			p.mLeftButtonListener = lis;
			return this;
		}
		
		public Builder setLeftButton(CharSequence text, final View.OnClickListener lis) {
			p.mLeftButtonText = text;
			p.mLeftButtonListener = lis;
			return this;
		}
		
		public Builder setTitle(int textId) {
			p.mTitle = p.mContext.getText(textId);
			return this;
		}
		
		public Builder setTitle(CharSequence text) {
			p.mTitle = text;
			return this;
		}
		public Builder setOnItemClickListener(final AdapterView.OnItemClickListener lis) {
			p.mOnItemClickListener = lis;
			return this;
		}
		/**
		 * Order matters here: show() runs onCreate, which inflates the layout and finds the views,
		 * and every setter after it depends on those views.
		 */
		public ListDialog create() {
			final ListDialog dialog  = new ListDialog(p.mContext, p.mDialogModle);
			dialog.show();
			dialog.setTitle(p.mTitle);
			dialog.setListAdapter(p.mListAdapter);
			// The adapter is both remembered in the dialog's field and attached to the ListView.
			// The item listener may be null, which leaves the rows without a click action.
			dialog.getListView().setAdapter(p.mListAdapter);
			dialog.getListView().setOnItemClickListener(p.mOnItemClickListener);
			dialog.getListAdapter().notifyDataSetChanged();
			// Any mode other than singlebutton, gone included, fills the left/right buttons; with
			// gone their area stays hidden, and button texts that were never set show as empty.
			if (p.mDialogModle==DialogModle.singlebutton) {
				dialog.setSingleButton(p.mSingleButtonText, p.mSingleButtonListener);
			}else {
				dialog.setLeftButton(p.mLeftButtonText, p.mLeftButtonListener);
				dialog.setRightButton(p.mRightButtonText, p.mRightButtonListener);
			}
			
			return dialog;
		}
		/**
		 * Returns the result of create(), whose dialog is already on screen because create() shows
		 * it.
		 */
		public ListDialog show() {
			ListDialog dialog = create();
			return dialog;
		}
		
	}
	
	/**
	 * @return the mListView
	 */
	@Override
	public ListView getListView() {
		// Overrides AlertDialog's getter to return the ListView from the custom layout; it is null
		// before onCreate.
		return mListView;
	}
	/**
	 * Returns the adapter stored by setListAdapter, not one read back from the ListView, so the
	 * two can differ if only one of them is changed.
	 */
	public ListAdapter getListAdapter() {
		return mListAdapter;
	}
	/**
	 * Stores the reference only and does not attach it to the ListView, which create() does
	 * separately.
	 */
	public void setListAdapter(ListAdapter mListAdapter) {
		this.mListAdapter = mListAdapter;
	}
}
