/*
 * Tests the feedback screen opened from settings. A blank submit is refused, unsent text survives
 * closing and reopening the screen, and a sent entry lands in Store.db's feedbacks with username,
 * content and contact. While logged in, the contact field starts with the user's number; with the
 * session cleared, both fields start empty and the username is sent blank.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

/** Feedback. */
public class FeedbackTest extends AccountTestCase {

    /** As the settings' entry opens it. */
    private static Intent fromSettings() {
        // Each call launches a fresh settings screen and returns the intent its feedback entry
        // started.
        launch(SettingsActivity.class).findViewById(R.id.settings_feedback).performClick();
        return nextStarted(FeedbackActivity.class);
    }

    private static void submit(FeedbackActivity screen, String text) {
        type(screen, R.id.feedback_proposal, text);
        screen.findViewById(R.id.feedback_commitBtton).performClick();
    }

    @Test
    public void feedbackIsSentWithItsContactAndADraftIsKept() {
        logIn();
        // Built through a controller so the screen can be destroyed and reopened, which the draft
        // check needs.
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class, fromSettings()).setup();
        FeedbackActivity screen = controller.get();
        assertEquals(USERNAME, text(screen, R.id.feedback_contact));
        // Text of only spaces counts as empty.
        expectToast("请输入反馈意见", () -> submit(screen, "   "));
        type(screen, R.id.feedback_proposal, "希望增加夜间门诊的预约。");
        // The counter shows the 12 characters typed against a 200-character limit.
        assertEquals("12/200", text(screen, R.id.feedback_textlength));
        // Destroyed with the text unsent; the next screen shows it was kept as a draft.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(FeedbackActivity.class, fromSettings()).setup();
        FeedbackActivity again = controller.get();
        assertEquals("希望增加夜间门诊的预约。", text(again, R.id.feedback_proposal));
        // Submits the restored draft without typing it again.
        expectToast("提交成功，感谢您的反馈。", () -> again.findViewById(R.id.feedback_commitBtton).performClick());
        assertTrue(again.isFinishing());
        controller.pause().stop().destroy();
        JsonArray sent = Store.db.getAsJsonArray("feedbacks");
        JsonObject first = sent.get(0).getAsJsonObject();
        assertEquals(USERNAME, first.get("username").getAsString());
        assertEquals("希望增加夜间门诊的预约。", first.get("content").getAsString());
        assertEquals(USERNAME, first.get("contackNo").getAsString());

        // logged out, the contact is the user's to give
        CRMApp.getInstance().setLoginSessionId("");
        FeedbackActivity anonymous = launch(FeedbackActivity.class, fromSettings());
        // After a successful send, the draft is no longer restored.
        assertEquals("", text(anonymous, R.id.feedback_proposal));
        assertEquals("", text(anonymous, R.id.feedback_contact));
        type(anonymous, R.id.feedback_contact, "zhou@mail.example");
        expectToast("提交成功，感谢您的反馈。", () -> submit(anonymous, "排队叫号很方便"));
        // Sent without a session, the second entry has an empty username and the typed contact.
        assertEquals("", sent.get(1).getAsJsonObject().get("username").getAsString());
        assertEquals("zhou@mail.example", sent.get(1).getAsJsonObject().get("contackNo").getAsString());
    }
}
