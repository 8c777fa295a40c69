/*
 * Imitates the push service's broadcasts to the app's receiver and checks what follows. An opened
 * notification starts the screen for the push record it names. It asks for a login when the push
 * belongs to another user than the one logged in, and for the password when higher security is on.
 * With the app closed, it goes through the launch and main screens first. A received notification
 * refreshes the unread badge, while other broadcasts and unknown pushes start nothing. Push and
 * message ids refer to the backend server's seed records.
 */
package com.zalmeto.crm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.ActivityStackManager;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.booking.MyBookingDetailActivity;
import com.zalmeto.crm.ui.consult.DetailActivity;
import com.zalmeto.crm.ui.main.CRMAppLaunchActivity;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.news.NewsDetailActivity;
import com.zalmeto.crm.ui.query.ExamLabResultActivity;
import com.zalmeto.crm.ui.quiz.QuizStartActivity;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity;
import com.zalmeto.crm.ui.user.MessageActivity;
import com.zalmeto.crm.ui.user.entity.PushDetailEntity;
import com.zalmeto.crm.ui.widget.LoginDialog;
import com.zalmeto.crm.ui.widget.PasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Store;
import cn.jpush.android.api.JPushInterface;

/** Push notifications: the broadcasts the push service sends to CRMPushServiceReciver. */
public class PushNotificationTest extends AppTestCase {

    /**
     * Incremented before each use, so every broadcast in the JVM carries a new notification id,
     * starting at 101.
     */
    private static int sNotificationId = 100;

    @Before
    public void setUp() {
        // The stack and the password time are kept in singletons that outlive one test.
        ActivityStackManager stack = ActivityStackManager.getInstance();
        for (Activity activity : stack.getAllActivity()) {
            stack.popActivity(activity);
        }
        // Clearing the higher-security date makes each test start with no password entry on
        // record.
        CacheUserProfileManager.getInstance().setHigherSecurityDate(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UserProfileManager prefs = UserProfileManager.getInstance();
        prefs.put("first_launch", false);
        // Picks hospital H001 as chooseHospital would, and the exam test expects this id in the
        // started screen.
        prefs.put("org_id", "H001");
        prefs.put("org_name", "和平医院");
        prefs.commit();
    }

    /** What the push service sends: the extra holds the ext object as an escaped JSON string. */
    private static Intent push(String action, String type, String pushId) {
        Intent intent = new Intent(action).addCategory("com.zalmeto.crm");
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, ++sNotificationId);
        // For type MST_NEWS and pushId P7 the extra is
        // {"ext":"{\"type\":\"MST_NEWS\",\"pushId\":\"P7\"}"}, so reading it takes two JSON
        // parses.
        intent.putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"ext\":\"{\\\"type\\\":\\\"" + type + "\\\",\\\"pushId\\\":\\\"" + pushId + "\\\"}\"}");
        return intent;
    }

    private static void open(String type, String pushId) {
        RuntimeEnvironment.getApplication().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, type, pushId));
    }

    private static CRMMainScreenActivity mainScreen() {
        return launch(CRMMainScreenActivity.class);
    }

    private static Dialog dialogShown(Class<? extends Dialog> type) {
        // Only the latest dialog counts, so an older dialog still showing does not satisfy the
        // wait.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(password);
        dialog.findViewById(R.id.dialog_rightbutton).performClick();
    }

    private static void toastShown(String text) {
        // ToastUtil shows its own view; the text is in its toast_tv.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && text.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString()));
    }

    /** Runs the looper for about a second: long enough for a reply and the 200 ms delay. */
    private static void settle() {
        // The counter rises only in rounds where no request is under way. It passes 20 on the 21st
        // quiet round, after at least 21 * 50 ms = 1050 ms of looper time.
        AtomicInteger rounds = new AtomicInteger();
        waitFor(() -> rounds.incrementAndGet() > 20);
    }

    /** The extendParamJson of a stored message. */
    private static String detailOf(String messageId) {
        for (JsonElement e : Store.db.getAsJsonArray("messages")) {
            if (messageId.equals(e.getAsJsonObject().get("messageId").getAsString())) {
                return e.getAsJsonObject().get("extendParamJson").getAsString();
            }
        }
        // Null when no stored message has that id.
        return null;
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void openedNotificationsOpenTheirScreens() {
        logIn();
        mainScreen();

        // Each pushId names a seed push record, and the asserted extras are the ids that record
        // points to. The quiz screen receives a whole QuizDetailEntity instead of an id.
        open("MST_NEWS", "P7");
        Intent news = nextStarted();
        assertScreen(NewsDetailActivity.class, news);
        assertEquals("N001", news.getStringExtra("news_id"));

        open("MST_BOOKING_CONFIRM", "P8");
        Intent booking = nextStarted();
        assertScreen(MyBookingDetailActivity.class, booking);
        assertEquals("B004", booking.getStringExtra("regnBookingId"));

        open("MST_QUIZ", "P12");
        Intent quiz = nextStarted();
        assertScreen(QuizStartActivity.class, quiz);
        assertEquals("QP001", ((QuizDetailEntity) quiz.getSerializableExtra("EXTRA_QUIZDETAILENTITY")).quizPublishDetailId);

        // This push type opens the message list rather than a detail screen.
        open("MST_BK_BLKLIST_ALERT", "P13");
        assertScreen(MessageActivity.class, nextStarted());
    }

    @Test
    public void pushForAnotherUserAsksThatUserToLogIn() {
        // A second seed user logs in and turns on higher security, while push P9 belongs to the
        // registered user.
        logIn("13912345678", "abc123");
        UserProfileManager.getInstance().putAndCommit("higherSecurity", true);
        mainScreen();

        open("MST_EXAM", "P9");
        Dialog login = dialogShown(LoginDialog.class);
        // The dialog names the push's user, not the one logged in.
        assertEquals("13800138000", ((TextView) login.findViewById(R.id.dialog_username)).getText().toString());
        // An empty password is refused with a toast. A wrong one only clears the field, and the
        // dialog stays open.
        enter(login, "");
        toastShown("请输入密码");
        enter(login, "654321");
        waitFor(() -> ((EditText) login.findViewById(R.id.dialog_edittext)).getText().length() == 0);
        assertTrue(login.isShowing());

        enter(login, PASSWORD);
        Intent exam = nextStarted();
        assertFalse(login.isShowing());
        // After the right password, the push's user is the one logged in.
        assertEquals("13800138000", UserProfileManager.getInstance().getUserProfileValue("login_username"));
        // Just logged in: no password dialog on top of the login one.
        assertScreen(ExamLabResultActivity.class, exam);
        assertEquals("H001", exam.getStringExtra("EXTRA_ORG_ID"));
        // The screen receives message 9's extendParamJson string exactly as stored.
        assertEquals(detailOf("9"), exam.getStringExtra("EXTRA_EXAMENTITY"));
    }

    @Test
    public void higherSecurityAsksForThePasswordExceptForNews() {
        // Set in the store before logging in so that the login reply carries the setting, as the
        // next assertion confirms.
        Store.db.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("settings").addProperty("higherSecurity", true);
        logIn();
        assertTrue(UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity"));
        mainScreen();

        open("MST_NEWS", "P7");
        assertScreen(NewsDetailActivity.class, nextStarted());

        open("MST_LAB", "P10");
        Dialog password = dialogShown(PasswordDialog.class);
        enter(password, "000000");
        waitFor(() -> ((EditText) password.findViewById(R.id.dialog_edittext)).getText().length() == 0);
        assertTrue(password.isShowing());
        // Nothing has started while the dialog waits, so the lab screen is held back until the
        // password is right.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        enter(password, PASSWORD);
        Intent lab = nextStarted();
        assertScreen(ExamLabResultActivity.class, lab);
        // H003 differs from the H001 picked in setUp, so the org id comes from the push record.
        assertEquals("H003", lab.getStringExtra("EXTRA_ORG_ID"));
        assertEquals(detailOf("10"), lab.getStringExtra("EXTRA_LABENTITY"));
    }

    @Test
    public void pushWhileTheAppIsClosedGoesThroughTheLaunchScreen() {
        // Nobody is logged in and no screen is open, so the push starts the launch screen with the
        // push data attached.
        open("MST_CONSULTING", "P11");
        Intent start = nextStarted();
        assertScreen(CRMAppLaunchActivity.class, start);
        assertTrue(start.getBooleanExtra("from_push", false));
        assertEquals("P11", start.getStringExtra("push_id"));
        PushDetailEntity detail = (PushDetailEntity) start.getSerializableExtra("push_data");
        assertFalse(detail.status);
        // The attached detail carries the registered user's name, which the login dialog shows
        // later.
        assertEquals("13800138000", detail.pushUserName);

        // The launch screen passes push_id on to the main screen, which then asks that user to log
        // in.
        launch(CRMAppLaunchActivity.class, start);
        Intent main = nextStarted();
        assertScreen(CRMMainScreenActivity.class, main);
        assertEquals("P11", main.getStringExtra("push_id"));
        launch(CRMMainScreenActivity.class, main);

        Dialog login = dialogShown(LoginDialog.class);
        assertEquals("13800138000", ((TextView) login.findViewById(R.id.dialog_username)).getText().toString());
        enter(login, PASSWORD);
        Intent consult = nextStarted();
        assertScreen(DetailActivity.class, consult);
        assertEquals("CS001", consult.getStringExtra("consultingId"));
    }

    @Test
    public void receivedNotificationRefreshesTheBadgeAndOtherBroadcastsOpenNothing() {
        logIn();
        CRMMainScreenActivity main = mainScreen();
        TextView badge = (TextView) main.findViewById(R.id.main_my_message_count);
        // The badge is filled after the screen starts, hence the wait; four is the seed count.
        waitFor(() -> "4".equals(badge.getText().toString()));

        // deepCopy keeps the new record apart from the seed one it copies; only its messageId
        // differs.
        JsonObject arrived = Store.db.getAsJsonArray("messages").get(0).deepCopy().getAsJsonObject();
        arrived.addProperty("messageId", "99");
        Store.db.getAsJsonArray("messages").add(arrived);
        // Only the received broadcast moves the badge to 5; the screen is not restarted.
        RuntimeEnvironment.getApplication().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "MST_NEWS", "P99"));
        waitFor(() -> "5".equals(badge.getText().toString()));

        // Registration, unregistration and a custom message are only logged; an unknown push opens nothing.
        for (String action : new String[] {JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.ACTION_UNREGISTER,
                JPushInterface.ACTION_MESSAGE_RECEIVED}) {
            Intent intent = new Intent(action).addCategory("com.zalmeto.crm");
            intent.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
            intent.putExtra(JPushInterface.EXTRA_MESSAGE, "hello");
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
        // P404 names no push record, so opening it starts nothing.
        open("MST_NEWS", "P404");
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Nor does an opened notification that carries no custom extras.
        Intent plain = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.zalmeto.crm");
        // Only a notification id is attached, with no EXTRA_EXTRA at all.
        RuntimeEnvironment.getApplication().sendBroadcast(plain.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, ++sNotificationId));
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
