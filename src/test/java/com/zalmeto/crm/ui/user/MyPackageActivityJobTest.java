/*
 * Tests the screen that lists bought and followed packages and activities. It covers the entry
 * from the personal tab with its login and profile gates, switching to the followed list from the
 * title bar, the category and period filters with paging, and unfollowing in edit mode. Store.db's
 * itemOrders and itemFollows arrays are edited before logging in to shape what the screen loads.
 * rows, row, tapRow and pick from the base class read and drive the list, and row counts are
 * awaited with waitFor because loads are asynchronous.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.activity.ActivityDetailWebViewActivity;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.soldpackage.PackageTestCase;
import com.zalmeto.crm.ui.widget.TitleBarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Store;

/** My bought and followed packages and activities. */
public class MyPackageActivityJobTest extends PackageTestCase {

    private static String name(MyPackageActivityActivity screen, int row) {
        View view = row(screen, row);
        // Package rows and activity rows use different layouts, so the name is read from whichever
        // description view the row has.
        return view.findViewById(R.id.soldpackage_packagedesc) != null ? text(view, R.id.soldpackage_packagedesc)
                : text(view, R.id.soldactivity_activitydesc);
    }

    private static TitleBarView titleBar(MyPackageActivityActivity screen) {
        return (TitleBarView) screen.findViewById(R.id.comm_title_bar);
    }

    /** Taps the personal tab's my-packages entry of the main screen. */
    private static CRMMainScreenActivity tapMyPackages() {
        CRMMainScreenActivity main = launch(CRMMainScreenActivity.class);
        main.findViewById(R.id.main_personal_tab).performClick();
        main.findViewById(R.id.main_mypackageandactivity_icon).performClick();
        return main;
    }

    @Test
    public void openFromPersonalCentreAndBrowseBoughtAndFollowed() {
        tapMyPackages();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // After logging in through that intent, the packages screen is the next activity started.
        logInThrough(login);
        Intent opened = nextStarted();
        assertEquals(MyPackageActivityActivity.class.getName(), opened.getComponent().getClassName());

        MyPackageActivityActivity screen = launch(MyPackageActivityActivity.class, opened);
        waitFor(() -> rows(screen) == 2);
        assertEquals("中老年体检套餐", name(screen, 0));
        // A bought row shows its order number in the soldpackage_leftQty view.
        assertEquals("订单号:BN202611011001", text(row(screen, 0), R.id.soldpackage_leftQty));
        assertEquals("孕期营养课堂", name(screen, 1));
        tapRow(screen, 1);
        Intent detail = nextStarted();
        assertEquals(ActivityDetailWebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("A002", detail.getStringExtra("activityId"));
        assertEquals("SO1002", detail.getStringExtra("activityRgstId"));
        // The enterroute extra is enterroutebuy from the bought list here, and enterroutefollow
        // from the followed list below.
        assertEquals("enterroutebuy", detail.getStringExtra("enterroute"));

        // The follow button switches to the followed list. The wait also checks the first name, so
        // it can't pass on the old two rows.
        titleBar(screen).getFollowBtn().performClick();
        waitFor(() -> rows(screen) == 2 && name(screen, 0).equals("口腔检查套餐"));
        assertEquals("糖尿病健康讲座", name(screen, 1));
        tapRow(screen, 0);
        assertEquals("enterroutefollow", nextStarted().getStringExtra("enterroute"));
    }

    @Test
    public void unfinishedProfileIsAskedToCompleteIt() {
        // Marks the first stored user inactive before logging in. Tapping the entry then shows the
        // complete-profile dialog instead of opening the list.
        Store.db.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("activeInd", false);
        logIn();
        tapMyPackages();
        dialog("为了更好的为您提供服务，建议您完善资料");
    }

    @Test
    public void categoryAndPeriodFiltersStartFromTheFirstPage() {
        JsonArray orders = Store.db.getAsJsonArray("itemOrders");
        // Order 0 is dated one month back and order 1 two years back, so the period filters treat
        // them differently.
        orders.get(0).getAsJsonObject().addProperty("createdAt", LocalDate.now().minusMonths(1).toString());
        orders.get(1).getAsJsonObject().addProperty("createdAt", LocalDate.now().minusYears(2).toString());
        // Ten copies of order 0, dated six months back, make twelve orders in all. The first page
        // holds 10, and onFootRefresh fetches the last 2.
        for (int i = 0; i < 10; i++) {
            JsonObject order = orders.get(0).getAsJsonObject().deepCopy();
            // Each copy gets its own itemSoldId and the itemId K001.
            order.addProperty("itemSoldId", "SO20" + i);
            order.addProperty("itemId", "K001");
            order.addProperty("createdAt", LocalDate.now().minusMonths(6).toString());
            orders.add(order);
        }
        logIn();
        MyPackageActivityActivity screen = launch(MyPackageActivityActivity.class);
        waitFor(() -> rows(screen) == 10);
        screen.onFootRefresh();
        waitFor(() -> rows(screen) == 12);

        // Category option 2 keeps only the one activity, and its label replaces the category text.
        pick(screen, R.id.category_rl, 2);
        waitFor(() -> rows(screen) == 1 && name(screen, 0).equals("孕期营养课堂"));
        assertEquals("活动", text(screen, R.id.category_tv));
        // Period option 1 excludes the activity dated two years back, leaving no rows and showing
        // a toast.
        pick(screen, R.id.periodtime_rl, 1);
        waitForToast("您尚未购买套餐活动");
        assertEquals(0, rows(screen));
        assertEquals("近三个月", text(screen, R.id.periodtime_tv));
        // Period option 3 brings the activity back as the only row.
        pick(screen, R.id.periodtime_rl, 3);
        waitFor(() -> rows(screen) == 1);
        // Clears the recorded toasts so the next waitForToast can't match the earlier one.
        ShadowToast.reset();
        // Category option 1 keeps the packages. None of them shows under period 3, and under
        // period 1 only the order dated one month back shows.
        pick(screen, R.id.category_rl, 1);
        waitForToast("您尚未购买套餐活动");
        pick(screen, R.id.periodtime_rl, 1);
        waitFor(() -> rows(screen) == 1 && name(screen, 0).equals("中老年体检套餐"));
    }

    @Test
    public void emptyBoughtListFallsBackToFollowedWhereEditUnfollows() {
        Store.db.add("itemOrders", new JsonArray());
        logIn();
        MyPackageActivityActivity screen = launch(MyPackageActivityActivity.class);
        // With itemOrders emptied, the two followed items load. The wait also covers the edit
        // button, which becomes visible only once rows are shown.
        waitFor(() -> rows(screen) == 2 && titleBar(screen).getRightBtn().getVisibility() == View.VISIBLE);
        assertEquals("编辑", titleBar(screen).getRightBtn().getText().toString());
        titleBar(screen).getRightBtn().performClick();
        assertEquals("完成", titleBar(screen).getRightBtn().getText().toString());
        View first = row(screen, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.soldpackage_cancelfollow).getVisibility());
        // Unfollowing row 0 removes it from the list and from itemFollows, leaving A001 as the
        // only follow.
        first.findViewById(R.id.soldpackage_cancelfollow_icon).performClick();
        waitFor(() -> rows(screen) == 1);
        assertEquals("糖尿病健康讲座", name(screen, 0));
        assertEquals(1, Store.db.getAsJsonArray("itemFollows").size());
        assertEquals("A001", Store.db.getAsJsonArray("itemFollows").get(0).getAsJsonObject().get("itemId").getAsString());
    }
}
