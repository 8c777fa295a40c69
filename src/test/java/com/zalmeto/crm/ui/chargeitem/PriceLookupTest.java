/*
 * Drives the price lookup screens end to end. It commits an organisation id to UserProfileManager,
 * launches the category list, taps a category row, and launches ChargeItemActivity with the intent
 * that tap started. It then reads the pages, names and button states back from the widgets. For
 * cross-checks it also reads the chargeItems array in Store.db. Each launch is followed by a wait
 * on something visible, because the lists fill in after the screen starts and an immediate read
 * would see them empty.
 */
package com.zalmeto.crm.ui.chargeitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import backend.Store;

import com.google.gson.JsonElement;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.chargeitem.entity.ChargeItemEntity.ChargeItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The price lookup: ChargeItemCatActivity, opened from the main screen's price tile, and ChargeItemActivity. */
public class PriceLookupTest extends AppTestCase {

    /**
     * The org id must be committed before launch, because the category list the screen loads
     * depends on it. The wait ends once at least one category row is laid out.
     */
    private static ChargeItemCatActivity openCategories(String orgId) {
        UserProfileManager prefs = UserProfileManager.getInstance();
        prefs.put("org_id", orgId);
        prefs.commit();
        ChargeItemCatActivity screen = launch(ChargeItemCatActivity.class);
        waitFor(() -> list(screen, R.id.chargeitem_cat_lv).getChildCount() > 0);
        return screen;
    }

    private static ListView list(android.app.Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /**
     * Only laid-out children are searched, so a category that is not on screen fails with an
     * AssertionError naming it instead of returning null.
     */
    private static View categoryRow(ChargeItemCatActivity screen, String catName) {
        ListView list = list(screen, R.id.chargeitem_cat_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (catName.equals(text(list.getChildAt(i), R.id.chargeitem_cat_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no category " + catName);
    }

    /**
     * Compares the resource id the drawable was created from, so tests can name the expected
     * R.drawable constant directly.
     */
    private static int icon(View row) {
        ImageView icon = (ImageView) row.findViewById(R.id.chargeitem_cat_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Taps the category and opens the price list with the intent the tap sent. */
    private static ChargeItemActivity openCategory(ChargeItemCatActivity screen, String catName) {
        View row = categoryRow(screen, catName);
        ListView list = list(screen, R.id.chargeitem_cat_lv);
        // The child index is passed as the position; it equals the adapter position only while the
        // list shows its first row at the top.
        list.performItemClick(row, list.indexOfChild(row), 0);
        Intent intent = nextStarted();
        assertEquals(ChargeItemActivity.class.getName(), intent.getComponent().getClassName());
        return prices(intent);
    }

    private static ChargeItemActivity prices(Intent intent) {
        ChargeItemActivity screen = launch(ChargeItemActivity.class, intent);
        // A search with no results leaves the labels at "0/0" and shows a toast instead. Either
        // condition therefore ends the wait; otherwise a page with no results could never satisfy
        // it.
        waitFor(() -> !page(screen).equals("0/0") || ShadowToast.getLatestToast() != null);
        return screen;
    }

    /**
     * Joins the two labels with a slash: current 1 and total 2 give "1/2", and an empty result
     * reads "0/0".
     */
    private static String page(ChargeItemActivity screen) {
        return text(screen.getWindow().getDecorView(), R.id.current_page_no_tv) + "/"
                + text(screen.getWindow().getDecorView(), R.id.total_page_qty_tv);
    }

    /** The names on the page shown. */
    private static List<String> names(ChargeItemActivity screen) {
        List<String> names = new ArrayList<String>();
        ListView list = list(screen, R.id.chargeitem_lv);
        // Reads the adapter's items rather than the child views, so every item on the page counts
        // even if it is not laid out. With no adapter set, the result is an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((ChargeItem) list.getAdapter().getItem(i)).chargeItemDesc);
        }
        return names;
    }

    /** Prev and next: "+" for enabled, "-" for disabled. */
    private static String buttons(ChargeItemActivity screen) {
        return (screen.findViewById(R.id.chargeitem_preBtn).isEnabled() ? "+" : "-")
                + (screen.findViewById(R.id.chargeitem_nextBtn).isEnabled() ? "+" : "-");
    }

    /** Taps prev or next and waits for the page it asked for. */
    private static void turn(ChargeItemActivity screen, int buttonId, String expectedPage) {
        // expectedPage is the whole "current/total" string, such as "2/2", so the wait does not
        // end if the total differs.
        screen.findViewById(buttonId).performClick();
        waitFor(() -> page(screen).equals(expectedPage));
    }

    /** The category of the item in the stand-in's records. */
    private static String category(String chargeItemDesc) {
        // Linear search of Store.db's chargeItems by description. It returns null when nothing
        // matches, so an unknown name fails the caller's assertEquals against a category code.
        for (JsonElement item : Store.db.getAsJsonArray("chargeItems")) {
            if (chargeItemDesc.equals(item.getAsJsonObject().get("chargeItemDesc").getAsString())) {
                return item.getAsJsonObject().get("catCode").getAsString();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String expected) {
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && expected.equals(text(toast.getView(), R.id.toast_tv));
        });
    }

    @Test
    public void categoriesOpenTheirPricesPageByPage() {
        ChargeItemCatActivity categories = openCategories("H001");
        assertEquals(5, list(categories, R.id.chargeitem_cat_lv).getAdapter().getCount());
        assertEquals(R.drawable.ity_0001, icon(categoryRow(categories, "西药")));
        assertEquals(R.drawable.ity_0005, icon(categoryRow(categories, "检查费")));

        ChargeItemActivity drugs = openCategory(categories, "西药");
        assertEquals("C01", drugs.getIntent().getStringExtra("chargeItemCatCode"));
        waitFor(() -> list(drugs, R.id.chargeitem_lv).getChildCount() > 0);
        // Ten names on page one and two on page two put this category's twelve items on two pages.
        // That gives "1/2", with prev disabled and next enabled ("-+").
        assertEquals("1/2", page(drugs));
        assertEquals("-+", buttons(drugs));
        assertEquals(10, names(drugs).size());
        View first = list(drugs, R.id.chargeitem_lv).getChildAt(0);
        assertEquals("阿莫西林胶囊 ￥12.50 0.25g*24粒 甲类 盒", text(first, R.id.chargeitem_name) + " "
                + text(first, R.id.chargeitem_price) + " " + text(first, R.id.chargeitem_spec) + " "
                + text(first, R.id.chargeitem_mioclass) + " " + text(first, R.id.chargeitem_unit));

        // Paging sends no category, only the reply's token, which keeps the query.
        turn(drugs, R.id.chargeitem_nextBtn, "2/2");
        assertEquals("[葡萄糖注射液, 青霉素钠注射剂]", names(drugs).toString());
        // The item name is the assertion message, so a failure says which item is not in C01.
        for (String name : names(drugs)) {
            assertEquals(name, "C01", category(name));
        }
        assertEquals("+-", buttons(drugs));
        turn(drugs, R.id.chargeitem_preBtn, "1/2");
        assertEquals("阿莫西林胶囊", names(drugs).get(0));
        assertEquals("-+", buttons(drugs));

        // The five exam items fit on one page, so the label is "1/1" and both buttons are disabled
        // ("--").
        ChargeItemActivity exams = openCategory(categories, "检查费");
        assertEquals("[腹部B超, 心电图, 胸部CT平扫, 血常规, 肝功能]", names(exams).toString());
        assertEquals("1/1", page(exams));
        assertEquals("--", buttons(exams));
    }

    @Test
    public void keywordSearchesFromBothScreens() {
        ChargeItemCatActivity categories = openCategories("H001");
        EditText keyword = (EditText) categories.findViewById(R.id.search_titlebar_search_et);
        // With the keyword box empty the tap must start nothing, which the assertNull on the next
        // started activity confirms.
        categories.findViewById(R.id.search_titlebar_search_btn).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        keyword.setText("注射");
        categories.findViewById(R.id.search_titlebar_search_btn).performClick();
        // The category screen clears its box after searching, while the price list it opens shows
        // the keyword. The intent carries no category code, so the search covers all categories.
        assertEquals("", keyword.getText().toString());
        Intent intent = nextStarted();
        assertNull(intent.getStringExtra("chargeItemCatCode"));
        ChargeItemActivity found = prices(intent);
        assertEquals("注射", ((EditText) found.findViewById(R.id.search_titlebar_search_et)).getText().toString());
        // Four matches from different categories fit on one page, so both buttons are disabled.
        assertEquals("[葡萄糖注射液, 青霉素钠注射剂, 丹参注射液, 肌肉注射]", names(found).toString());
        assertEquals("--", buttons(found));

        // Inside a category the search keeps to it: 丹参 is in 中成药 only.
        ChargeItemActivity drugs = openCategory(categories, "西药");
        EditText drugKeyword = (EditText) drugs.findViewById(R.id.search_titlebar_search_et);
        drugKeyword.setText("片");
        drugs.findViewById(R.id.search_titlebar_search_btn).performClick();
        // A search inside the price list stays on the same screen, so the test waits on the page
        // label instead of a new intent.
        waitFor(() -> page(drugs).equals("1/1"));
        assertEquals("[头孢克肟分散片, 氯雷他定片, 二甲双胍缓释片, 硝苯地平控释片, 阿托伐他汀钙片, 甲硝唑片, 维生素C片]",
                names(drugs).toString());
        drugKeyword.setText("丹参");
        drugs.findViewById(R.id.search_titlebar_search_btn).performClick();
        // No 西药 item matches 丹参, so the toast appears, the labels read "0/0", both buttons are off
        // and the list is empty.
        waitForToast("没有找到相关结果");
        assertEquals("0/0", page(drugs));
        assertEquals("--", buttons(drugs));
        assertEquals(0, names(drugs).size());
    }

    @Test
    public void iconsFallBackAndEachHospitalHasItsOwnList() {
        ChargeItemCatActivity categories = openCategories("H001");
        // No icon code, and a code that is no ity_* drawable of the app, both get the first icon.
        assertEquals(R.drawable.ity_0000, icon(categoryRow(categories, "治疗费")));
        assertEquals(R.drawable.ity_0000, icon(categoryRow(categories, "床位费")));

        // Committing a second org id gives a different category list: H003 has two categories,
        // with an icon of its own.
        ChargeItemCatActivity other = openCategories("H003");
        assertEquals(2, list(other, R.id.chargeitem_cat_lv).getAdapter().getCount());
        assertEquals(R.drawable.ity_0012, icon(categoryRow(other, "口腔治疗")));
        ChargeItemActivity dental = openCategory(other, "口腔治疗");
        assertEquals("[洗牙, 补牙]", names(dental).toString());
    }
}
