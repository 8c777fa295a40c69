/*
 * Tests of in-hospital navigation. Each walks the screens a user follows: the building list or a
 * plan image of the whole hospital, then floors, locations and a floor plan shown in a WebView,
 * plus a location search. Each screen is launched by hand from the intent the previous screen
 * recorded, after open checks that the intent targets the expected class. The plan pages are
 * checked through the URL last loaded into their WebView, and driven through the myjs JavaScript
 * interface as the page's own script would. Seed data in backend.Store is edited in place where a
 * test needs the building-list route instead of the plan image.
 */
package com.zalmeto.crm.ui.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.widget.CustomSinnper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import backend.Store;

/** In-hospital navigation, from the hub's navigation tab to a location's floor plan, and its search. */
public class NavigationTest extends HospitalTestCase {

    /** The navigation tile of the home page, whose refresh caches whether the hospital has a plan image. */
    private static Activity openNavigationTab(String orgId, String orgName) {
        chooseHospital(orgId, orgName);
        // Clearing the cached flag makes the wait below end only once this home screen's refresh
        // has stored a fresh value. Otherwise a value left by an earlier test could send the tile
        // to the wrong screen.
        CacheUserProfileManager.getInstance().setDisplayImageInd(null);
        CRMMainScreenActivity home = launch(CRMMainScreenActivity.class);
        waitFor(() -> CacheUserProfileManager.getInstance().getDisplayImageInd() != null);
        home.findViewById(R.id.main_navigation_icon).performClick();
        HospitalMainActivity hub = launch(HospitalMainActivity.class, nextStarted());
        // Tab "4" is the building list or the building plan page, whichever the hub chose from the
        // cached flag.
        return tab(hub, "4");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent, int listId) {
        // The target is checked before launching, so a wrong start fails on the class name rather
        // than later on a missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T opened = launch(screen, intent);
        // A listId of 0 means there is no list to wait for, as with the floor plan and the search
        // screen.
        if (listId != 0) {
            waitFor(() -> ((ListView) opened.findViewById(listId)).getAdapter() != null);
        }
        return opened;
    }

    private static Uri loaded(Activity screen, int webViewId) {
        // getLastLoadedUrl is Robolectric's record of the last loadUrl. The page is never
        // rendered, so tests check parts of this URL.
        return Uri.parse(shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl());
    }

    private static String planShows(Activity floorPlan, String parameter) {
        return loaded(floorPlan, R.id.floor_plan_webview).getQueryParameter(parameter);
    }

    /** What the page's JavaScript calls on window.myjs. */
    private static void callPage(Activity screen, int webViewId, String first, String second) throws Exception {
        // The object registered as "myjs" is taken from the WebView shadow, and its method is
        // looked up and called reflectively because its type is not known to the test.
        Object bridge = shadowOf((WebView) screen.findViewById(webViewId)).getJavascriptInterface("myjs");
        Method method = bridge.getClass().getMethod("runOnAndroidJavaScript", String.class, String.class);
        method.setAccessible(true);
        method.invoke(bridge, first, second);
        // A wait whose condition is already true gives work posted by the bridge call a chance to
        // run before the caller asserts.
        waitFor(() -> true);
    }

    private static String label(CustomSinnper spinner) {
        return spinner.getTopButton().getText().toString();
    }

    private static void pick(CustomSinnper spinner, int position) {
        // The picker's options live in a popup that its top button opens; the latest popup window
        // is the one just shown.
        spinner.getTopButton().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapRow((ListView) popup.getContentView(), position);
    }

    @Test
    public void buildingFloorAndLocationLeadToTheFloorPlanAndItsPickers() throws Exception {
        // Setting displayImageInd to "false" on the first seeded hospital sends its navigation tab
        // to the building list. The plan-image test leaves the seed alone and so gets the plan
        // page.
        Store.db.getAsJsonArray("hospitals").get(0).getAsJsonObject().addProperty("displayImageInd", "false");
        Activity buildings = openNavigationTab("H001", "和平医院");
        ListView buildingList = list(buildings, R.id.building_lv);
        waitFor(() -> buildingList.getAdapter() != null);
        assertEquals(CRMHospitalNavigationBuildingActivity.class, buildings.getClass());
        assertEquals(2, buildingList.getAdapter().getCount());
        assertEquals("住院楼", row(buildingList, 1, R.id.building_name));
        tapRow(buildingList, 0);

        // The first building, 门诊楼, was tapped, and its name becomes the floor screen's title.
        Activity floors = open(CRMHospitalNavigationFloorActivity.class, nextStarted(), R.id.floor_lv);
        assertEquals("门诊楼", title(floors, R.id.floor_titlebar));
        ListView floorList = list(floors, R.id.floor_lv);
        assertEquals(3, floorList.getAdapter().getCount());
        assertEquals("三楼", row(floorList, 2, R.id.floor_name));
        tapRow(floorList, 2);
        // 三楼 has no locations
        assertNothingStarted();
        tapRow(floorList, 0);

        Activity locations = open(CRMHospitalNavigationLocationActivity.class, nextStarted(), R.id.location_lv);
        assertEquals("门诊楼—一楼", title(locations, R.id.location_titlebar));
        ListView locationList = list(locations, R.id.location_lv);
        assertEquals("收费处", row(locationList, 1, R.id.location_name));
        assertEquals("进门右转", row(locationList, 1, R.id.location_path));
        tapRow(locationList, 1);
        Intent plan = nextStarted();
        assertEquals("门诊楼", plan.getStringExtra("buildingName"));
        // The location row passes the building name and its own location id; the floor id reaches
        // the plan too, as its URL shows below.
        assertEquals("L2", plan.getStringExtra("locationId"));

        Activity floorPlan = open(CRMHospitalNavigationFloorPlanActivity.class, plan, 0);
        assertEquals("门诊楼", title(floorPlan, R.id.location_plan_titlebar));
        Uri page = loaded(floorPlan, R.id.floor_plan_webview);
        // Path and query parameters are compared separately, so the host and the parameter order
        // do not matter.
        assertEquals("/app/v13/navigation/floorplan", page.getPath());
        assertEquals("F1011", page.getQueryParameter("floorId"));
        assertEquals("L2", page.getQueryParameter("locationId"));
        CustomSinnper floorPicker = (CustomSinnper) floorPlan.findViewById(R.id.floor_spinner);
        CustomSinnper locationPicker = (CustomSinnper) floorPlan.findViewById(R.id.location_spinner);
        // Both pickers fill in after the plan opens, so the test waits for their labels rather
        // than reading them at once.
        waitFor(() -> "收费处".equals(label(locationPicker)) && "一楼".equals(label(floorPicker)));

        // Picking 二楼 moves the location picker to that floor's first location and reloads the plan
        // with the new floorId and locationId, F1012 and L3.
        pick(floorPicker, 1);
        waitFor(() -> "内科诊室".equals(label(locationPicker)));
        assertEquals("二楼", label(floorPicker));
        assertEquals("F1012", planShows(floorPlan, "floorId"));
        assertEquals("L3", planShows(floorPlan, "locationId"));
        // 三楼 has no plan image: it cannot be picked
        pick(floorPicker, 2);
        // Lets the tap's work run, so the unchanged label proves the pick was refused rather than
        // not yet applied.
        waitFor(() -> true);
        assertEquals("二楼", label(floorPicker));
        pick(locationPicker, 1);
        assertEquals("外科诊室", label(locationPicker));
        assertEquals("L4", planShows(floorPlan, "locationId"));
        // When the page reports a location name and id, the location picker follows it without any
        // tap.
        callPage(floorPlan, R.id.floor_plan_webview, "内科诊室", "L3");
        assertEquals("内科诊室", label(locationPicker));
    }

    @Test
    public void planImageOpensFloorsAndBackReturnsToTheReloadedPlan() throws Exception {
        Activity plan = openNavigationTab("H001", "和平医院");
        assertEquals(CRMHospitalNavigationBuildingPlanActivity.class, plan.getClass());
        Uri page = loaded(plan, R.id.building_plan_webview);
        assertEquals("app.clinicnav.example", page.getHost());
        assertEquals("/app/v13/navigation/orgplan", page.getPath());
        assertEquals("H001", page.getQueryParameter("orgId"));

        // The page passes the building id first, then its name; the name becomes the floor
        // screen's title.
        callPage(plan, R.id.building_plan_webview, "B102", "住院楼");
        Activity floors = open(CRMHospitalNavigationFloorActivity.class, nextStarted(), R.id.floor_lv);
        assertEquals("住院楼", title(floors, R.id.floor_titlebar));
        tapRow(list(floors, R.id.floor_lv), 0);
        Activity locations = open(CRMHospitalNavigationLocationActivity.class, nextStarted(), R.id.location_lv);
        assertEquals("住院楼—一楼", title(locations, R.id.location_titlebar));
        // this floor has no plan image
        tapRow(list(locations, R.id.location_lv), 0);
        assertNothingStarted();

        ((WebView) plan.findViewById(R.id.building_plan_webview)).loadUrl("about:blank");
        // Back on the floor screen starts the hub again with the navigation category, rather than
        // only finishing.
        floors.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = nextStarted();
        assertEquals(HospitalMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("HOSPITAL_NAVIGATION", back.getStringExtra("SELECTED_CATEGORY"));
        waitFor(() -> "/app/v13/navigation/orgplan".equals(loaded(plan, R.id.building_plan_webview).getPath()));
    }

    @Test
    public void searchFindsLocationsOfThisHospitalOnly() {
        chooseHospital("H003", "浦江医院");
        // The building list is opened directly from an explicit intent, which skips the home tile
        // and the plan-image check.
        Activity buildings = open(CRMHospitalNavigationBuildingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CRMHospitalNavigationBuildingActivity.class), R.id.building_lv);
        buildings.findViewById(R.id.building_search_image).performClick();
        Activity search = open(CRMHospitalNavigationSearchActivity.class, nextStarted(), 0);
        EditText keyWord = (EditText) search.findViewById(R.id.search_titlebar_search_et);
        ListView results = list(search, R.id.location_lv);

        search.findViewById(R.id.search_titlebar_search_btn).performClick();
        waitFor(() -> true);
        // An empty keyword is not searched, so no adapter is ever set.
        assertNull(results.getAdapter());

        keyWord.setText("挂号");
        // Pressing Enter in the field runs the search just as the button does.
        keyWord.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("综合楼", row(results, 0, R.id.location_building));
        tapRow(results, 0);
        Intent plan = nextStarted();
        assertEquals(CRMHospitalNavigationFloorPlanActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("综合楼", plan.getStringExtra("buildingName"));
        // Search results carry the floor id, which the location list path left out.
        assertEquals("F3011", plan.getStringExtra("floorId"));

        keyWord.setText("药房");
        search.findViewById(R.id.search_titlebar_search_btn).performClick();
        waitForToast("没有找到相关位置");
        // After a search with no match, a toast appears and the list keeps an adapter with zero
        // rows rather than going back to null.
        assertEquals(0, results.getAdapter().getCount());
    }
}
