/*
 * Drives the inpatient charge screen in its two modes. By day, a day bar steps between the dates
 * of a stay. Whole stay, a patient bar shows the diagnosis, the dates, the page and the total.
 * show stores the screen and its list in fields that dayTotal, total, charge and stepDay all read,
 * so show must come first. The first test follows the current stay opened from the hub. The second
 * opens a discharged stay from the inpatient visit list and checks that picked dates are bounded
 * by admission and discharge.
 */
package com.zalmeto.crm.ui.query;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.query.entity.ChargeListEntity;

import org.junit.Test;

/** The inpatient charges of a stay, day by day or whole. */
public class IpChargeQueryTest extends QueryTestCase {

    private IpChargeQueryActivity screen;
    private ListView list;

    private void show(IpChargeQueryActivity opened) {
        screen = opened;
        list = (ListView) screen.findViewById(R.id.listview);
    }

    /**
     * The day total is spread over two text views; joined, they give strings such as ¥136.40.
     */
    private String dayTotal() {
        return text(screen, R.id.query_daybar_txt_totalamount) + text(screen, R.id.query_daybar_txt_totalamountdigit);
    }

    private String total() {
        return text(screen, R.id.query_patientbar_txt_totalamount) + text(screen, R.id.query_patientbar_txt_totalamountdigit);
    }

    /**
     * The position goes straight to the list without adding header views, unlike
     * QueryTestCase.row.
     */
    private ChargeListEntity.ChargeEntity charge(int row) {
        return (ChargeListEntity.ChargeEntity) list.getItemAtPosition(row);
    }

    private void stepDay(int buttonId, String date) {
        screen.findViewById(buttonId).performClick();
        // The test waits for both the new date and a non-empty list, so later checks see that
        // day's rows and not the previous day's.
        waitFor(() -> date.equals(text(screen, R.id.query_daybar_txt_searchdate)) && list.getCount() > 0);
    }

    @Test
    public void currentStayDayByDayThenWhole() {
        show(open(openHub(), R.id.query_main_btn_4, IpChargeQueryActivity.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.query_daybar).getVisibility());
        // A current stay opens in by-day mode on today.
        assertEquals(TODAY, text(screen, R.id.query_daybar_txt_searchdate));
        waitFor(() -> list.getCount() == 4);
        assertEquals("¥136.40", dayTotal());
        assertEquals("床位费", charge(1).chargeItemDesc);

        screen.findViewById(R.id.query_daybar_btn_nextday).performClick();
        // Stepping past today is refused with a toast.
        waitForToast("只能查看截止到今天的费用！");
        stepDay(R.id.query_daybar_btn_previousday, day(1));
        waitFor(() -> "¥125.80".equals(dayTotal()));
        stepDay(R.id.query_daybar_btn_previousday, day(2));
        stepDay(R.id.query_daybar_btn_previousday, day(3));
        waitFor(() -> "¥295.00".equals(dayTotal()));
        // After three steps back the date is day(3), the admission date the patient bar shows
        // below, so a fourth step is refused.
        screen.findViewById(R.id.query_daybar_btn_previousday).performClick();
        waitForToast("已经是住院第一天！");

        // Switching to the whole stay hides the day bar and fills the patient bar.
        screen.findViewById(R.id.comm_titlebar_center_tv_all).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.query_daybar).getVisibility());
        assertEquals("冠状动脉粥样硬化性心脏病", text(screen, R.id.query_patientbar_txt_diagnosis));
        // The stay has no discharge yet, so the range ends in 今 ("now") instead of a date.
        assertEquals(day(3) + " 至 今", text(screen, R.id.query_patientbar_txt_admindatetime));
        waitFor(() -> "1/2".equals(text(screen, R.id.query_txt_pageno)));
        assertEquals("¥1939.40", total());

        // one line per item of a group, summed over the days
        ItemTypeSpinner types = (ItemTypeSpinner) screen.findViewById(R.id.query_spinner_itemtype);
        types.performClick();
        ((ToggleButton) types.popupWindow.getContentView().findViewById(R.id.itemtypechooser_tgb_groupbyitem)).setChecked(true);
        findText(types.popupWindow.getContentView(), "全部").performClick();
        // Grouped rows fit on one page, so the page flip is hidden.
        waitFor(() -> list.getCount() == 12);
        assertEquals(View.GONE, screen.findViewById(R.id.query_layout_pageflip).getVisibility());
        assertEquals("床位费", charge(1).chargeItemDesc);
        assertEquals(4.0, charge(1).qty, 0.001);
        // Four days of bed charge summed to 320.0 means 80.0 a day.
        assertEquals(320.0, charge(1).amount, 0.001);
        // Grouping changes the rows but not the stay's total.
        assertEquals("¥1939.40", total());
    }

    @Test
    public void dischargedStayFromTheVisitListKeepsToItsDates() {
        DateBarQueryActivity visits = open(openHub(), R.id.query_main_btn_3, DateBarQueryActivity.class);
        ListView visitList = (ListView) visits.findViewById(R.id.listview);
        // The default date range shows one stay; the discharged stay appears only after "all" is
        // chosen.
        waitFor(() -> rows(visitList) == 1);
        visits.findViewById(R.id.query_datebar_txt_all).performClick();
        waitFor(() -> rows(visitList) == 2);
        tapRow(visitList, 1);
        show(launch(IpChargeQueryActivity.class, nextStarted()));
        // A discharged stay opens as a whole stay, not by day.
        waitFor(() -> list.getCount() == 13);
        assertEquals("¥3312.00", total());
        assertEquals("急性阑尾炎", text(screen, R.id.query_patientbar_txt_diagnosis));

        // day(125) lies before admission and day(100) after discharge, so both ranges are refused
        // with toasts.
        pickDates(screen, day(125), day(115));
        waitForToast("开始日期不能早于入院日期！");
        pickDates(screen, day(119), day(100));
        waitForToast("结束日期不能晚于出院日期！");
        pickDates(screen, day(119), day(118));
        waitFor(() -> "¥3042.00".equals(total()));
        // A picked range replaces the stay's dates in the patient bar and is joined with " - "
        // rather than " 至 ".
        assertEquals(day(119) + " - " + day(118), text(screen, R.id.query_patientbar_txt_admindatetime));
        // The type filter applies within the picked range, narrowing ¥3042.00 to ¥2800.00 in two
        // rows.
        pickType(screen, "手术费");
        waitFor(() -> "¥2800.00".equals(total()));
        assertEquals(2, list.getCount());

        // For a discharged stay, by-day mode opens on the discharge date, day(112), so stepping
        // forward is refused.
        screen.findViewById(R.id.comm_titlebar_center_tv_byday).performClick();
        waitFor(() -> "¥60.00".equals(dayTotal()));
        assertEquals(day(112), text(screen, R.id.query_daybar_txt_searchdate));
        screen.findViewById(R.id.query_daybar_btn_nextday).performClick();
        waitForToast("已经是住院最后一天！");
    }
}
