/*
 * Drives the hospital hub screen and the hospital group screen against the backend's store. Each
 * test first writes the chosen hospital into the user profile with chooseHospital, then opens a
 * screen, and uses waitFor to run the main looper until the reply has filled the introduction list
 * or the cover flow. The checks cover which pager page a SELECTED_CATEGORY value selects, whether
 * the title bar's right button is offered, how long the refresh receiver stays registered, and the
 * two-tap switch in the group, which writes org_id and org_name back to the profile.
 */
package com.zalmeto.crm.ui.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.hospital.entity.CRMIntroductionEntity;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.widget.TitleBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

/** The hospital hub, its introduction tab and the hospital group. */
public class HospitalHubTest extends HospitalTestCase {

    /**
     * Goes through launch, so the hub has run onCreate, onStart and onResume before the test reads
     * it; the category travels in the SELECTED_CATEGORY extra.
     */
    private HospitalMainActivity openHub(String category) {
        return launch(HospitalMainActivity.class, new Intent().putExtra("SELECTED_CATEGORY", category));
    }

    @Test
    public void hubShowsIntroductionOfChosenHospitalAndGroupButton() {
        chooseHospital("H001", "和平医院");
        // This category opens pager page 0, as the assertion below checks.
        HospitalMainActivity hub = openHub("HOSPITAL_INTRDUCTION");
        ListView intro = list(tab(hub, "1"), R.id.hospitalintroduction_contentLv);
        // The adapter is set only once the reply has been handled on the main looper, so the wait
        // checks that it exists and that it holds the three rows the assertions index into.
        waitFor(() -> intro.getAdapter() != null && intro.getAdapter().getCount() == 3);

        assertEquals("和平医院", title(hub, R.id.titlebar));
        assertEquals(0, ((ViewPager) hub.findViewById(R.id.viewpager)).getCurrentItem());
        // header, then the two sections of otherInfoList
        assertEquals("医院荣誉", ((CRMIntroductionEntity.Introduction_OtherInfoList) intro.getAdapter().getItem(1)).section);
        // The hospital's text is split across two views in the list, so the check joins them
        // before comparing.
        assertEquals("和平医院是一所综合性三级甲等医院。", text(intro, R.id.top_tv) + text(intro, R.id.bottom_tv));
        TitleBarView bar = (TitleBarView) hub.findViewById(R.id.titlebar);
        // H001 is in a group, so the right button is shown and leads to the group screen; the H003
        // test checks the opposite case.
        assertEquals(View.VISIBLE, bar.getRightBtn().getVisibility());
        assertEquals("集团", bar.getRightBtn().getText().toString());

        bar.getRightBtn().performClick();
        // nextStarted waits until an activity start has been recorded, so this checks the click's
        // target without creating that screen.
        assertEquals(CRMHospitalGroupActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void closingTheHubDropsTheIntroductionTabsListener() {
        chooseHospital("H001", "和平医院");
        // Built with a controller rather than launch, so the test can drive pause, stop and
        // destroy itself.
        ActivityController<HospitalMainActivity> hub = Robolectric.buildActivity(HospitalMainActivity.class,
                new Intent().putExtra("SELECTED_CATEGORY", "HOSPITAL_INTRDUCTION")).setup();
        ListView intro = list(tab(hub.get(), "1"), R.id.hospitalintroduction_contentLv);
        waitFor(() -> intro.getAdapter() != null && intro.getAdapter().getCount() == 3);
        Intent refresh = new Intent(CRMHospitalMainActivity.HOSPITAL_REFESH_INTRO_ADDRESS_TEL);
        // Exactly one receiver for the refresh action exists while the hub is alive, and none may
        // remain once it is destroyed.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
        hub.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).isEmpty());
    }

    @Test
    public void tileChoosesTabAndHospitalOutsideGroupHasNoGroupButton() {
        chooseHospital("H003", "浦江医院");
        HospitalMainActivity hub = openHub("HOSPITAL_ADDRESSPHONE");
        ListView intro = list(tab(hub, "1"), R.id.hospitalintroduction_contentLv);
        // This hospital's list holds a single row, checked next, so the wait is on the joined text
        // becoming non-empty rather than on a row count.
        waitFor(() -> !(text(intro, R.id.top_tv) + text(intro, R.id.bottom_tv)).isEmpty());
        assertEquals(1, intro.getAdapter().getCount());
        ViewPager pager = (ViewPager) hub.findViewById(R.id.viewpager);
        // The address-and-phone category lands on page 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("浦江医院是一所三级甲等医院。", text(intro, R.id.top_tv) + text(intro, R.id.bottom_tv));
        // H003 is outside any group, so the group button is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, ((TitleBarView) hub.findViewById(R.id.titlebar)).getRightBtn().getVisibility());

        LinearLayout tabs = (LinearLayout) hub.findViewById(R.id.category_container);
        // Tapping the second child of the category strip moves the pager to page 1 and marks that
        // child as selected.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        // A new intent delivered to the running hub is read again for SELECTED_CATEGORY, so the
        // navigation category moves the pager to page 3 without a relaunch.
        hub.onNewIntent(new Intent().putExtra("SELECTED_CATEGORY", "HOSPITAL_NAVIGATION"));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void groupSwitchesHospitalOnSecondTapOfAnotherMember() {
        chooseHospital("H002", "朝阳社区医院");
        CRMHospitalGroupActivity group = launch(CRMHospitalGroupActivity.class);
        FancyCoverFlow flow = (FancyCoverFlow) group.findViewById(R.id.introduction_main_navigationFcf);
        // The cover flow is filled from the reply, with one entry for each of the group's two
        // hospitals.
        waitFor(() -> flow.getAdapter().getCount() == 2);
        assertEquals("和平医疗集团", title(group, R.id.titlebar));
        assertEquals("和平医疗集团介绍", text(group, R.id.introduction_main_titleTv));
        assertEquals("和平医疗集团由和平医院与朝阳社区医院组成。", text(group, R.id.introduction_main_contentTv));

        // the current hospital does nothing
        flow.performItemClick(null, 1, 1);
        // A second tap on another member is what switches hospital, so two taps on the current
        // hospital, H002 at position 1, show that it is excluded.
        flow.performItemClick(null, 1, 1);
        assertNothingStarted();

        // The first tap on another member starts nothing.
        flow.performItemClick(null, 0, 0);
        assertNothingStarted();
        // The second tap on the same member starts the main screen and writes that member's id and
        // name into the profile, as the next lines check.
        flow.performItemClick(null, 0, 0);
        assertEquals(CRMMainScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("H001", UserProfileManager.getInstance().getUserProfileValue("org_id"));
        assertEquals("和平医院", UserProfileManager.getInstance().getUserProfileValue("org_name"));
    }
}
