/*
 * Drives the activity screens end to end under Robolectric and checks both what the screens show
 * and what Store.db holds afterwards. Each test logs in first. It then either walks from the list
 * into a detail screen, or launches the detail directly through the intent-building helper, which
 * waits until the activity name is shown. The registration test reads the newest itemOrders entry
 * to reopen the detail as a registered item. The paid test drives the pay browser and calls
 * PackageEndpoints.markPaid, and the follow test reads itemFollows and the call intent.
 */
package com.zalmeto.crm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.soldpackage.CRMPayBrowserActivity;
import com.zalmeto.crm.ui.soldpackage.PackageTestCase;
import com.zalmeto.crm.ui.widget.TitleBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.PackageEndpoints;
import backend.Store;

/** Activities, from the list to the detail, follow, register (free or paid), cancel and call. */
public class ActivityJobTest extends PackageTestCase {

    /**
     * Builds the intent the detail screen reads. activityId selects the activity record,
     * activityRgstId carries an order's itemSoldId once a registration exists, and enterroute
     * names the entry path (enterroutenormal or enterroutebuy in these tests).
     */
    private static ActivityDetailWebViewActivity detail(String activityId, String rgstId, String route) {
        return detail(new Intent().putExtra("activityId", activityId).putExtra("activityRgstId", rgstId)
                .putExtra("enterroute", route));
    }

    /** The detail screen, once it shows the activity of the intent. */
    private static ActivityDetailWebViewActivity detail(Intent intent) {
        ActivityDetailWebViewActivity screen = launch(ActivityDetailWebViewActivity.class, intent);
        // The expected name comes from the activity's record in the store, so the wait holds
        // whatever name the seed gives it.
        String name = record("activities", "activityId", intent.getStringExtra("activityId")).get("name").getAsString();
        // Waiting for the name, rather than for launch alone, keeps the later assertions from
        // reading views before the detail data has been bound.
        waitFor(() -> text(screen, R.id.soldactivity_activityName).equals(name));
        return screen;
    }

    private static TitleBarView titleBar(ActivityDetailWebViewActivity screen) {
        return (TitleBarView) screen.findViewById(R.id.titlebar);
    }

    @Test
    public void browseRegisterFreeActivityAndCancelIt() {
        logIn();
        ActivityListActivity list = launch(ActivityListActivity.class);
        // The list must show both seeded activities before any row is read; sort option 1 then
        // puts the nutrition class first, and category 0 narrows the list to the single row that
        // opens A001.
        waitFor(() -> rows(list) == 2);
        assertEquals("免费讲座", text(row(list, 0), R.id.soldactivity_summary));
        pick(list, R.id.sort_rl, 1);
        waitFor(() -> text(row(list, 0), R.id.soldactivity_activitydesc).equals("孕期营养课堂"));
        pick(list, R.id.category_rl, 0);
        waitFor(() -> rows(list) == 1);
        tapRow(list, 0);
        Intent opened = nextStarted();
        assertEquals("A001", opened.getStringExtra("activityId"));

        ActivityDetailWebViewActivity screen = detail(opened);
        // Before registering, the count reads 20 of 60.
        assertEquals("已报人数：20/60人", text(screen, R.id.soldactivity_leftQty));
        assertEquals("门诊楼三层报告厅", text(screen, R.id.soldactivity_avtivityLocation));
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.soldactivity_webview)).getLastLoadedUrl()
                .startsWith("http://crm.example:7000/app/v13/activity/detail?"));
        // For this free activity the buy button registers with no confirm dialog, and the shown
        // count moves from 20 to 21.
        screen.findViewById(R.id.soldactivity_buy_btn).performClick();
        waitForToast("活动报名成功");
        waitFor(() -> text(screen, R.id.soldactivity_leftQty).equals("已报人数：21/60人"));

        // The last itemOrders entry is the order just placed; passing its itemSoldId as
        // activityRgstId reopens the detail as a registered item, which shows the bill number and
        // the cancel button.
        JsonArray orders = Store.db.getAsJsonArray("itemOrders");
        String rgstId = orders.get(orders.size() - 1).getAsJsonObject().get("itemSoldId").getAsString();
        ActivityDetailWebViewActivity registered = detail("A001", rgstId, "enterroutebuy");
        assertEquals(View.VISIBLE, registered.findViewById(R.id.soldactivity_billNo).getVisibility());
        registered.findViewById(R.id.soldactivity_cancel_btn).performClick();
        confirm("您确定要取消本次报名吗？");
        waitForToast("活动取消成功");
        // Cancelling finishes the registered detail and puts registedQty back to 20, so the cancel
        // undoes exactly the one place the registration took.
        assertTrue(registered.isFinishing());
        assertEquals("20", record("activities", "activityId", "A001").get("registedQty").getAsString());
    }

    @Test
    public void paidActivityAsksAgainThenCountsOncePaid() throws Exception {
        logIn();
        // The confirm text for A002 says the user has registered once already, so the buy button
        // asks first and then starts the pay screen instead of registering directly.
        ActivityDetailWebViewActivity screen = detail("A002", "", "enterroutenormal");
        assertEquals("￥50", text(screen, R.id.soldactivity_salePrice));
        screen.findViewById(R.id.soldactivity_buy_btn).performClick();
        confirm("您已报名过本活动1次，是否再次报名？");
        Intent pay = nextStarted();
        assertEquals("PayTypeActivity", pay.getStringExtra("PayType"));
        assertEquals("A002", pay.getStringExtra("activityId"));

        // setup() runs the browser through create, start and resume so it loads its pay page; the
        // loaded URL is then read back from the WebView shadow.
        ActivityController<CRMPayBrowserActivity> browser = Robolectric.buildActivity(CRMPayBrowserActivity.class, pay).setup();
        String url = shadowOf((WebView) browser.get().findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url.startsWith("http://app.payportal.example:7000/app/v13/activity/alipay/pay?"));
        // The assertions pin an order: the first markPaid call returns 0, the pay page still shows
        // the pending-payment text, and only the second call returns 1.
        assertEquals(0, PackageEndpoints.markPaid("A002"));
        assertTrue(fetch(url).contains("待支付"));
        assertEquals(1, PackageEndpoints.markPaid("A002"));
        // Tearing the browser down through pause, stop and destroy hands control back to the
        // detail, whose count then settles at 11 of 30.
        browser.pause().stop().destroy();
        waitFor(() -> text(screen, R.id.soldactivity_leftQty).equals("已报人数：11/30人"));
    }

    @Test
    public void followUnfollowAndCallTheContact() {
        logIn();
        // A001 starts out followed, so the right title-bar button shows the followed label;
        // unfollowing asks for confirmation, while following again does not and shows a toast.
        ActivityDetailWebViewActivity screen = detail("A001", "", "enterroutenormal");
        assertEquals("已收藏", titleBar(screen).getRightBtn().getText().toString());
        titleBar(screen).getRightBtn().performClick();
        confirm("您确定要取消收藏此活动吗？");
        waitFor(() -> titleBar(screen).getRightBtn().getText().toString().equals("收藏"));
        titleBar(screen).getRightBtn().performClick();
        waitForToast("已收藏");
        assertEquals("已收藏", titleBar(screen).getRightBtn().getText().toString());
        // The assertion expects the re-added follow at index 1 of itemFollows, so the seed list
        // must keep one entry ahead of it.
        assertEquals("A001", Store.db.getAsJsonArray("itemFollows").get(1).getAsJsonObject().get("itemId").getAsString());

        assertEquals("王老师", text(screen, R.id.soldactivity_contact));
        // Tapping the contact area first shows a confirm holding the phone number; only after
        // confirming is an ACTION_CALL intent started, with a tel: URI built from that same
        // number.
        screen.findViewById(R.id.soldactivity_contactarea).performClick();
        confirm("010-88886666");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-88886666", call.getDataString());
    }
}
