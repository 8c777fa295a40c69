/*
 * Tests the starred-news list. It covers loading and opening rows, removing a star in edit mode or
 * from the detail screen, the login and profile gates on the entry, and paging. Screens are
 * reached from the main screen's personal tab, and rows are read through titles on the list
 * adapter. Loads and removals are asynchronous, so waitFor polls until the expected row count
 * appears. Data is arranged through seedUser and addNews before logging in.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.news.NewsDetailActivity;
import com.zalmeto.crm.ui.news.NewsTestCase;
import com.zalmeto.crm.ui.user.adapter.MyNewsAdapter;
import com.zalmeto.crm.ui.widget.ExpandListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** My news: the starred items, unstarred in edit mode. */
public class MyNewsTest extends NewsTestCase {

    @Before
    public void setUp() {
        chooseHospital();
    }

    private static CRMMainScreenActivity personalTab() {
        CRMMainScreenActivity main = mainScreen();
        main.findViewById(R.id.main_personal_tab).performClick();
        return main;
    }

    private static MyNewsActivity openMyNews() {
        personalTab().findViewById(R.id.main_my_news_icon).performClick();
        return open(MyNewsActivity.class);
    }

    private static ExpandListView list(MyNewsActivity screen) {
        return (ExpandListView) screen.findViewById(R.id.mynews_contentLv);
    }

    private static List<String> rowsOnceLoaded(MyNewsActivity screen, int count) {
        // Polls until exactly count titles are present, then reads them again to return them.
        waitFor(() -> titles(list(screen).getAdapter()).size() == count);
        return titles(list(screen).getAdapter());
    }

    private static TextView editButton(MyNewsActivity screen) {
        return (TextView) screen.findViewById(R.id.comm_titlebar_right_btn);
    }

    @Test
    public void listOpenAndUnstarInEditMode() {
        logIn();
        MyNewsActivity screen = openMyNews();
        assertEquals(Arrays.asList("合理膳食小贴士", "和平医院新门诊楼启用"), rowsOnceLoaded(screen, 2));
        // The adapter is a HeaderViewListAdapter, so position 0 is a header and news rows start at
        // 1. Title index 0 is adapter position 1.
        View first = list(screen).getAdapter().getView(1, null, list(screen));
        assertEquals("均衡饮食有益健康。", text(first, R.id.listitem_news_textview_content));
        assertEquals("2026-11-20 08:30", text(first, R.id.listitem_news_textview_date));

        ExpandListView list = list(screen);
        // Position 2 is the second row, N002. The detail gets MY_NEWS_REFRESH as its broadcast
        // action, and the last-but-one test relies on that action to refresh this list.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent detail = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("N002", detail.getStringExtra("news_id"));
        assertEquals("MY_NEWS_REFRESH", detail.getStringExtra("broadcast_action"));

        // Edit mode switches the right title button's text and shows each row's unstar control.
        // Tapping that control removes the row, and its id is removed from the user's
        // followedNewsIds in the store.
        editButton(screen).performClick();
        assertEquals("完成", editButton(screen).getText().toString());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_cancelfollow).getVisibility());
        row.findViewById(R.id.news_cancelfollow_icon).performClick();
        assertEquals(Arrays.asList("和平医院新门诊楼启用"), rowsOnceLoaded(screen, 1));
        assertEquals(Arrays.asList("N002"), ids(seedUser(), "followedNewsIds"));

        editButton(screen).performClick();
        assertEquals("编辑", editButton(screen).getText().toString());
        // Leaving edit mode hides the unstar control again on a freshly built row.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.news_cancelfollow).getVisibility());
    }

    @Test
    public void gatedByLoginAndCompleteProfile() {
        personalTab().findViewById(R.id.main_my_news_icon).performClick();
        Intent login = nextStarted();
        // Without a login, the entry opens the login screen with RECOVER_ACTION held, and logging
        // in there goes on to open MyNewsActivity.
        assertEquals("RECOVER_ACTION", login.getStringExtra("broadcast_action"));
        logInOn(login);
        assertEquals(MyNewsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With activeInd false, the entry shows the complete-profile dialog instead. idle runs
        // pending work so that a late screen start would still be caught.
        seedUser().addProperty("activeInd", false);
        logIn();
        CRMMainScreenActivity main = personalTab();
        main.findViewById(R.id.main_my_news_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("完善资料", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unstarInDetailRefreshesMyNews() throws Exception {
        logIn();
        MyNewsActivity screen = openMyNews();
        rowsOnceLoaded(screen, 2);
        ExpandListView list = list(screen);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        NewsDetailActivity detail = launch(NewsDetailActivity.class, nextStarted());
        // more_area is hidden when the detail is opened from this list.
        assertEquals(View.GONE, detail.findViewById(R.id.more_area).getVisibility());

        // After bridge answers the page with true, the title button and the dialog's confirm
        // button remove the star. The list behind then reloads with one row.
        bridge(detail, "true");
        detail.findViewById(R.id.comm_titlebar_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbutton).performClick();

        assertEquals(Arrays.asList("和平医院新门诊楼启用"), rowsOnceLoaded(screen, 1));
    }

    @Test
    public void pagesAndEditNeedsRows() {
        JsonArray starred = new JsonArray();
        addNews("NC1", 12);
        for (int i = 1; i <= 12; i++) {
            // Twelve starred ids give a first page of 10 rows. onFootRefresh loads the next page,
            // bringing the total to 12.
            starred.add("X" + i);
        }
        seedUser().add("followedNewsIds", starred);
        logIn();
        MyNewsActivity screen = openMyNews();
        rowsOnceLoaded(screen, 10);
        screen.onFootRefresh();
        assertEquals("资讯12", rowsOnceLoaded(screen, 12).get(11));

        // nothing starred: the edit button stays as it is
        seedUser().add("followedNewsIds", new JsonArray());
        MyNewsActivity empty = openMyNews();
        // Waits for the wrapped MyNewsAdapter's list to be non-null, because a zero count alone
        // can't tell a finished empty load from one still pending.
        waitFor(() -> ((MyNewsAdapter) ((HeaderViewListAdapter) list(empty).getAdapter()).getWrappedAdapter()).getList() != null);
        assertEquals(0, titles(list(empty).getAdapter()).size());
        editButton(empty).performClick();
        assertEquals("编辑", editButton(empty).getText().toString());
    }
}
