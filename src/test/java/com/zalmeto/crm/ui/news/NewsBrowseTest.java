/*
 * Drives the news screen against the seeded records of hospital H001. Each test opens the news hub
 * from the main screen, reads the category tabs from the category container, and reads the rows of
 * each pager page's list. The helpers chain: openNews waits for tabs to appear, page takes a
 * fragment from the pager adapter, list waits for that fragment's view, and rowsOnceLoaded waits
 * for an exact row count before returning titles. The subscription test changes the seeded user's
 * followed category ids, and the tab checks that follow read that change back.
 */
package com.zalmeto.crm.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.news.entity.NewsList;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.MyGallery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** News browsing and category subscription. */
public class NewsBrowseTest extends NewsTestCase {

    @Before
    public void setUp() {
        // Every test starts with H001 chosen, because the lists and tabs show that hospital's
        // news.
        chooseHospital();
    }

    private static NewsMainActivity openNews() {
        mainScreen().findViewById(R.id.main_all_news).performClick();
        NewsMainActivity news = open(NewsMainActivity.class);
        // Tabs are filled asynchronously, so returning earlier would let tabs() and page() read an
        // empty container.
        waitFor(() -> tabs(news).size() > 0);
        return news;
    }

    private static List<String> tabs(NewsMainActivity news) {
        LinearLayout container = (LinearLayout) news.findViewById(R.id.category_container);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            out.add(text(container.getChildAt(i), R.id.news_cat_name));
        }
        return out;
    }

    private static PopupWindow popup() {
        // Robolectric keeps the popups shown anywhere in the application. This must be read right
        // after the subscribe tap, so that the latest one is the category chooser.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static NewsListFragment page(NewsMainActivity news, int index) {
        ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager);
        // Looks the fragment up by pager position through the adapter. Callers wait for its view
        // before they touch it.
        return (NewsListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static ExpandListView list(NewsMainActivity news, int index) {
        // A page's view exists only once the pager has created it, so a tab not yet shown would
        // give null here.
        waitFor(() -> page(news, index).getView() != null);
        return (ExpandListView) page(news, index).getView().findViewById(R.id.listview);
    }

    private static List<String> rowsOnceLoaded(NewsMainActivity news, int index, int count) {
        ExpandListView list = list(news, index);
        // Waiting for an exact count rather than for a non-empty list lets callers check paging.
        // For example, after a foot refresh the list grows from 10 rows to 12, and returning at 10
        // would be too early.
        waitFor(() -> titles(list.getAdapter()).size() == count);
        return titles(list.getAdapter());
    }

    @Test
    public void browseTabsGalleryAndOpenItem() {
        NewsMainActivity news = openNews();
        // Before any login, all three categories are tabs, in container order.
        assertEquals(Arrays.asList("健康资讯", "医院动态", "科普知识"), tabs(news));

        // first tab: the hospital's news of 健康资讯, top news first, and the gallery of auto news
        assertEquals(Arrays.asList("冬季流感预防指南", "合理膳食小贴士"), rowsOnceLoaded(news, 0, 2));
        View top = page(news, 0).getView();
        MyGallery gallery = (MyGallery) top.findViewById(R.id.focus_gl);
        waitFor(() -> gallery.getAdapter() != null);
        // The gallery holds two items, and position 1 is the hospital item that is also listed
        // under 医院动态.
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals("和平医院新门诊楼启用", ((NewsList.AutoNews) gallery.getAdapter().getItem(1)).section);

        // second tab, by tapping its name
        ((LinearLayout) news.findViewById(R.id.category_container)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("和平医院新门诊楼启用"), rowsOnceLoaded(news, 1, 1));

        // a row opens the detail, which reports star changes back to the list
        ExpandListView list = list(news, 0);
        // Adapter positions count the list's header views, which titles() leaves out, so position
        // 3 is a news row, not the fourth title. The intent carries N003 for it.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Intent detail = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("N003", detail.getStringExtra("news_id"));
        // This action lets the detail screen tell the list that a star changed. NewsStarTest
        // checks the row's followInd afterwards.
        assertEquals("NEWS_FOLLOW_STATUS_REFRESH", detail.getStringExtra("broadcast_action"));
    }

    @Test
    public void subscribingNeedsLoginThenChangesTheTabs() {
        NewsMainActivity news = openNews();
        View subscribe = news.findViewById(R.id.comm_titlebar_right_btn);
        // The subscribe tap is held until login: it opens the login screen, and logging in there
        // replays the tap, which then shows the category popup.
        subscribe.performClick();
        logInOn(nextStarted());

        // after the login the tabs are the user's subscriptions and the popup lists all categories
        waitFor(() -> tabs(news).size() == 2);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        ListView cats = (ListView) popup.getContentView().findViewById(R.id.listview);
        // The popup lists all three categories whatever the user follows. The third is unchecked
        // because it is not followed.
        assertEquals(3, cats.getAdapter().getCount());
        View third = cats.getAdapter().getView(2, null, cats);
        CheckBox box = (CheckBox) third.findViewById(R.id.news_cat_checkbox);
        assertFalse(box.isChecked());
        box.performClick();
        // Checking a box saves at once to the records, so the wait polls followedNewsCatIds rather
        // than the screen.
        waitFor(() -> ids(seedUser(), "followedNewsCatIds").contains("NC3"));

        // closing the popup reloads the tabs
        popup.dismiss();
        // The tabs are reloaded only once the popup closes, so they are counted after dismiss.
        waitFor(() -> tabs(news).size() == 3);
        assertEquals(Arrays.asList("健康资讯", "医院动态", "科普知识"), tabs(news));

        subscribe.performClick();
        PopupWindow again = popup();
        assertTrue(again.isShowing());
        ListView cats2 = (ListView) again.getContentView().findViewById(R.id.listview);
        ((CheckBox) cats2.getAdapter().getView(0, null, cats2).findViewById(R.id.news_cat_checkbox)).performClick();
        // Unchecking the first category, 健康资讯, removes NC1. 医院动态 then becomes page 0 with its
        // single row.
        waitFor(() -> !ids(seedUser(), "followedNewsCatIds").contains("NC1"));
        again.dismiss();
        waitFor(() -> tabs(news).size() == 2);
        assertEquals(Arrays.asList("医院动态", "科普知识"), tabs(news));
        assertEquals(Arrays.asList("和平医院新门诊楼启用"), rowsOnceLoaded(news, 0, 1));
    }

    @Test
    public void loadMoreAndEmptyCategory() {
        // Ten extra NC1 items on top of the seed make twelve in all, so the first page fills at 10
        // and the second brings only 2.
        addNews("NC1", 10);
        NewsMainActivity news = openNews();
        assertEquals(10, rowsOnceLoaded(news, 0, 10).size());
        NewsListFragment first = page(news, 0);
        // onFootRefresh asks for the next page and appends it. onHeadRefresh, further down,
        // reloads from the first page and replaces the rows.
        first.onFootRefresh();
        assertEquals(12, rowsOnceLoaded(news, 0, 12).size());
        first.onFootRefresh();
        // A third page comes back empty, so the toast shows and the 12 rows stay.
        waitForToast("没有更多资讯了");
        assertEquals(12, titles(list(news, 0).getAdapter()).size());
        // a pull from the top starts again at the first page
        first.onHeadRefresh();
        assertEquals(10, rowsOnceLoaded(news, 0, 10).size());

        // 科普知识 has no news at this hospital
        ((LinearLayout) news.findViewById(R.id.category_container)).getChildAt(2).performClick();
        // An empty category shows a toast and leaves the list with no news rows.
        waitForToast("暂无资讯");
        assertEquals(0, titles(list(news, 2).getAdapter()).size());
    }
}
