/*
 * Opens the hub, taps the exam slot and then the lab slot, and opens a report from one row of each
 * list. For each report it checks the screen title, the URL the web view was last told to load,
 * and the page that URL returns. openReport chains QueryTestCase's open, waitFor, tapRow and
 * launch, so each report screen is started from the intent the app itself produced. loaded reads
 * the URL back through the Robolectric shadow. fetch downloads the URL, so the test checks the
 * page content as well as the query parameters.
 */
package com.zalmeto.crm.ui.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The exam and lab report pages. */
public class ExamLabResultTest extends QueryTestCase {

    /** The report screen opened from a row of the exam or lab list behind a hub slot. */
    private static ExamLabResultActivity openReport(QueryMainActivity hub, int slot, int row) {
        DateBarQueryActivity reports = open(hub, slot, DateBarQueryActivity.class);
        ListView list = (ListView) reports.findViewById(R.id.listview);
        // The list fills asynchronously, so the test waits until it holds more than row rows;
        // tapping a row that is not there yet would fail.
        waitFor(() -> rows(list) > row);
        tapRow(list, row);
        // Launching with the intent the tap started hands the report screen exactly the extras the
        // list put on it.
        return launch(ExamLabResultActivity.class, nextStarted());
    }

    private static Uri loaded(ExamLabResultActivity screen) {
        // The shadow only records the URL passed to the web view. Parsing it as a Uri lets the
        // test check the host, path and each query parameter separately.
        return Uri.parse(shadowOf((WebView) screen.findViewById(R.id.query_webview)).getLastLoadedUrl());
    }

    /** The page the web view is given, as the stand-in serves it. */
    private static String fetch(Uri url) throws Exception {
        try (InputStream in = new URL(url.toString()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; each chunk is
            // appended to out.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding as UTF-8 keeps the Chinese report text intact for the contains checks
            // below.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void examAndLabReportsOfTheTappedRows() throws Exception {
        QueryMainActivity hub = openHub();
        ExamLabResultActivity exam = openReport(hub, R.id.query_main_btn_5, 1);
        assertEquals("检查报告", text(exam, R.id.comm_titlebar_center_tv));
        Uri url = loaded(exam);
        assertEquals("app.clinic-portal.example", url.getHost());
        assertEquals("/app/v13/patient/showexamreport", url.getPath());
        assertEquals("H001", url.getQueryParameter("orgId"));
        assertEquals("E1001", url.getQueryParameter("examNo"));
        assertEquals("R1001", url.getQueryParameter("reportNo"));
        // The session id comes from the app instance, so it matches whichever login openHub
        // performed.
        assertEquals(CRMApp.getInstance().getLoginSessionId(), url.getQueryParameter("loginSessionId"));
        String page = fetch(url);
        assertTrue(page, page.contains("胸部X线正位片") && page.contains("胸部未见明显异常。"));

        // The same hub is reused; only the slot and row differ, and row 2 of the lab list carries
        // the lab and visit numbers checked below.
        ExamLabResultActivity lab = openReport(hub, R.id.query_main_btn_6, 2);
        assertEquals("检验报告", text(lab, R.id.comm_titlebar_center_tv));
        url = loaded(lab);
        assertEquals("/app/v13/patient/showlabreport", url.getPath());
        assertEquals("L1001", url.getQueryParameter("labNo"));
        assertEquals("V1001", url.getQueryParameter("visitNo"));
        page = fetch(url);
        assertTrue(page, page.contains("血常规") && page.contains("<td>白细胞计数</td><td>11.2</td><td>↑</td>"));
    }
}
