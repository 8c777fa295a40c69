/*
 * Exercises the package screens against Store.db through the PackageTestCase helpers: the list
 * with category, sort and paging, the detail page with follow, free and paid buying, the
 * repeat-purchase prompt and cancel, and the cases where buying is refused. Tests change store
 * records directly to set up counts, categories or expiry, then read both the screens and the
 * records back. The detail helpers launch the web-view detail screen with a package id, a sold id
 * and an entry route, and return only once it shows the package's name.
 */
package com.zalmeto.crm.ui.soldpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.ui.main.entity.MainInfo;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.widget.TitleBarView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import backend.PackageEndpoints;
import backend.Store;

/** Packages, from the list to the detail, follow, buy (free or paid) and cancel. */
public class PackageJobTest extends PackageTestCase {

    @After
    public void clearFunctions() {
        // Null clears the function list buyIsRefusedWithoutRightWhenFullOrExpired sets, so its
        // denied right does not carry into the next test.
        CacheUserProfileManager.getInstance().setFunctionList(null);
    }

    private static PackageDetailWebViewActivity detail(String packageId, String soldId, String route) {
        // Tests pass an empty soldId when no purchase is viewed, and the route extra as normal,
        // buy or follow.
        return detail(new Intent().putExtra("packageId", packageId).putExtra("packageSoldId", soldId)
                .putExtra("enterroute", route));
    }

    /** The detail screen, once it shows the package of the intent. */
    private static PackageDetailWebViewActivity detail(Intent intent) {
        PackageDetailWebViewActivity screen = launch(PackageDetailWebViewActivity.class, intent);
        // The expected name comes from the store record; an unknown packageId makes record()
        // return null and this line throw.
        String name = record("packages", "packageId", intent.getStringExtra("packageId")).get("name").getAsString();
        // Waiting for the name means later reads see the values the screen loaded.
        waitFor(() -> text(screen, R.id.package_packageName).equals(name));
        return screen;
    }

    private static TitleBarView titleBar(PackageDetailWebViewActivity screen) {
        return (TitleBarView) screen.findViewById(R.id.titlebar);
    }

    @Test
    public void browseBuyFreePackageAndCancelIt() {
        logIn();
        PackageListActivity list = launch(PackageListActivity.class);
        waitFor(() -> rows(list) == 2);
        assertEquals("基础体检套餐", text(row(list, 0), R.id.soldpackage_packagedesc));
        assertEquals("￥600", text(row(list, 1), R.id.soldpackage_salePrice));
        // tapRow skips the list header, so this opens row 0's package with the normal route.
        tapRow(list, 0);
        Intent opened = nextStarted();
        assertEquals(PackageDetailWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("enterroutenormal", opened.getStringExtra("enterroute"));

        PackageDetailWebViewActivity screen = detail(opened);
        assertEquals("已购人数 : 12/100人", text(screen, R.id.package_leftQty));
        // This package shows the free marker, and buying completes at once with no payment screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.package_free).getVisibility());
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.package_webview)).getLastLoadedUrl()
                .startsWith("http://app.health-portal.example:7000/app/v13/package/detail?"));
        screen.findViewById(R.id.package_buy_btn).performClick();
        waitForToast("套餐购买成功");
        // The sold count rises by one, out of a limit of 100.
        waitFor(() -> text(screen, R.id.package_leftQty).equals("已购人数 : 13/100人"));

        JsonArray orders = Store.db.getAsJsonArray("itemOrders");
        // The newest order is the last itemOrders entry; its itemSoldId reopens the package as
        // bought.
        String soldId = orders.get(orders.size() - 1).getAsJsonObject().get("itemSoldId").getAsString();
        PackageDetailWebViewActivity bought = detail("K001", soldId, "enterroutebuy");
        assertEquals("订单号:" + orders.get(orders.size() - 1).getAsJsonObject().get("billNo").getAsString(),
                text(bought, R.id.pacakge_billNo));
        // A bought view hides the buy button and shows the order's bill number.
        assertEquals(View.GONE, bought.findViewById(R.id.package_buy_btn).getVisibility());
        bought.findViewById(R.id.package_cancel_btn).performClick();
        // confirm() taps the dialog's right button, the confirming one.
        confirm("您确定要取消本次购买吗？");
        waitForToast("套餐取消成功");
        assertTrue(bought.isFinishing());
        // Cancelling takes the stored sold count back to 12, and the bought screen finishes.
        assertEquals("12", record("packages", "packageId", "K001").get("saledQty").getAsString());
    }

    @Test
    public void categorySortAndPagingKeepToTheirPages() {
        // Ten copies of K002 go into category KC2 with prices 100 to 109 and seqNo 10 to 19,
        // making twelve packages in all.
        for (int i = 0; i < 10; i++) {
            JsonObject extra = record("packages", "packageId", "K002").deepCopy();
            extra.addProperty("packageId", "K1" + i);
            extra.addProperty("name", "专项" + i);
            extra.addProperty("packageCatId", "KC2");
            extra.addProperty("salePrice", String.valueOf(100 + i));
            extra.addProperty("seqNo", 10 + i);
            Store.db.getAsJsonArray("packages").add(extra);
        }
        PackageListActivity list = launch(PackageListActivity.class);
        // Pages hold ten rows: the first load shows 10, one foot refresh adds the last 2, and a
        // further one only shows the no-more toast, the count staying at 12.
        waitFor(() -> rows(list) == 10);
        list.onFootRefresh();
        waitFor(() -> rows(list) == 12);
        list.onFootRefresh();
        waitForToast("没有更多套餐了");
        assertEquals(12, rows(list));

        // a category picked after paging shows the category from its first page
        pick(list, R.id.category_rl, 1);
        // Category index 1 is the one the copies went into; its first page has 10 rows, led by
        // copy 0.
        waitFor(() -> rows(list) == 10 && text(row(list, 0), R.id.soldpackage_packagedesc).equals("专项0"));
        assertEquals("专项检查", text(list, R.id.category_tv));
        // Sort index 4 is price descending, so copy 9 at 109 comes first, and the category label
        // is kept.
        pick(list, R.id.sort_rl, 4);
        waitFor(() -> text(row(list, 0), R.id.soldpackage_packagedesc).equals("专项9"));
        assertEquals("价格从高到低", text(list, R.id.sort_tv));
        assertEquals("专项检查", text(list, R.id.category_tv));

        pick(list, R.id.category_rl, 0);
        // Category index 0 shows two rows, led by a package other than the copies.
        waitFor(() -> rows(list) == 2 && text(row(list, 0), R.id.soldpackage_packagedesc).equals("中老年体检套餐"));
    }

    @Test
    public void followAsksForLoginThenFollowsAndUnfollows() {
        // Not logged in yet: the detail opens and the follow button shows its unfollowed label.
        PackageDetailWebViewActivity screen = detail("K001", "", "enterroutenormal");
        assertEquals("收藏", titleBar(screen).getRightBtn().getText().toString());
        titleBar(screen).getRightBtn().performClick();
        // Following without a login starts LoginActivity instead of following.
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // After logging in through that screen the detail follows the package with no further tap.
        logInThrough(login);
        waitFor(() -> titleBar(screen).getRightBtn().getText().toString().equals("已收藏"));
        // The store held two follows before, so the new one is at index 2.
        assertEquals("K001", Store.db.getAsJsonArray("itemFollows").get(2).getAsJsonObject().get("itemId").getAsString());

        titleBar(screen).getRightBtn().performClick();
        // Unfollowing asks for confirmation, then removes the record, back to two follows.
        confirm("您确定要取消收藏此套餐吗？");
        waitFor(() -> titleBar(screen).getRightBtn().getText().toString().equals("收藏"));
        assertEquals(2, Store.db.getAsJsonArray("itemFollows").size());
    }

    @Test
    public void paidPackageCountsOnlyOncePaid() throws Exception {
        logIn();
        PackageDetailWebViewActivity screen = detail("K003", "", "enterroutenormal");
        assertEquals("￥200", text(screen, R.id.package_salePrice));
        // A priced package opens the pay browser with the package pay type instead of buying at
        // once.
        screen.findViewById(R.id.package_buy_btn).performClick();
        Intent pay = nextStarted();
        assertEquals(CRMPayBrowserActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("PayTypeSoldPackage", pay.getStringExtra("PayType"));

        ActivityController<CRMPayBrowserActivity> browser = Robolectric.buildActivity(CRMPayBrowserActivity.class, pay).setup();
        String url = shadowOf((WebView) browser.get().findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url.startsWith("http://app.payportal.example:7000/app/v13/package/alipay/pay?"));
        // The pay page URL carries the login session id, and fetch() reads that page the way the
        // WebView would.
        assertTrue(url.contains("loginSessionId=" + CRMApp.getInstance().getLoginSessionId()));
        assertTrue(fetch(url).contains("待支付"));
        browser.pause().stop().destroy();
        // Closing the browser unpaid leaves the count at 5 of 80.
        waitFor(() -> text(screen, R.id.package_leftQty).equals("已购人数 : 5/80人"));

        // the order is counted once the billing stand-in says it is paid
        browser = Robolectric.buildActivity(CRMPayBrowserActivity.class, pay).setup();
        assertTrue(fetch(url).contains("待支付"));
        // markPaid marks K003's order as paid; the test expects it to report 1.
        assertEquals(1, PackageEndpoints.markPaid("K003"));
        browser.pause().stop().destroy();
        // After payment, closing the browser shows the count at 6.
        waitFor(() -> text(screen, R.id.package_leftQty).equals("已购人数 : 6/80人"));
        screen.findViewById(R.id.package_buy_btn).performClick();
        // A second buy asks first, naming the one earlier purchase; the left button declines and
        // no pay screen starts.
        dialog("您已购买过本套餐1次，是否再次购买？").findViewById(R.id.dialog_leftbutton).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void buyIsRefusedWithoutRightWhenFullOrExpired() {
        logIn();
        // Function is an inner class, so it is created through a MainInfo instance.
        MainInfo.Function function = new MainInfo().new Function();
        function.functionCode = "PACKAGE";
        function.orgEnableInd = true;
        function.userEnableInd = false;
        // The package function enabled for the organisation but not for the user makes the buy
        // button show the no-right dialog.
        CacheUserProfileManager.getInstance().setFunctionList(Collections.singletonList(function));
        PackageDetailWebViewActivity screen = detail("K001", "", "enterroutenormal");
        screen.findViewById(R.id.package_buy_btn).performClick();
        dialog("您暂无此权限");
        // The refused buy leaves the stored count at 12.
        assertEquals("12", record("packages", "packageId", "K001").get("saledQty").getAsString());

        // a bought paid package can't be cancelled
        PackageDetailWebViewActivity paid = detail("K002", "SO1001", "enterroutebuy");
        // Paid package K002 bought as SO1001 hides the cancel button, unlike the free one
        // cancelled in the first test.
        assertEquals(View.GONE, paid.findViewById(R.id.package_cancel_btn).getVisibility());

        // A sold count of 100 reaches K001's limit of 100, and expiryInd marks K002 expired; each
        // buy button then shows its full or expired label and is disabled, on the normal and on
        // the follow route.
        record("packages", "packageId", "K001").addProperty("saledQty", "100");
        record("packages", "packageId", "K002").addProperty("expiryInd", true);
        Button full = (Button) detail("K001", "", "enterroutenormal").findViewById(R.id.package_buy_btn);
        assertEquals("已满", full.getText().toString());
        assertFalse(full.isEnabled());
        Button expired = (Button) detail("K002", "", "enterroutefollow").findViewById(R.id.package_buy_btn);
        assertEquals("已过期", expired.getText().toString());
        assertFalse(expired.isEnabled());
    }
}
