/*
 * Robolectric tests of signing in and signing up against the test server: the login screen with an
 * SMS code, registration with an album avatar and the cropper, the storage permission round before
 * the album, a due date in the past, and the splash with a saved login. Screens are launched,
 * filled and clicked. idleUntil then waits for the server's reply before the tests check the
 * started activity, the toasts, the stored config and the server's user record.
 */
package com.belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belvirix.activity.LoginActivity;
import com.belvirix.activity.MainActivity;
import com.belvirix.activity.RegisterActivity;
import com.belvirix.activity.SplashActivity;
import com.belvirix.testing.AppTest;
import com.belvirix.util.photopicker.ImageBoss;
import com.belvirix.util.photopicker.ImagePickerActivity;
import com.blankj.utilcode.util.UtilsTransActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * The number of the existing user that the tests add; registration uses NEW_MOBILE instead.
     */
    private static final String MOBILE = "13800138000";

    /** a number the server doesn't know yet */
    private static final String NEW_MOBILE = "13700137000";

    /** Asks for a code of the type on the screen; returns the code the server "sent". */
    private static String requestCode(Activity activity, String mobile, String type) {
        activity.findViewById(R.id.btn_validation).performClick();
        // Waits for both the server's record of a code for this number and type and a toast, since
        // the reply comes in later.
        idleUntil("the code", () -> server.users.lastCode(mobile, type) != null && ShadowToast.getLatestToast() != null);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        Button button = (Button) activity.findViewById(R.id.btn_validation);
        // Once the code is sent, the button stops taking clicks and counts down, with its text
        // ending in "s".
        assertFalse(button.isClickable());
        idleUntil("the countdown", () -> button.getText().toString().endsWith("s"));
        return server.users.lastCode(mobile, type);
    }

    @Test
    public void loginWithTheSmsCodeSavesTheUserAndOpensTheMainScreen() {
        // The due date is 70 days ahead, and the test expects week 30, day 0 to be stored from it.
        server.users.add(MOBILE, "小雨", LocalDate.of(1991, 3, 8), LocalDate.now().plusDays(70), 1);
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_mobile, MOBILE);
        type(login, R.id.et_smsCode, requestCode(login, MOBILE, "1"));
        login.findViewById(R.id.btnLogin).performClick();

        // Login opens the main screen only after the server replies, so the test waits for that
        // start.
        idleUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(config().getBoolean("IS_USER_LOGIN", false));
        assertEquals("小雨", config().getString("USER_NICKNAME", ""));
        assertEquals(MOBILE, config().getString("USER_PHONE", ""));
        assertEquals(30, config().getInt("USER_WEEK", 0));
        assertEquals(0, config().getInt("USER_WDAY", -1));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStays() {
        server.users.add(MOBILE, "小雨", LocalDate.of(1991, 3, 8), LocalDate.now().plusDays(70), 1);
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_mobile, MOBILE);
        String code = requestCode(login, MOBILE, "1");
        // Any six digits other than the real code; the branch keeps the two apart even when the
        // real code is 000000.
        type(login, R.id.et_smsCode, code.equals("000000") ? "111111" : "000000");
        // Clears the earlier "sent" toast, so the wait below sees only what the login click shows.
        ShadowToast.reset();
        login.findViewById(R.id.btnLogin).performClick();

        idleUntil("the error", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(config().getBoolean("IS_USER_LOGIN", false));
    }

    /**
     * Fills everything registration asks for except the code and the avatar; the iv_2ndbb tap is
     * why the stored babyno is 2.
     */
    private static RegisterActivity filledForm(LocalDate dueDate) {
        RegisterActivity register = launch(RegisterActivity.class, null);
        type(register, R.id.et_name, "小满");
        type(register, R.id.et_mobile, NEW_MOBILE);
        pickDate(register, R.id.et_birth, LocalDate.of(1992, 5, 1));
        pickDate(register, R.id.et_expbirth, dueDate);
        register.findViewById(R.id.iv_2ndbb).performClick();
        register.findViewById(R.id.iv_protocol).performClick();
        return register;
    }

    @Test
    public void registrationWithAnAvatarFromTheAlbumStoresTheUserAndLogsIn() throws Exception {
        // A 300x300 JPEG in the camera folder, scanned into the media store so the album has a
        // first image to pick.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/mom.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaScannerConnection.scanFile(app(), new String[] {picture.getPath()}, null, null);
        RegisterActivity register = filledForm(LocalDate.now().plusDays(120));
        type(register, R.id.et_smsCode, requestCode(register, NEW_MOBILE, "0"));

        // avatar: album, then the system's cropper (its result is the cropped copy)
        register.findViewById(R.id.photo).performClick();
        PopupWindow sheet = shadowOf(app()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // The album request; the picker is launched with this intent, and tapping grid position 0
        // must end it with RESULT_OK.
        Intent albumIntent = shadowOf(register).getNextStartedActivityForResult().intent;
        ImagePickerActivity album = launch(ImagePickerActivity.class, albumIntent);
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.gv_images);
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // Delivering the album result makes the screen ask for a crop, which is checked by its
        // action.
        shadowOf(register).receiveResult(albumIntent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Plays the cropper: writes a 640x640 JPEG at ImageBoss.Crop_Img_Path, then reports
        // success.
        try (FileOutputStream out = new FileOutputStream(ImageBoss.Crop_Img_Path)) {
            Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(register).receiveResult(crop, Activity.RESULT_OK, null);

        // getNextStartedActivity removes each start it returns, so this loop empties the queue,
        // and the later peek sees only what registration itself starts.
        while (shadowOf(register).getNextStartedActivity() != null) {
            // the album and the cropper, handled above
        }
        register.findViewById(R.id.btnRegister).performClick();
        idleUntil("the main screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        Map<String, Object> user = server.users.byMobile(NEW_MOBILE);
        assertEquals("小满", user.get("nickname"));
        assertEquals(2, user.get("babyno"));
        // The birth date picked in filledForm, in the form the server stores it.
        assertEquals("1992-05-01 00:00:00", user.get("birthday"));
        assertTrue(server.file((String) user.get("picture")).length > 0);
        assertEquals(user.get("picture"), config().getString("HEAD_IMAGE", ""));
        assertTrue(config().getBoolean("IS_USER_LOGIN", false));
    }

    /** Answers the permission screen the app opened last, the only screen it opened, allowing storage or not. */
    private static void answerPermissions(boolean storage) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(UtilsTransActivity.class.getName(), next.getComponent().getClassName());
        assertNull("a second screen was opened", shadowOf(app()).getNextStartedActivity());
        UtilsTransActivity screen = launch(UtilsTransActivity.class, next);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The request is expected to appear as a started activity with this action, and reading it
        // here also removes it from the queue.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app()).getNextStartedActivity().getAction());
        if (storage) {
            shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Each result is read back from the granted state of the permission asked at that index,
        // so the results match the request whether storage was granted or denied.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app().checkSelfPermission(asked.requestedPermissions[i]);
        }
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Runs what the helper screen posts in answer before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAvatarsAlbumOpensOnlyOnceStorageMayBeRead() {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RegisterActivity register = launch(RegisterActivity.class, null);
        register.findViewById(R.id.photo).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // The first answer denies storage and the app asks again, which the second call expects as
        // another single helper screen; after that grant, the album must open.
        answerPermissions(false);
        answerPermissions(true);
        assertEquals(ImagePickerActivity.class.getName(), started(register));
    }

    @Test
    public void aDueDateBeforeTodayIsRefusedBeforeAnythingIsSent() {
        RegisterActivity register = filledForm(LocalDate.now().minusDays(3));
        // No code was requested, so the date check has to fire first.
        type(register, R.id.et_smsCode, "123456");
        register.findViewById(R.id.btnRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("预产期不能早于当前日期!", ShadowToast.getTextOfLatestToast());
        // Refused on the device: no registration call reaches the server.
        assertTrue(server.calls.stream().noneMatch(c -> "UserApi.Register".equals(c.method)));
    }

    @Test
    public void aLaterStartWithASavedLoginGoesStraightToTheMainScreen() {
        login(MOBILE, "小雨");
        // With a saved login and APP_FIRST_START false, the splash leads to the login screen,
        // which must open the main screen and finish at once.
        config().setBoolean("APP_FIRST_START", false);
        SplashActivity splash = StartupTest.splash();
        LoginActivity login = follow(splash, LoginActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
