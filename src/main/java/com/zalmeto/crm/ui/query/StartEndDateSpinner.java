/*
 * Shows a date-range filter as a popup under the spinner and keeps two pairs of values: the start
 * and end dates last committed (startDate, endDate) and the pending dates typed into the popup's
 * two text views. createPopupWindow builds the StartEndDatePopUp, and the setters write through to
 * that popup, so it must run before setStartDate or setEndDate. Tapping either date opens a
 * DatePickerDialog that writes back into the tapped view. Confirm checks the pending range and,
 * only if it passes, copies it into the committed fields, closes the popup and calls
 * IDateChangedListener.onDateChanged. Cancel closes the popup without committing.
 */
package com.zalmeto.crm.ui.query;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.tools.ToastUtil;

import java.util.Calendar;
import java.util.Date;

public class StartEndDateSpinner extends BaseSpinner {

	/**
	 * Optional lower bound for the start date; it is only checked on confirm when it is non-null
	 * and non-empty.
	 */
	private String admissionDate;
	/**
	 * Optional upper bound for the end date, checked on confirm under the same non-empty rule as
	 * admissionDate.
	 */
	private String dischargeDate;
	/**
	 * Committed start date text; it changes only through setStartDate or a confirm that passes,
	 * never while the user is still picking.
	 */
	private String startDate;
	private String endDate;
	private StartEndDatePopUp startEndDatePopUp;
	/**
	 * Called after a confirm that passes, once the popup has been dismissed; may be null.
	 */
	private IDateChangedListener dateChangedListener;

	public StartEndDateSpinner(Context context) {
		super(context);
	}

	public StartEndDateSpinner(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public StartEndDateSpinner(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public void setDateChangedListener(IDateChangedListener dateChangedListener) {
		this.dateChangedListener = dateChangedListener;
	}

	public void setAdmissionDate(String admissionDate) {
		this.admissionDate = admissionDate;
	}

	public void setDischargeDate(String dischargeDate) {
		this.dischargeDate = dischargeDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
		// Also shows the value in the popup so the next edit starts from it; throws if
		// createPopupWindow has not yet built the popup.
		startEndDatePopUp.startDateTextView.setText(startDate);
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
		startEndDatePopUp.endDateTextView.setText(endDate);
	}

	@Override
	protected void createPopupWindow() {
		// The spinner shows a fixed label rather than the chosen range.
		spinnerTextView.setText("筛选日期");

		startEndDatePopUp = new StartEndDatePopUp(getContext());
		popupWindow = new PopupWindow(startEndDatePopUp, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable so that a touch outside the
		// popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	/**
	 * Notification only: listeners read the new range through getStartDate and getEndDate.
	 */
	public interface IDateChangedListener {
		void onDateChanged();
	}

	/**
	 * Popup content for picking a start and end date.
	 */
	class StartEndDatePopUp extends LinearLayout {

		TextView startDateTextView;

		TextView endDateTextView;

		Button confirmButton;
		Button cancelButton;

		public StartEndDatePopUp(Context context) {
			super(context);
			createView();
		}

		private void createView() {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			inflater.inflate(R.layout.view_query_popup_startenddate, this, true);

			setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			setLayoutParams(params);

			// The views are looked up inside the inflated layout, which was attached to this
			// LinearLayout.
			startDateTextView = (TextView) findViewById(R.id.startenddate_txt_startdate);
			endDateTextView = (TextView) findViewById(R.id.startenddate_txt_enddate);
			confirmButton = (Button) findViewById(R.id.startenddate_btn_confirm);
			cancelButton = (Button) findViewById(R.id.startenddate_btn_cancel);

			// One listener serves both date views, so it works on whichever TextView was tapped
			// (v) and captures it as final for the dialog callback.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final TextView textView = (TextView) v;
					int year;
					int month;
					int day;
					// The dialog starts at the date already in the view; an empty view, or text
					// that fails to parse (an exception, including a null Date from string2Date2),
					// falls back to today.
					if (textView.getText() != null && !"".equals(textView.getText())) {
						try {
							Calendar calendar = Calendar.getInstance();

							Date date;

							date = StringUtils.string2Date2(textView.getText()
									.toString());

							calendar.setTimeInMillis(date.getTime());

							year = calendar.get(Calendar.YEAR);
							// Calendar.MONTH is zero-based, the same as DatePickerDialog's month
							// argument, so it is passed on without adjusting.
							month = calendar.get(Calendar.MONTH);
							day = calendar.get(Calendar.DAY_OF_MONTH);
						} catch (Exception ex) {
							Calendar calendar = Calendar.getInstance();
							year = calendar.get(Calendar.YEAR);
							month = calendar.get(Calendar.MONTH);
							day = calendar.get(Calendar.DAY_OF_MONTH);
						}
					} else {
						Calendar calendar = Calendar.getInstance();
						year = calendar.get(Calendar.YEAR);
						month = calendar.get(Calendar.MONTH);
						day = calendar.get(Calendar.DAY_OF_MONTH);
					}

					DatePickerDialog dialog = new DatePickerDialog(getContext(),
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									// The picked date is formatted with date2String2, the same
									// format string2Date2 reads, so the view can be reopened and
									// confirmed.
									Calendar calendar = Calendar.getInstance();
									calendar.set(Calendar.YEAR, year);
									calendar.set(Calendar.MONTH, monthOfYear);
									calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

									textView.setText(StringUtils.date2String2(calendar
											.getTime()));
								}
							}, year, month, day);
					dialog.show();
				}
			};

			startDateTextView.setOnClickListener(listener);
			endDateTextView.setOnClickListener(listener);

			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean result = false;

					String text1 = startDateTextView.getText().toString();
					String text2 = endDateTextView.getText().toString();

					// If either date is blank, the range is accepted without any checks, so a
					// one-sided or cleared range can be committed.
					if ("".equals(text1) || "".equals(text2)) {
						result = true;
					} else {
						Date startDate = StringUtils.string2Date2(startDateTextView
								.getText().toString());
						Date endDate = StringUtils.string2Date2(endDateTextView
								.getText().toString());
						// Today is formatted and parsed again so that it has the same precision as
						// the parsed dates; otherwise an end date of today could fail the check
						// against the current time.
						Date today = StringUtils.string2Date2(StringUtils.date2String2(new Date()));

						// The checks run in this order and only the first one that fails shows its
						// toast; the popup then stays open and nothing is committed.
						if (startDate.getTime() > endDate.getTime()) {
							ToastUtil.showMessage("开始日期不能晚于结束日期！");
						} else if (endDate.getTime() > today.getTime()) {
							ToastUtil.showMessage("结束日期不能晚于今天！");
						} else if (endDate.getTime() - startDate.getTime() > 365 * 24 * 60 * 60 * 1000l) {
							ToastUtil.showMessage("开始日期与结束日期间隔不能超过1年！");
						} else if (admissionDate != null && !"".equals(admissionDate)
								&& startDate.compareTo(StringUtils.string2Date2(admissionDate)) < 0) {
							ToastUtil.showMessage("开始日期不能早于入院日期！");
						} else if (dischargeDate != null && !"".equals(dischargeDate)
								&& endDate.compareTo(StringUtils.string2Date2(dischargeDate)) > 0) {
							ToastUtil.showMessage("结束日期不能晚于出院日期！");
						} else {
							result = true;
						}
					}

					if (result) {
						// The local Date variables are scoped to the else block, so these names
						// refer to the spinner's committed String fields.
						startDate = text1;
						endDate = text2;

						popupWindow.dismiss();

						if (dateChangedListener != null) {
							dateChangedListener.onDateChanged();
						}
					}
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
	}
}
