/*
 * Drives the main screen's hospital tab from start to finish. mainScreen chooses a hospital,
 * clears two cached profile values and goes through the launcher, then waits until the news
 * gallery and both values have arrived, so each test starts from a loaded page. The tests read
 * texts through text and tap views through tap, and started checks that the next launched intent
 * names the expected screen before its extras are read. Intents are taken one at a time in launch
 * order, so every tap must be followed by its started check before the next tap, or the checks
 * fall out of step. Tests that leave requests running end with settle.
 */
package com.zalmeto.crm.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.activity.ActivityDetailWebViewActivity;
import com.zalmeto.crm.ui.activity.ActivityListActivity;
import com.zalmeto.crm.ui.booking.SubspecialtyActivity;
import com.zalmeto.crm.ui.chargeitem.ChargeItemCatActivity;
import com.zalmeto.crm.ui.hospital.CRMCareproviderDetailActivity;
import com.zalmeto.crm.ui.hospital.HospitalMainActivity;
import com.zalmeto.crm.ui.news.NewsDetailActivity;
import com.zalmeto.crm.ui.news.NewsMainActivity;
import com.zalmeto.crm.ui.query.QueryMainActivity;
import com.zalmeto.crm.ui.queue.QueueActivity;
import com.zalmeto.crm.ui.soldpackage.PackageDetailWebViewActivity;
import com.zalmeto.crm.ui.soldpackage.PackageListActivity;
import com.zalmeto.crm.ui.user.LoginActivity;

import org.junit.Test;

import backend.Store;

/** The home page, the hospital tab of the main screen. */
public class HomePageTest extends HomeTestCase {

    /** The main screen of this hospital as the launcher opens it, once its replies have arrived. */
    private CRMMainScreenActivity mainScreen(String orgId, String orgName) {
        // The hospital is chosen first so that the launcher starts the main screen rather than the
        // picker.
        chooseHospital(orgId, orgName);
        // Both cached values are set to null so the wait below can only pass once this launch's
        // replies have set them again, and not on values left from an earlier screen.
        CacheUserProfileManager.getInstance().setDisplayImageInd(null);
        CacheUserProfileManager.getInstance().setFunctionList(null);
        launch(CRMAppLaunchActivity.class);
        // The intent the launcher started is handed to launchMain, so the main screen gets exactly
        // the extras the launcher gave it.
        CRMMainScreenActivity main = launchMain(started(CRMMainScreenActivity.class));
        // The gallery adapter shows that the news reply has been applied, and the two cache values
        // show the profile data; each is set on its own, so all three are checked.
        waitFor(() -> ((Gallery) main.findViewById(R.id.main_news_gallery)).getAdapter() != null
                && CacheUserProfileManager.getInstance().getDisplayImageInd() != null
                && CacheUserProfileManager.getInstance().getFunctionList() != null);
        return main;
    }

    /** The main screen of a hospital with packages, once they show. */
    private CRMMainScreenActivity mainScreenWithPackages(String orgId, String orgName) {
        CRMMainScreenActivity main = mainScreen(orgId, orgName);
        // mainScreen does not wait for the package block, so this adds that wait for the tests
        // that read packages.
        waitFor(() -> main.findViewById(R.id.main_package_layout).getVisibility() == View.VISIBLE);
        return main;
    }

    private static String title(CRMMainScreenActivity main) {
        return text(main, R.id.comm_title_alignleft_tv);
    }

    /**
     * findViewById on a view returns the view itself when the id matches, so HomeTestCase.text
     * reads this view's own text.
     */
    private static String text(CRMMainScreenActivity main, int id) {
        return text(main.findViewById(id), id);
    }

    /**
     * Returns the next started intent, already checked against screen, so the caller can read its
     * extras.
     */
    private static Intent tap(CRMMainScreenActivity main, int id, Class<?> screen) {
        main.findViewById(id).performClick();
        return started(screen);
    }

    private static void tapHospitalTab(CRMMainScreenActivity main, int id, String category) {
        // Every hospital tile opens HospitalMainActivity, and only the SELECTED_CATEGORY extra
        // tells them apart, so that extra is what is checked.
        assertEquals(category, tap(main, id, HospitalMainActivity.class).getStringExtra("SELECTED_CATEGORY"));
    }

    @Test
    public void homePageShowsTheHospitalAndEachTileOpensItsScreen() {
        // H001's data fills every block: three news items, two packages and two activities.
        CRMMainScreenActivity main = mainScreenWithPackages("H001", "和平医院");
        assertEquals("和平医院", title(main));
        assertEquals("true", CacheUserProfileManager.getInstance().getDisplayImageInd());

        Gallery gallery = (Gallery) main.findViewById(R.id.main_news_gallery);
        // The three gallery items are clicked below at positions 0, 1 and 2, and they open a news
        // item, an activity and a package.
        assertEquals(3, gallery.getAdapter().getCount());
        // The title under the gallery is filled in after the adapter is set, so the test waits for
        // it instead of asserting at once.
        waitFor(() -> "冬季流感预防指南".equals(text(main, R.id.main_news_title)));
        // There is one indicator dot per gallery item, so 3 items give 3 dots.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.main_news_page_indicator)).getChildCount());

        View packages = main.findViewById(R.id.main_package_layout);
        // The count label shows the total number of packages (2), while the block itself shows at
        // most the first and second item.
        assertEquals("更多(2)", text(packages, R.id.main_package_count));
        View firstPackage = packages.findViewById(R.id.main_package_first_item);
        assertEquals("基础体检套餐", text(firstPackage, R.id.soldpackage_packagedesc));
        assertEquals(View.VISIBLE, firstPackage.findViewById(R.id.soldpackage_free).getVisibility());
        // The sale price is prefixed with the currency sign, so 600 shows as ￥600.
        assertEquals("￥600", text(packages.findViewById(R.id.main_package_second_item), R.id.soldpackage_salePrice));
        View activities = main.findViewById(R.id.main_activity_layout);
        assertEquals(View.VISIBLE, activities.getVisibility());
        assertEquals("更多(2)", text(activities, R.id.main_activity_count));
        View firstActivity = activities.findViewById(R.id.main_activity_first_item);
        assertEquals("糖尿病健康讲座", text(firstActivity, R.id.soldactivity_activitydesc));
        // The registered and total numbers, 20 of 60, are both in one label; the refresh test
        // below changes the first number to 21.
        assertEquals("已报  20/60人", text(firstActivity, R.id.soldactivity_leftQty));
        assertEquals("￥50", text(activities.findViewById(R.id.main_activity_second_item), R.id.soldactivity_salePrice));

        // the tiles
        tapHospitalTab(main, R.id.main_hospital_banner, "HOSPITAL_INTRDUCTION");
        // These tiles pass no extras that matter here, so only the target screen is checked.
        tap(main, R.id.main_all_news, NewsMainActivity.class);
        tap(main, R.id.main_book_icon, SubspecialtyActivity.class);
        tap(main, R.id.main_queue_query_icon, QueueActivity.class);
        // The query tile opens QueryMainActivity with EXTRA_CONTAINSBOOKING set to true; the
        // default false makes a missing extra fail.
        assertTrue(tap(main, R.id.main_info_query_icon, QueryMainActivity.class).getBooleanExtra("EXTRA_CONTAINSBOOKING", false));
        tap(main, R.id.main_price_query_icon, ChargeItemCatActivity.class);
        tapHospitalTab(main, R.id.main_sub_specialty_icon, "HOSPITAL_SUBSPECIALTY");
        Intent doctor = tap(main, R.id.main_today_recommendation_icon, CRMCareproviderDetailActivity.class);
        // The recommendation tile opens care provider C001 with fixedSubInd set.
        assertEquals("C001", doctor.getStringExtra("careproviderId"));
        assertTrue(doctor.getBooleanExtra("fixedSubInd", false));
        tapHospitalTab(main, R.id.main_contact_icon, "HOSPITAL_ADDRESSPHONE");
        tapHospitalTab(main, R.id.main_navigation_icon, "HOSPITAL_NAVIGATION");
        // asking a question needs a login
        assertEquals("RECOVER_ACTION", tap(main, R.id.main_question_icon, LoginActivity.class).getStringExtra("broadcast_action"));

        // the gallery items, by their type
        gallery.performItemClick(null, 0, 0);
        // performItemClick with a null view is enough here, because the screen chosen depends on
        // the type of the item at that position.
        assertEquals("N001", started(NewsDetailActivity.class).getStringExtra("news_id"));
        gallery.performItemClick(null, 1, 0);
        Intent activity = started(ActivityDetailWebViewActivity.class);
        assertEquals("A001", activity.getStringExtra("activityId"));
        // The enterroute extra records that the activity detail was entered from the home page.
        assertEquals("enteroutehome", activity.getStringExtra("enterroute"));
        gallery.performItemClick(null, 2, 0);
        assertEquals("K001", started(PackageDetailWebViewActivity.class).getStringExtra("packageId"));

        // the package and activity blocks
        tap(main, R.id.main_package_count, PackageListActivity.class);
        // Each block item opens its own record, so the second package opens K002 rather than the
        // first package's K001.
        packages.findViewById(R.id.main_package_second_item).performClick();
        assertEquals("K002", started(PackageDetailWebViewActivity.class).getStringExtra("packageId"));
        tap(main, R.id.main_activity_count, ActivityListActivity.class);
        // The activity item tapped here is the same view whose texts were read above.
        firstActivity.performClick();
        assertEquals("A001", started(ActivityDetailWebViewActivity.class).getStringExtra("activityId"));
    }

    @Test
    public void anotherHospitalShowsItsOwnBlocksAndTilesFollowItsFunctions() {
        // H003 has its display flag set to false, no news, one package and no activities.
        CRMMainScreenActivity main = mainScreenWithPackages("H003", "浦江医院");
        assertEquals("false", CacheUserProfileManager.getInstance().getDisplayImageInd());
        // The gallery gets an adapter that holds no items; this empty gallery is the case that
        // launchMain's isShutDown setting covers.
        assertEquals(0, ((Gallery) main.findViewById(R.id.main_news_gallery)).getAdapter().getCount());
        View packages = main.findViewById(R.id.main_package_layout);
        assertEquals("更多(1)", text(packages, R.id.main_package_count));
        assertEquals("口腔检查套餐", text(packages, R.id.soldpackage_packagedesc));
        // With a single package, the second item slot is hidden instead of being left empty.
        assertEquals(View.GONE, packages.findViewById(R.id.main_package_second_item).getVisibility());
        // With no activities, the whole activity block is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_activity_layout).getVisibility());

        // a hospital without queue and navigation: those tiles are off and marked
        assertTrue(main.findViewById(R.id.main_queue_query_icon).isEnabled());

        // a hospital without queue and navigation: those tiles are off and marked
        CRMMainScreenActivity other = mainScreen("H002", "朝阳社区医院");
        // A second main screen is opened while main stays alive, which is why both screens are
        // settled at the end.
        assertEquals("朝阳社区医院", title(other));
        assertFalse(other.findViewById(R.id.main_queue_query_icon).isEnabled());
        assertFalse(other.findViewById(R.id.main_navigation_icon).isEnabled());
        // The _fonction mark beside a tile shows that the tile is off because the hospital lacks
        // that function.
        assertEquals(View.VISIBLE, other.findViewById(R.id.main_navi_icon_fonction).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.main_queue_query_icon_fonction).getVisibility());
        // This hospital does have booking, so its tile stays on until the user check below.
        assertTrue(other.findViewById(R.id.main_book_icon).isEnabled());

        // a user barred from booking: after the login the booking tile is off but not marked, as the hospital has it
        seedUser().addProperty("blacklistInd", true);
        // logIn loads the seed user with the blacklistInd just added; the tile turns off only when
        // that reply is applied, hence the wait.
        logIn();
        waitFor(() -> !other.findViewById(R.id.main_book_icon).isEnabled());
        assertEquals(View.GONE, other.findViewById(R.id.main_book_icon_fonction).getVisibility());
        // Both screens may still have requests from the login refresh, so each one is settled.
        settle(main);
        settle(other);
    }

    @Test
    public void aHospitalTheServerDoesNotKnowGetsItsError() {
        // H009 is chosen although the server has no such hospital, and the launcher is skipped by
        // starting the main screen with an empty intent.
        chooseHospital("H009", "旧医院");
        launchMain(new Intent());
        // The server's error text reaches the user as the app's own toast.
        waitForToast("医院不存在");
    }

    @Test
    public void aRegistrationElsewhereRefreshesTheActivityBlock() {
        CRMMainScreenActivity main = mainScreenWithPackages("H001", "和平医院");
        // This changes the first activity's registered count in Store.db; nothing on screen
        // changes until the event below.
        Store.db.getAsJsonArray("activities").get(0).getAsJsonObject().addProperty("registedQty", "21");
        // The event makes the main screen request packages and activities again, which picks up
        // the changed count.
        main.getEventManager().sendEvent("MAIN_REFRESH_PACKAGE_AND_ACTIVITY", null);
        // The label changes from 20/60 to 21/60.
        waitFor(() -> "已报  21/60人".equals(text(main.findViewById(R.id.main_activity_first_item), R.id.soldactivity_leftQty)));
        settle(main);
    }

    @Test
    public void theDrawerPicksAnotherHospitalAndTheHomePageFollows() {
        CRMMainScreenActivity main = mainScreenWithPackages("H001", "和平医院");
        // The menu button is the left button of the main title bar, and tapping it opens the
        // drawer.
        View menuButton = main.findViewById(R.id.main_title).findViewById(R.id.comm_titlebar_left_btn);
        menuButton.performClick();
        // the drawer's picker: nothing recent, followed or nearby, so it turns to the provinces
        ExpandableListView provinces = (ExpandableListView) main.findViewById(R.id.select_hospital_city_lv);
        // The search is only used after the picker has loaded, so the wait comes first.
        waitFor(() -> provinces.getExpandableListAdapter() != null);
        ((EditText) main.findViewById(R.id.hospital_search_et)).setText("浦江");
        main.findViewById(R.id.hosptial_search_btn).performClick();
        ListView results = (ListView) main.findViewById(R.id.hospital_search_result_lv);
        waitFor(() -> results.getAdapter() != null);
        // The keyword matches only one hospital, which is at position 0.
        results.performItemClick(null, 0, 0);

        // The title and the display flag both switch to H003's values, and H003's flag is false.
        waitFor(() -> "浦江医院".equals(title(main)) && "false".equals(CacheUserProfileManager.getInstance().getDisplayImageInd()));
        // The activity block hides, as it does on H003's own page.
        waitFor(() -> main.findViewById(R.id.main_activity_layout).getVisibility() == View.GONE);
        // The choice is stored as org_id, which is the value the launcher reads next time.
        assertEquals("H003", UserProfileManager.getInstance().getUserProfileValue("org_id"));
        // the drawer closed with its search panel, and the menu button is still there
        assertEquals(View.GONE, main.findViewById(R.id.hospital_search_result_content).getVisibility());
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        settle(main);
    }
}
