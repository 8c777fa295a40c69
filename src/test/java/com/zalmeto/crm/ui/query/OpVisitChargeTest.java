/*
 * Opens the charges of one outpatient visit from the visit list. It checks the patient bar, the
 * grouped rows and the views they bind to, paging, and the empty case. openVisit opens a fresh hub
 * each time and reassigns the screen and list fields that total and charge read, so a test can
 * finish one visit and open another. The second test removes a visit's charges from Store.db
 * before reopening the list, and the app then shows the visit as having no charges.
 */
package com.zalmeto.crm.ui.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.query.entity.ChargeListEntity;

import org.junit.Test;

import backend.Store;

/** The outpatient charges of one visit. */
public class OpVisitChargeTest extends QueryTestCase {

    private OpVisitChargeActivity screen;
    private ListView list;

    /** Opens the charges of a row of the outpatient visit list (all dates). */
    private void openVisit(int row) {
        DateBarQueryActivity visits = open(openHub(), R.id.query_main_btn_1, DateBarQueryActivity.class);
        ListView visitList = (ListView) visits.findViewById(R.id.listview);
        // The default date range shows two visits, and "all" adds a third, so the row indexes
        // refer to the all-dates list.
        waitFor(() -> rows(visitList) == 2);
        visits.findViewById(R.id.query_datebar_txt_all).performClick();
        waitFor(() -> rows(visitList) == 3);
        tapRow(visitList, row);
        screen = launch(OpVisitChargeActivity.class, nextStarted());
        list = (ListView) screen.findViewById(R.id.listview);
    }

    private String total() {
        return text(screen, R.id.query_patientbar_txt_totalamount) + text(screen, R.id.query_patientbar_txt_totalamountdigit);
    }

    private ChargeListEntity.ChargeEntity charge(int row) {
        return (ChargeListEntity.ChargeEntity) list.getItemAtPosition(row);
    }

    @Test
    public void chargesOfAVisitGroupedAndPaged() {
        openVisit(0);
        assertEquals("和平医院", text(screen, R.id.query_patientbar_txt_org));
        assertEquals("普通门诊", text(screen, R.id.query_patientbar_txt_regntype));
        assertEquals("张明", text(screen, R.id.query_patientbar_txt_doctor));
        assertEquals("急性上呼吸道感染", text(screen, R.id.query_patientbar_txt_diagnosis));
        waitFor(() -> list.getCount() > 0);
        assertEquals("¥386.90", total());

        // page 1: 西药费 (6), 检查费 (1), 化验费 (3), each under its header
        assertEquals(13, list.getCount());
        assertTrue(charge(0).isGroup);
        // With a null convertView the adapter inflates and binds a fresh view, so its text is read
        // without relying on the list's own children.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("西药费", text(header, R.id.query_charge_txt_groupdesc));
        assertEquals("¥104.90", text(header, R.id.query_charge_txt_groupamount));
        View item = list.getAdapter().getView(1, null, list);
        assertEquals("阿莫西林胶囊", text(item, R.id.query_charge_txt_itemname));
        // Price times quantity gives the amount: 18.50 * 2 = 37.00.
        assertEquals("18.50元/盒 * 2盒", text(item, R.id.query_charge_txt_uomprice));
        assertEquals("¥ 37.00", text(item, R.id.query_charge_txt_amount));
        assertEquals(day(10), text(item, R.id.query_charge_txt_txndatetime));
        // Row 9 is the third header: header 0, items 1–6, header 7, item 8, header 9.
        assertEquals("化验费", charge(9).groupDesc);
        assertEquals("1/2", text(screen, R.id.query_txt_pageno));
        // On the first page, previous-page is disabled.
        assertFalse(screen.findViewById(R.id.query_btn_previouspage).isEnabled());

        screen.findViewById(R.id.query_btn_nextpage).performClick();
        waitFor(() -> "2/2".equals(text(screen, R.id.query_txt_pageno)));
        // The second page holds one header and two items, and next-page is then disabled.
        assertEquals(3, list.getCount());
        assertEquals("治疗费", charge(0).groupDesc);
        assertEquals("雾化吸入", charge(1).chargeItemDesc);
        assertFalse(screen.findViewById(R.id.query_btn_nextpage).isEnabled());

        screen.findViewById(R.id.query_btn_previouspage).performClick();
        waitFor(() -> "1/2".equals(text(screen, R.id.query_txt_pageno)));
        assertEquals(13, list.getCount());
    }

    @Test
    public void singlePageAndVisitWithoutCharges() {
        openVisit(1);
        waitFor(() -> list.getCount() == 4);
        assertEquals("眼科", text(screen, R.id.query_patientbar_txt_sspm));
        assertEquals("¥91.00", total());
        // A single page hides the page flip.
        assertEquals(View.GONE, screen.findViewById(R.id.query_layout_pageflip).getVisibility());

        // record returns the first match, so each pass removes one charge of the visit.
        for (int i = 0; i < 2; i++) { // the two charges of the skin clinic visit
            Store.db.getAsJsonArray("charges").remove(record("charges", "visitNo", "V1003"));
        }
        // The old screen is finished because openVisit starts a new hub and overwrites the fields.
        screen.finish();
        openVisit(2);
        // A visit without charges hides the list and shows the nodata view with a zero total.
        waitFor(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("¥0.00", total());
    }
}
