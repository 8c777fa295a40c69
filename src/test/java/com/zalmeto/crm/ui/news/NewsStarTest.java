/*
 * Checks starring a news item on the detail screen, opened from the list, from the gallery, or
 * from elsewhere, against the user's records on the server. Robolectric does not run page scripts,
 * so three helpers take their place: RecordingWebView records every URL loaded, followIndOf
 * fetches the page to read the star state it carries, and bridge() hands that value to the app as
 * the page's script would. The star button's text, the toasts and followedNewsIds are then
 * compared. The list test also checks that the change reaches the list row's followInd. URLS is
 * static and shared by every test, so setUp clears it.
 */
package com.zalmeto.crm.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.news.entity.NewsList;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.MyGallery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import backend.Store;

/** Read and star a news item. */
@Config(shadows = NewsStarTest.RecordingWebView.class)
public class NewsStarTest extends NewsTestCase {

    /** Keeps every URL a WebView is given: the page load and the bridge call right after it. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * This is static so the tests can read it without the shadow instance. Every WebView of
         * the run appends to it, which is why setUp clears it.
         */
        static final List<String> URLS = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recording first and then delegating keeps the shadow's own handling of the load
            // unchanged.
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * This is the expected second URL: after the page load, the app reads the hidden followInd
     * field through the myjs bridge.
     */
    private static final String BRIDGE_CALL =
            "javascript:window.myjs.runOnAndroidJavaScript(document.getElementById('followInd').value);";

    @Before
    public void setUp() {
        chooseHospital();
        RecordingWebView.URLS.clear();
    }

    private static NewsMainActivity openNews() {
        mainScreen().findViewById(R.id.main_all_news).performClick();
        return open(NewsMainActivity.class);
    }

    private static ExpandListView firstList(NewsMainActivity news) {
        ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        NewsListFragment first = (NewsListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> first.getView() != null);
        ExpandListView list = (ExpandListView) first.getView().findViewById(R.id.listview);
        waitFor(() -> titles(list.getAdapter()).size() > 0);
        return list;
    }

    private static NewsList.News row(ExpandListView list, int position) {
        return (NewsList.News) list.getAdapter().getItem(position);
    }

    /** The page the screen loaded: its URL, then the bridge call that reads followInd from it. */
    private static String pageUrl() {
        // There must be exactly two loads, so a repeated page load or a second bridge call fails
        // here.
        assertEquals(2, RecordingWebView.URLS.size());
        assertEquals(BRIDGE_CALL, RecordingWebView.URLS.get(1));
        return RecordingWebView.URLS.get(0);
    }

    /** The followInd value of the page at url, as the stand-in serves it. */
    private static String followIndOf(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token.
        String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        in.close();
        int at = html.indexOf("id=\"followInd\" value=\"");
        assertTrue(html, at >= 0);
        // 22 is the length of id="followInd" value=", so the substring runs from the value's first
        // character to its closing quote. For example, value="true" yields true.
        return html.substring(at + 22, html.indexOf('"', at + 22));
    }

    private static TextView star(NewsDetailActivity detail) {
        return (TextView) detail.findViewById(R.id.comm_titlebar_right_btn);
    }

    private static Dialog confirmDialog() {
        // The dialog shows asynchronously, so this polls until the latest recorded dialog is
        // visible.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void starAfterLoginThenUnstar() throws Exception {
        NewsMainActivity news = openNews();
        ExpandListView list = firstList(news);
        // Position 2 is the row whose id, N001, the page URL carries. The same position is read
        // back later for its followInd.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        NewsDetailActivity detail = open(NewsDetailActivity.class);

        String url = pageUrl();
        // loginSessionId is empty because no one is logged in. marginInd=true goes with the more
        // area being shown, while the third test opens from elsewhere and gets false with the area
        // gone.
        assertEquals("http://app.crm-server.example:7000/app/v13/news/show?loginSessionId=&newsId=N001&marginInd=true", url);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.more_area).getVisibility());
        assertEquals("false", followIndOf(url));
        // The button's text follows the value handed through the bridge, not the URL.
        bridge(detail, "false");
        assertEquals("收藏", star(detail).getText().toString());

        // the star needs a login; the held tap is replayed after it
        star(detail).performClick();
        // The held star tap is replayed after login, so no second click is needed.
        logInOn(nextStarted());
        waitFor(() -> "已收藏".equals(star(detail).getText().toString()));
        waitForToast("收藏成功");
        assertTrue(ids(seedUser(), "followedNewsIds").contains("N001"));
        waitFor(() -> row(list, 2).followInd);
        // After login the page is fetched with the session id, so its followInd reflects this
        // user's own stars.
        String withSession = url.replace("loginSessionId=&", "loginSessionId=" + CRMApp.getInstance().getLoginSessionId() + "&");
        assertEquals("true", followIndOf(withSession));

        star(detail).performClick();
        // Unstarring asks for confirmation first, and this dialog's right button confirms.
        Dialog dialog = confirmDialog();
        assertEquals("您确定要取消收藏此资讯吗？", text(dialog.getWindow().getDecorView(), R.id.dialog_content));
        dialog.findViewById(R.id.dialog_rightbutton).performClick();
        waitFor(() -> "收藏".equals(star(detail).getText().toString()));
        waitForToast("取消成功");
        assertFalse(ids(seedUser(), "followedNewsIds").contains("N001"));
        waitFor(() -> !row(list, 2).followInd);
        assertEquals("false", followIndOf(withSession));
    }

    @Test
    public void starredItemFromGalleryKeptOnSecondThoughtsAndAllNewsCloses() throws Exception {
        // Logging in first means the star needs no login screen, and the page reports this user's
        // star as true.
        logIn();
        NewsMainActivity news = openNews();
        firstList(news);
        MyGallery gallery = (MyGallery) news.findViewById(R.id.focus_gl);
        waitFor(() -> gallery.getAdapter() != null);
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        Intent opened = nextStarted();
        // A gallery item opens with no broadcast action, unlike a list row.
        assertEquals(null, opened.getStringExtra("broadcast_action"));
        // This uses launch rather than open, because nextStarted has already taken the intent.
        NewsDetailActivity detail = launch(NewsDetailActivity.class, opened);

        String url = pageUrl();
        assertTrue(url, url.contains("&newsId=N002&"));
        assertEquals("true", followIndOf(url));
        bridge(detail, "true");
        assertEquals("已收藏", star(detail).getText().toString());

        star(detail).performClick();
        confirmDialog().findViewById(R.id.dialog_leftbutton).performClick();
        // Drains pending work so that any late change of the button would show before the checks.
        idle();
        assertEquals("已收藏", star(detail).getText().toString());
        assertTrue(ids(seedUser(), "followedNewsIds").contains("N002"));

        detail.findViewById(R.id.all).performClick();
        // The all-news button finishes the detail screen when it was opened from the news screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void refusedStarKeepsTheButtonAndNotFromNewsHidesAllNews() throws Exception {
        logIn();
        // Only the id is given and there is no broadcast action, so the screen treats this as
        // opened outside the news list.
        Intent fromElsewhere = new Intent().putExtra("news_id", "N004");
        NewsDetailActivity detail = launch(NewsDetailActivity.class, fromElsewhere);
        assertTrue(pageUrl().endsWith("&newsId=N004&marginInd=false"));
        assertEquals(View.GONE, detail.findViewById(R.id.more_area).getVisibility());
        bridge(detail, "false");

        // the item was withdrawn meanwhile
        Store.db.getAsJsonArray("news").remove(3);
        star(detail).performClick();
        waitForToast("资讯不存在");
        // A refused star leaves both the button and followedNewsIds unchanged.
        assertEquals("收藏", star(detail).getText().toString());
        assertFalse(ids(seedUser(), "followedNewsIds").contains("N004"));
    }
}
