/*
 * Builds a horizontal filter bar from an organization spinner and three date-range toggles (last
 * month, last three months, all) that behave as a single choice. Tapping a toggle marks it
 * selected and clears the other two, and both toggle taps and spinner changes call the one
 * registered condition listener so the host can run its query again. The host reads the current
 * filter back through getDateMode and getSelectedOrgId. The selected state of the three views is
 * the only place the date mode is stored.
 */
package com.zalmeto.crm.ui.query;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.query.entity.OrgListEntity;
import com.zalmeto.crm.ui.tools.UiTools;

public class QueryDateBarView extends LinearLayout {

    private TextView lastMonthTextView;
    private TextView last3MonthTextView;
    private TextView allTextView;
    private OrgSpinner orgSpinner;

    /**
     * Holds at most one listener and may stay null; every place that notifies checks for null
     * first, so the toggles still switch selection when nobody is listening.
     */
    private IDateBarConditionChangedListener dateBarConditionChangedListener;

    public QueryDateBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        createView();
    }

    public QueryDateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public QueryDateBarView(Context context) {
        super(context);
        createView();
    }

    private void createView() {
        // The layout is inflated with this view as parent and attached to it, so the findViewById
        // calls below search the inflated children; they must run after this line or they find
        // nothing.
        UiTools.getLayoutInflater().inflate(R.layout.view_query_datebar, this, true);

        this.setOrientation(LinearLayout.HORIZONTAL);
        // Every constructor applies full parent width and content height as this bar's layout
        // params.
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        orgSpinner = (OrgSpinner) findViewById(R.id.query_datebar_spinner_org);
        lastMonthTextView = (TextView) findViewById(R.id.query_datebar_txt_last1m);
        last3MonthTextView = (TextView) findViewById(R.id.query_datebar_txt_last3m);
        allTextView = (TextView) findViewById(R.id.query_datebar_txt_all);

        // A change of organization is reported through the same no-argument callback as a date
        // change, so the receiver cannot tell which of the two changed.
        orgSpinner.setOrgChangedListener(new OrgSpinner.IOrgChangedListener() {

            @Override
            public void onOrgChanged() {
                if (dateBarConditionChangedListener != null) {
                    dateBarConditionChangedListener.onDateBarConditionChanged();
                }
            }
        });

        // Each toggle handler selects its own view and clears the other two, so exactly one toggle
        // is selected after any tap; the listener fires even when the tapped toggle was already
        // selected.
        lastMonthTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                lastMonthTextView.setSelected(true);
                last3MonthTextView.setSelected(false);
                allTextView.setSelected(false);
                if (dateBarConditionChangedListener != null) {
                    dateBarConditionChangedListener.onDateBarConditionChanged();
                }

            }
        });

        last3MonthTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                lastMonthTextView.setSelected(false);
                last3MonthTextView.setSelected(true);
                allTextView.setSelected(false);
                if (dateBarConditionChangedListener != null) {
                    dateBarConditionChangedListener.onDateBarConditionChanged();
                }

            }
        });

        allTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                lastMonthTextView.setSelected(false);
                last3MonthTextView.setSelected(false);
                allTextView.setSelected(true);
                if (dateBarConditionChangedListener != null) {
                    dateBarConditionChangedListener.onDateBarConditionChanged();
                }

            }
        });
    }

    public void setOrgListEntity(OrgListEntity orgListEntity, String functionCode) {
        orgSpinner.setOrgListEntity(orgListEntity, functionCode);
    }

    public void setDateBarConditionChangedListener(IDateBarConditionChangedListener dateBarConditionChangedListener) {
        this.dateBarConditionChangedListener = dateBarConditionChangedListener;
    }

    /**
     * Returns "1m" or "3m"; null covers both the all toggle and the starting state, in which no
     * toggle is selected until a tap or a setDateMode call.
     */
    public String getDateMode() {
        if (lastMonthTextView.isSelected()) {
            return ("1m");
        } else if (last3MonthTextView.isSelected()) {
            return ("3m");
        } else {
            return null;
        }
    }

    /**
     * Any value other than "1m" or "3m", including null, selects the all toggle, so passing back
     * the null from getDateMode restores "all". Unlike a tap, this never notifies the listener.
     */
    public void setDateMode(String dateMode) {
        if ("1m".equals(dateMode)) {
            lastMonthTextView.setSelected(true);
            last3MonthTextView.setSelected(false);
            allTextView.setSelected(false);
        } else if ("3m".equals(dateMode)) {
            lastMonthTextView.setSelected(false);
            last3MonthTextView.setSelected(true);
            allTextView.setSelected(false);
        } else {
            lastMonthTextView.setSelected(false);
            last3MonthTextView.setSelected(false);
            allTextView.setSelected(true);
        }
    }

    public String getSelectedOrgId() {
        return orgSpinner.getSelectedOrgId();
    }

    /**
     * Callback with no arguments; the receiver reads the new state through getDateMode and
     * getSelectedOrgId.
     */
    public static interface IDateBarConditionChangedListener {
        public void onDateBarConditionChanged();
    }
}
