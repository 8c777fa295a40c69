/*
 * Tests the profile screen in three ways: editing and saving fields from the personal centre,
 * filling a new account's required fields one validation at a time until it becomes active, and
 * uploading an avatar from the gallery and from the camera. Helpers drive the list dialogs, the
 * date picker and the avatar chooser. Each test reads the outcome back from the user record in
 * Store.db, the cached profile and the main screen. Activity results are injected through
 * Robolectric's receiveResult, so no real gallery or camera runs.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Store;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.dao.UserDao;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

/** Editing the profile and the avatar. */
public class EditProfileTest extends AccountTestCase {

    /** Opened from the personal centre's edit entry, with the profile it loaded. */
    private static ModifyInfoActivity openFromPersonalCentre(CRMMainScreenActivity main) {
        // The nickname line showing the loaded nickname means the personal tab has its profile;
        // only then is the edit icon tapped and the edit screen launched from the intent it
        // started.
        main.findViewById(R.id.main_personal_tab).performClick();
        waitFor(() -> text(main, R.id.main_nickname).equals("昵称  小林"));
        main.findViewById(R.id.main_login_or_modifyinfo_icon).performClick();
        return launch(ModifyInfoActivity.class, nextStarted(ModifyInfoActivity.class));
    }

    /** Picks the item at position in the list dialog that the icon opens. */
    private static void choose(Activity screen, int iconId, int position) {
        screen.findViewById(iconId).performClick();
        // The list sits under R.id.dialog_content; the row view is built from the adapter so
        // performItemClick gets the same position and id a real tap would.
        ListView list = (ListView) nextDialog(null).findViewById(R.id.dialog_content);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Sets the date on the picker the icon opens; returns the picker as it opened, as year*10000+month*100+day. */
    private static int pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.modify_birthdate_icon).performClick();
        DatePickerDialog dialog = (DatePickerDialog) nextDialog(null);
        DatePicker picker = dialog.getDatePicker();
        // Months are zero-based, so a picker on 18 April 1992 gives 1992*10000 + 3*100 + 18 =
        // 19920418.
        int opened = picker.getYear() * 10000 + picker.getMonth() * 100 + picker.getDayOfMonth();
        // The value reaches the screen only through the positive button. Waiting for the dialog to
        // close keeps the next nextDialog call from returning it.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        return opened;
    }

    private static String age(String birthdate) {
        // Whole years from the birthdate to today, computed the same way the app's stored age is
        // checked against.
        return String.valueOf(Period.between(LocalDate.parse(birthdate), LocalDate.now()).getYears());
    }

    @Test
    public void editedProfileIsSavedAndShownOnThePersonalCentre() {
        logIn();
        CRMMainScreenActivity main = launch(CRMMainScreenActivity.class);
        ModifyInfoActivity screen = openFromPersonalCentre(main);
        assertEquals(USERNAME, text(screen, R.id.modify_phoneno));
        assertEquals("女", text(screen, R.id.modify_sex));
        assertEquals("身份证", text(screen, R.id.modify_idtype));
        assertEquals("YB20150001", text(screen, R.id.modify_miono));

        type(screen, R.id.modify_nickname, "晓晓");
        choose(screen, R.id.modify_sex_icon, 0);
        assertEquals("男", text(screen, R.id.modify_sex));
        // The picker opens on the stored birthdate; month 0 is January, so the field then reads
        // 1990-01-05.
        assertEquals(19920418, pickDate(screen, 1990, 0, 5));
        assertEquals("1990-01-05", text(screen, R.id.modify_birthdate));
        choose(screen, R.id.modify_idtype_icon, 1);
        assertEquals("护照", text(screen, R.id.modify_idtype));
        type(screen, R.id.modify_id, "E12345678");
        expectToast("保存成功", () -> screen.findViewById(R.id.modify_save).performClick());
        assertTrue(screen.isFinishing());
        // The store keeps codes, not labels: the first sex item saves as "M" and the second id
        // type as "2".
        assertEquals("M", field(USERNAME, "sexCode"));
        assertEquals("2", field(USERNAME, "idTypeId"));
        waitFor(() -> text(main, R.id.main_nickname).equals("昵称  晓晓"));
        // The line is the name, four spaces, then the age in whole years.
        assertEquals("林晓    " + age("1990-01-05"), text(main, R.id.main_name_age));
    }

    @Test
    public void newAccountFillsEveryRequiredFieldAndGetsActive() {
        // Registered before the save so the broadcast sent on activation cannot be missed.
        List<Intent> resumed = listen("BOOKING_CONFIRM_REFRESH");
        logIn(NEW_USER, NEW_USER_PASSWORD);
        // as the register dialog opens it: no profile given, the held action passed on
        ModifyInfoActivity screen = launch(ModifyInfoActivity.class,
                new Intent().putExtra("broadcast_action", "BOOKING_CONFIRM_REFRESH"));
        // The phone field filling in shows the profile load has finished before the first save is
        // tried.
        waitFor(() -> NEW_USER.equals(text(screen, R.id.modify_phoneno)));
        Runnable save = () -> screen.findViewById(R.id.modify_save).performClick();

        expectToast("请输入姓名", save);
        type(screen, R.id.modify_name, "周明");
        expectToast("请选择性别", save);
        choose(screen, R.id.modify_sex_icon, 1);
        expectToast("请选择出生日期", save);
        // With no birthdate yet, the picker opens in the year 18 years before the current one;
        // dividing by 10000 keeps only that year. Month 10 is November, giving 2001-11-30.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 18, pickDate(screen, 2001, 10, 30) / 10000);
        expectToast("请输入证件号", save);
        choose(screen, R.id.modify_idtype_icon, 0);
        type(screen, R.id.modify_id, "12345");
        expectToast("身份证号码格式不正确", save);
        // A refused save leaves the account inactive.
        assertFalse(user(NEW_USER).get("activeInd").getAsBoolean());

        // An 18-character number ending in X passes the format check that "12345" failed.
        type(screen, R.id.modify_id, "11010120011130002X");
        expectToast("保存成功", save);
        assertTrue(user(NEW_USER).get("activeInd").getAsBoolean());
        assertEquals("女", field(NEW_USER, "sexDesc"));
        // The stored age derives from the picked birthdate, the same way age() computes it.
        assertEquals(age("2001-11-30"), field(NEW_USER, "age"));
        assertTrue(CacheUserProfileManager.getInstance().getActiveInd());
        // The action handed over in the launch intent is broadcast exactly once after activation.
        waitFor(() -> resumed.size() == 1);
    }

    @Test
    public void avatarFromGalleryAndCameraIsUploaded() throws Exception {
        logIn();
        CRMMainScreenActivity main = launch(CRMMainScreenActivity.class);
        ModifyInfoActivity screen = openFromPersonalCentre(main);

        // gallery: a picture on the device
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A real PNG is written to the cache dir so the gallery reply's URI points at a readable
        // file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(120, 90, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent().setData(Uri.fromFile(file));
        // Source 0 starts a chooser, and the reply's data URI is the picked file.
        assertEquals(Intent.ACTION_CHOOSER, pickAvatar(screen, 0, picked).getAction());
        waitFor(() -> "avatar/1001/1.jpg".equals(field(USERNAME, "imagePath")));

        // camera: a thumbnail in the reply, which the app stores in the device's media store
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // With the counter set to 0, the app's media-store insert is expected to come back as the
        // .../1 URI; whatever the app writes there collects in stored.
        shadowOf(resolver).setNextDatabaseIdForInserts(0);
        shadowOf(resolver).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), stored);
        // The camera reply carries a thumbnail bitmap in the "data" extra instead of a file URI.
        Intent photo = new Intent().putExtra("data", bitmap(64, 48, Color.RED));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pickAvatar(screen, 1, photo).getAction());
        waitFor(() -> "avatar/1001/2.jpg".equals(field(USERNAME, "imagePath")));
        assertTrue(stored.size() > 0);

        // the refresh that leaving the screen sends: getpersonalinfo gives the new path, which the centre stores
        main.getEventManager().sendEvent("MAIN_HOSPITAL_AND_PERSONAL_REFRESH", null);
        waitFor(() -> "avatar/1001/2.jpg".equals(new UserDao(main).queryLast().get(0).imagepath));
        // and the picture it then shows for that path is the one uploaded
        byte[] uploaded = Base64.getDecoder().decode(Store.db.getAsJsonArray("avatars").get(1)
                .getAsJsonObject().get("data").getAsString());
        Bitmap expected = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        ImageView avatar = (ImageView) main.findViewById(R.id.main_avatar);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().sameAs(expected));
    }

    private static Bitmap bitmap(int width, int height, int colour) {
        // One solid colour gives a bitmap with known contents.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** Taps the avatar, picks the source and answers its request with the reply; returns the request. */
    private static Intent pickAvatar(ModifyInfoActivity screen, int source, Intent reply) {
        screen.findViewById(R.id.modify_avatar_icon).performClick();
        // Item 0 of the chooser dialog leads to the gallery and item 1 to the camera, as the
        // returned request actions show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        // Takes the request the screen started for a result and feeds the reply straight back as
        // RESULT_OK.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, reply);
        return request;
    }
}
