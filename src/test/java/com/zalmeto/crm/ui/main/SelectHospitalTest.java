/*
 * Tests the hospital picker screen: its frequent list of nearby, recent and followed hospitals,
 * the province list it falls back to, and the keyword search. picker launches the screen and waits
 * until either list has an adapter, since which one loads depends on the data. rows turns a list
 * into "section|name" strings so a whole list can be compared in one assertion. pick clicks a row
 * with a real row view, and assertChosen checks the outcome every path shares: the main screen
 * started, the id and name stored, and the picker finishing.
 */
package com.zalmeto.crm.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.dao.HospitalDao;
import com.zalmeto.crm.ui.main.adapter.CityAdapter;
import com.zalmeto.crm.ui.user.FollowHospitalActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

/** Choose a hospital, from the frequent list, the provinces or a search. */
public class SelectHospitalTest extends HomeTestCase {

    private CRMSelectHospitalActivity picker() {
        return picker(new Intent());
    }

    private CRMSelectHospitalActivity picker(Intent intent) {
        CRMSelectHospitalActivity picker = launch(CRMSelectHospitalActivity.class, intent);
        // The frequent list gets an adapter when there is something to show; otherwise the picker
        // turns to the province list.
        waitFor(() -> frequentList(picker).getAdapter() != null || cityList(picker).getExpandableListAdapter() != null);
        return picker;
    }

    private static ListView frequentList(CRMSelectHospitalActivity picker) {
        return (ListView) picker.findViewById(R.id.select_hospital_frequently_lv);
    }

    private static ExpandableListView cityList(CRMSelectHospitalActivity picker) {
        return (ExpandableListView) picker.findViewById(R.id.select_hospital_city_lv);
    }

    /** Each row as "section|name", the section where a row opens one. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's view is built fresh from the adapter instead of read from the list's
            // children, so rows that are off screen are included too.
            View row = adapter.getView(i, null, list);
            // The header is shown only on the first row of a section, so the rows after it give
            // "|name".
            String header = row.findViewById(R.id.header_parent).getVisibility() == View.VISIBLE ? text(row, R.id.header_text) : "";
            out.add(header + "|" + text(row, R.id.hospital_name));
        }
        return out;
    }

    private static void pick(ListView list, int position) {
        // Unlike the item clicks elsewhere that pass null, a built row view is passed here.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static void assertChosen(CRMSelectHospitalActivity picker, String orgId, String orgName) {
        // Consumes the next started intent and checks that it is the main screen.
        started(CRMMainScreenActivity.class);
        assertEquals(orgId, UserProfileManager.getInstance().getUserProfileValue("org_id"));
        assertEquals(orgName, UserProfileManager.getInstance().getUserProfileValue("org_name"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void nearbyHospitalIsChosenAndOpensMainScreen() {
        // A position is set before the launch, so the frequent list shows nearby hospitals: H001
        // under the header, then H002.
        locateAt(39.91, 116.41);
        // With first_launch set to false and no hospital chosen, the launcher opens the picker.
        UserProfileManager.getInstance().putAndCommit("first_launch", false);
        launch(CRMAppLaunchActivity.class);
        CRMSelectHospitalActivity picker = picker(started(CRMSelectHospitalActivity.class));
        ListView list = frequentList(picker);
        assertEquals(Arrays.asList("附近医院|和平医院", "|朝阳社区医院"), rows(list));

        // Row 1 is H002.
        pick(list, 1);
        assertChosen(picker, "H002", "朝阳社区医院");

        // the pick is stored through the app's provider, for the recent list
        Cursor stored = picker.getContentResolver().query(Uri.parse("content://com.zalmeto.crm/Hospital"),
                null, null, null, null);
        // The newest row is the last one, and it holds the pick just made.
        assertTrue(stored.moveToLast());
        assertEquals("H002", stored.getString(stored.getColumnIndex("orgId")));
        stored.close();
    }

    @Test
    public void recentAndFollowedSectionsAndTheMoreLink() {
        // Rows are inserted oldest first, so the recent section below lists them newest first:
        // H002, then H003.
        HospitalDao dao = new HospitalDao(RuntimeEnvironment.getApplication());
        dao.insert("H003", "浦江医院", true);
        dao.insert("H002", "朝阳社区医院", false);
        // the newest (the current hospital) is not a recent one
        dao.insert("H001", "和平医院", true);
        // The followed section appears once the seed user is logged in; here it lists H001.
        logIn();
        CRMSelectHospitalActivity picker = picker();
        assertEquals(Arrays.asList("最近浏览|朝阳社区医院", "|浦江医院", "关注医院|和平医院"), rows(frequentList(picker)));
        View followedHeader = frequentList(picker).getAdapter().getView(2, null, frequentList(picker));
        // With a single followed hospital there is no more link.
        assertEquals("", text(followedHeader, R.id.header_sum));

        // four followed hospitals: three are listed, and the header links to all of them
        JsonObject h004 = Store.db.getAsJsonArray("hospitals").get(2).getAsJsonObject().deepCopy();
        // A copy of the third hospital, given a new id and name, becomes H004.
        h004.addProperty("orgId", "H004");
        h004.addProperty("orgName", "浦东妇幼医院");
        Store.db.getAsJsonArray("hospitals").add(h004);
        JsonArray followed = seedUser().getAsJsonArray("followedOrgIds");
        // The seed user now follows four hospitals: H001 plus these three.
        followed.add("H002");
        followed.add("H003");
        followed.add("H004");
        // Tapping the frequent tab loads the list again, this time with the new follows.
        picker.findViewById(R.id.select_hospital_tab_frequent).performClick();
        // Two recent rows plus three followed rows give 5; the fourth followed hospital is not
        // listed.
        waitFor(() -> rows(frequentList(picker)).size() == 5);
        assertEquals(Arrays.asList("最近浏览|朝阳社区医院", "|浦江医院", "关注医院|和平医院", "|朝阳社区医院", "|浦江医院"),
                rows(frequentList(picker)));
        View header = frequentList(picker).getAdapter().getView(2, null, frequentList(picker));
        // The link shows the full number of followed hospitals, 4.
        assertEquals("更多(4)>", text(header, R.id.header_sum));
        header.findViewById(R.id.header_sum).performClick();
        started(FollowHospitalActivity.class);
    }

    @Test
    public void nothingFrequentTurnsToProvincesAndAProvinceListsItsHospitals() {
        // With no position set and nothing recent or followed, the picker opens on the province
        // list.
        CRMSelectHospitalActivity picker = picker();
        ExpandableListView provinces = cityList(picker);
        waitFor(() -> provinces.getExpandableListAdapter() != null);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.select_hospital_content_city).getVisibility());
        CityAdapter adapter = (CityAdapter) provinces.getExpandableListAdapter();
        // no fix: no current province; 北京 is hot, then all provinces
        assertEquals(3, adapter.getGroupCount());
        View hot = adapter.getGroupView(0, false, null, provinces);
        assertEquals("热门省市", text(hot, R.id.header_text));
        assertEquals("北京", text(hot, R.id.city_name));
        assertEquals("上海", text(adapter.getGroupView(2, false, null, provinces), R.id.city_name));

        provinces.expandGroup(0);
        // Expanding a group loads its hospitals; the hot group has 2, and H002 is the second.
        waitFor(() -> adapter.getChildrenCount(0) == 2);
        assertEquals("朝阳社区医院", text(adapter.getChildView(0, 1, true, null, provinces), R.id.text));
        provinces.expandGroup(2);
        waitFor(() -> adapter.getChildrenCount(2) == 1);
        // Expanding one group collapses the one that was open before.
        assertTrue(!provinces.isGroupExpanded(0));
        assertEquals("浦江医院", text(adapter.getChildView(2, 0, true, null, provinces), R.id.text));

        // performItemClick takes a flat position that counts group rows and expanded children, so
        // the child's packed position is converted first.
        int flat = provinces.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        provinces.performItemClick(null, flat, 0);
        assertChosen(picker, "H003", "浦江医院");
    }

    @Test
    public void locatedPickerShowsTheCurrentProvince() {
        // With this position the picker lists only H003 as nearby, and the province list gains a
        // current group: 1 current plus 3 gives 4.
        locateAt(31.23, 121.50);
        CRMSelectHospitalActivity picker = picker();
        assertEquals(Arrays.asList("附近医院|浦江医院"), rows(frequentList(picker)));
        picker.findViewById(R.id.select_hospital_tab_city).performClick();
        ExpandableListView provinces = cityList(picker);
        waitFor(() -> provinces.getExpandableListAdapter() != null);
        View current = provinces.getExpandableListAdapter().getGroupView(0, false, null, provinces);
        assertEquals("当前省市", text(current, R.id.header_text));
        assertEquals("上海", text(current, R.id.city_name));
        assertEquals(4, provinces.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void searchNeedsAKeywordAndShowsMatchesOrNone() {
        CRMSelectHospitalActivity picker = picker();
        EditText keyword = (EditText) picker.findViewById(R.id.hospital_search_et);
        View panel = picker.findViewById(R.id.hospital_search_result_content);
        // An empty keyword gives a toast and leaves the result panel hidden.
        picker.findViewById(R.id.hosptial_search_btn).performClick();
        waitForToast("请输入搜索关键字");
        assertEquals(View.GONE, panel.getVisibility());

        keyword.setText("医院");
        picker.findViewById(R.id.hosptial_search_btn).performClick();
        ListView results = (ListView) picker.findViewById(R.id.hospital_search_result_lv);
        waitFor(() -> results.getAdapter() != null);
        // The keyword matches all three hospitals.
        assertEquals(3, results.getAdapter().getCount());

        keyword.setText("不存在");
        picker.findViewById(R.id.hosptial_search_btn).performClick();
        // No match shows the no-result view and hides the list.
        waitFor(() -> picker.findViewById(R.id.no_search_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());

        // back closes the results first
        picker.onBackPressed();
        // Back hides the result panel and leaves the picker open.
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(!picker.isFinishing());

        keyword.setText("上海");
        picker.findViewById(R.id.hosptial_search_btn).performClick();
        // The list was hidden by the previous search, so the test waits for it to show again as
        // well as for its adapter.
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("浦江医院", text(row, R.id.hosp_name));
        // Each result row shows the hospital's city under its name.
        assertEquals("上海", text(row, R.id.hosp_city));
        pick(results, 0);
        assertChosen(picker, "H003", "浦江医院");
    }
}
