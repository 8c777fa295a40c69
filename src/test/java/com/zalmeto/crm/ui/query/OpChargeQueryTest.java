/*
 * Checks the outpatient charge screen: its default 90-day range, its grouped and paged rows, the
 * date popup, the item type filter, and the refusal of bad ranges. openCharges fills the screen
 * and list fields that total and charge read. It waits for the first rows so no assertion runs
 * against a list that is still empty.
 */
package com.zalmeto.crm.ui.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.query.entity.ChargeListEntity;

import org.junit.Test;

/** The outpatient charges by date range and item type. */
public class OpChargeQueryTest extends QueryTestCase {

    private OpChargeQueryActivity screen;
    private ListView list;

    private void openCharges() {
        screen = open(openHub(), R.id.query_main_btn_2, OpChargeQueryActivity.class);
        list = (ListView) screen.findViewById(R.id.listview);
        waitFor(() -> list.getCount() > 0);
    }

    /**
     * The total is spread over two text views and is compared as one string, e.g. ¥477.90.
     */
    private String total() {
        return text(screen, R.id.query_patientbar_txt_totalamount) + text(screen, R.id.query_patientbar_txt_totalamountdigit);
    }

    private ChargeListEntity.ChargeEntity charge(int row) {
        return (ChargeListEntity.ChargeEntity) list.getItemAtPosition(row);
    }

    @Test
    public void chargesOfTheLastNinetyDaysThenByDateAndType() {
        openCharges();
        assertEquals("和平医院", ((OrgSpinner) screen.findViewById(R.id.query_spinner_org)).spinnerTextView.getText());
        assertEquals("全部", ((ItemTypeSpinner) screen.findViewById(R.id.query_spinner_itemtype)).spinnerTextView.getText());
        // The default range runs from day(90) to today.
        assertEquals(day(90) + " - " + TODAY, text(screen, R.id.query_patientbar_txt_searchdate));
        assertEquals("¥477.90", total());
        assertEquals(13, list.getCount());
        // Row 0 is a group header carrying the group's description and amount; item rows follow
        // it.
        assertEquals("西药费", charge(0).groupDesc);
        assertEquals(135.9, charge(0).groupAmount, 0.001);
        assertEquals("妥布霉素滴眼液", charge(1).chargeItemDesc);
        assertEquals("1/2", text(screen, R.id.query_txt_pageno));
        screen.findViewById(R.id.query_btn_nextpage).performClick();
        waitFor(() -> "2/2".equals(text(screen, R.id.query_txt_pageno)));
        // The second page holds the remaining 6 rows, starting with another group header.
        assertEquals(6, list.getCount());
        assertEquals("化验费", charge(0).groupDesc);

        // An older range with fewer charges gives 4 rows on one page, so the page flip is hidden.
        pickDates(screen, day(250), day(150));
        waitFor(() -> list.getCount() == 4);
        assertEquals(day(250) + " - " + day(150), text(screen, R.id.query_patientbar_txt_searchdate));
        assertEquals("¥52.00", total());
        assertEquals(View.GONE, screen.findViewById(R.id.query_layout_pageflip).getVisibility());

        pickType(screen, "西药费");
        waitFor(() -> list.getCount() == 2);
        assertEquals("丁酸氢化可的松乳膏", charge(1).chargeItemDesc);
        assertEquals("¥22.00", total());

        // A type with no charges in the range shows the nodata view and a zero total.
        pickType(screen, "检查费");
        waitFor(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals("¥0.00", total());
    }

    @Test
    public void badDateRangesAreRefused() {
        openCharges();
        StartEndDateSpinner dates = (StartEndDateSpinner) screen.findViewById(R.id.query_spinner_startenddate);
        // The start is after the end: day(10) is later than day(20).
        pickDates(screen, day(10), day(20));
        waitForToast("开始日期不能晚于结束日期！");
        // day(-1) is tomorrow, past today.
        pickDates(screen, day(10), day(-1));
        waitForToast("结束日期不能晚于今天！");
        // 400 days between start and end is more than a year.
        pickDates(screen, day(400), day(10));
        waitForToast("开始日期与结束日期间隔不能超过1年！");
        // After each refusal the popup stays open and the earlier range, start date and total are
        // unchanged.
        assertTrue(dates.popupWindow.isShowing());
        assertEquals(day(90), dates.getStartDate());
        assertEquals(day(90) + " - " + TODAY, text(screen, R.id.query_patientbar_txt_searchdate));
        assertEquals("¥477.90", total());
    }
}
