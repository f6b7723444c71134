/*
 * Drives the app's "more" screens end to end under Robolectric against the stub server that
 * AppTest provides. The screens covered are the profile and its editor, tutorials, feedback,
 * calibration, the hidden detection settings, contact links and the update check. Most tests
 * follow one pattern: seed the server or the stored config, launch a screen, click views, then
 * check server records, saved config and the screens that follow. Screens that load in the
 * background are awaited with idleUntil, never asserted at once. The microphone, amplitude and
 * detected helpers feed a repeating block of samples to the recorder so that calibration and
 * detection can be checked with exact numbers.
 */
package com.belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.activity.LoginActivity;
import com.belvirix.activity.MainActivity;
import com.belvirix.activity.detect.DetectTipsActivity;
import com.belvirix.activity.more.AjustActivity;
import com.belvirix.activity.more.AppUpdateActivity;
import com.belvirix.activity.more.ContactVenderActivity;
import com.belvirix.activity.more.DetectSettingsActivity;
import com.belvirix.activity.more.EnvrionmentInfoActivity;
import com.belvirix.activity.more.FeedbackActivity;
import com.belvirix.activity.more.PersonInfoActivity;
import com.belvirix.activity.more.SetPersonInfoActivity;
import com.belvirix.activity.more.TutorialActivity;
import com.belvirix.component.imagebrowser.ImagePagerActivity;
import com.belvirix.testing.AppTest;
import com.belvirix.util.photopicker.ImageBoss;
import com.belvirix.view.MyQrodeDialog;
import com.belvirix.view.webview.WebContentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTest {

    /**
     * Encodes a blank ARGB bitmap as a quality-90 JPEG. Its width is what the avatar checks later
     * compare against once the image is decoded.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The try-with-resources closes the stream, so the bytes are fully on disk before the screen
     * under test reads the file.
     */
    private static void write(String path, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }

    /** A server user with an avatar, logged in. */
    private static Map<String, Object> loggedIn(String mobile, String nickname) {
        // The birthday is fixed, so the profile test can expect "1990-06-01". The due date is 100
        // days from today, so that test compares against LocalDate.now().plusDays(100). The
        // picture field holds whatever path server.saveFile returns, which later tests compare
        // against URLs and config values.
        Map<String, Object> user = server.users.add(mobile, nickname, LocalDate.of(1990, 6, 1),
                LocalDate.now().plusDays(100), 1);
        user.put("picture", server.saveFile(jpeg(90, 60), "head.jpg"));
        login(mobile, nickname);
        return user;
    }

    /**
     * Returns -1 while the view holds no BitmapDrawable (nothing loaded yet or another drawable),
     * so the polls below keep waiting instead of failing on a cast.
     */
    private static int shownWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    /**
     * The profile fills its fields from the logged-in user; with the value 1 passed when the user
     * was added, the baby-number field is expected to read "一胎".
     */
    @Test
    public void profileShowsTheSavedUserAndItsAvatarOpensInTheImageBrowser() {
        Map<String, Object> user = loggedIn("13600136001", "阿梅");
        PersonInfoActivity profile = launch(PersonInfoActivity.class, null);
        assertEquals("阿梅", text(profile, R.id.tv_nickname));
        assertEquals("13600136001", text(profile, R.id.tv_mobile));
        assertEquals("1990-06-01", text(profile, R.id.tv_Birth));
        assertEquals(LocalDate.now().plusDays(100).toString(), text(profile, R.id.tv_ExpBirth));
        assertEquals("一胎", text(profile, R.id.tv_babyNo));
        ImageView photo = (ImageView) profile.findViewById(R.id.photo);
        // The avatar arrives asynchronously; jpeg(90, 60) makes a 90-pixel-wide image, so a width
        // of 90 means the server's picture, not some other drawable, is on screen.
        idleUntil("the avatar", () -> shownWidth(photo) == 90);

        photo.performClick();
        ImagePagerActivity browser = follow(profile, ImagePagerActivity.class);
        // The browser gets the avatar as the first entry of its "image_urls" list; with that one
        // entry the indicator reads "1/1".
        assertEquals(user.get("picture"), browser.getIntent().getStringArrayListExtra("image_urls").get(0));
        assertEquals("1/1", text(browser, R.id.indicator));
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToTheLoginScreen() {
        loggedIn("13600136002", "阿兰");
        PersonInfoActivity profile = launch(PersonInfoActivity.class, null);
        profile.findViewById(R.id.btnLogout).performClick();
        assertTrue(profile.isFinishing());
        // Logout must reset the login flag, the user id and the nickname in the stored config, not
        // just leave the screen.
        assertFalse(config().getBoolean("IS_USER_LOGIN", false));
        assertEquals(0, config().getInt("USER_ID", 0));
        assertEquals("", config().getString("USER_NICKNAME", ""));
        LoginActivity login = follow(profile, LoginActivity.class);
        // An empty queue proves the login screen stays put instead of forwarding anywhere, which a
        // leftover login flag could cause.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** The editor as the profile's edit button opens it. */
    private static SetPersonInfoActivity editor(Activity profile) {
        profile.findViewById(R.id.top_right).performClick();
        return follow(profile, SetPersonInfoActivity.class);
    }

    @Test
    public void editedProfileAndAvatarAreStoredAndShownAtHome() throws Exception {
        Map<String, Object> user = loggedIn("13600136003", "阿芳");
        MainActivity main = main();
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // The home fragment's root view is kept and checked at the end, so the same view objects
        // must be refreshed after the edit; a screen that is only rebuilt later would fail those
        // checks.
        View home = main.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag()).getView();
        home.findViewById(R.id.photo).performClick();
        SetPersonInfoActivity edit = editor(follow(main, PersonInfoActivity.class));

        type(edit, R.id.et_name, "芳芳");
        LocalDate due = LocalDate.now().plusDays(50);
        pickDate(edit, R.id.et_birth, LocalDate.of(1992, 2, 3));
        pickDate(edit, R.id.et_expbirth, due);
        // Choosing the second-baby option is what later makes babyno 2 on the server and
        // USER_BABYNO 2 in the config.
        edit.findViewById(R.id.iv_2ndbb).performClick();
        // a new avatar: the camera's picture, then the system's cropper
        edit.findViewById(R.id.photo).performClick();
        // The avatar click opens a popup sheet; its camera item starts the capture for a result.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera)
                .performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The photo must exist at ImageBoss.Camera_Img_Path before the result is delivered,
        // because the editor goes straight on to start the crop intent checked next.
        write(ImageBoss.Camera_Img_Path, jpeg(800, 600));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Likewise the cropped output must be written before its result arrives, since that result
        // is what sets the new avatar for upload.
        write(ImageBoss.Crop_Img_Path, jpeg(640, 640));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        // Draining the plain started-activity queue makes sure nothing from the camera or crop
        // steps is left for a later getNextStartedActivity check.
        while (shadowOf(edit).getNextStartedActivity() != null) {
            // the camera and the cropper, handled above
        }
        edit.findViewById(R.id.btnRegister).performClick();
        // Saving is asynchronous; the editor finishes only after the server accepts the update,
        // and only then is the success toast shown.
        idleUntil("the saved profile", edit::isFinishing);
        assertEquals("修改个人信息成功", ShadowToast.getTextOfLatestToast());

        assertEquals("芳芳", user.get("nickname"));
        // The server keeps dates with a midnight time part, while the config keeps the due date as
        // a bare date (checked below).
        assertEquals("1992-02-03 00:00:00", user.get("birthday"));
        assertEquals(due + " 00:00:00", user.get("duedate"));
        assertEquals(2, user.get("babyno"));
        assertEquals("芳芳", config().getString("USER_NICKNAME", ""));
        assertEquals(due.toString(), config().getString("USER_CONFINEMENT_", ""));
        assertEquals(user.get("picture"), config().getString("HEAD_IMAGE", ""));
        // The app stores the pregnancy week the server computed, rather than working out its own.
        assertEquals(user.get("gestationalweeks"), config().getInt("USER_PREGNANCY_WEEK", -1));
        assertEquals(2, config().getInt("USER_BABYNO", 0));

        // With the due date 50 days ahead, days is 280 − 50 = 230, so the home screen should read
        // 230 / 7 = 32 and 230 % 7 = 6, i.e. "32W+6".
        int days = 280 - 50;
        assertEquals("芳芳", ((TextView) home.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals(days / 7 + "W+" + days % 7,
                ((TextView) home.findViewById(R.id.pregnancy_week)).getText().toString());
        assertEquals(user.get("constellation"), ((TextView) home.findViewById(R.id.constellation)).getText().toString());
        // The expected width is taken from the file the server actually stored, so the check holds
        // whatever size that uploaded image has.
        byte[] avatar = server.file((String) user.get("picture"));
        int width = BitmapFactory.decodeByteArray(avatar, 0, avatar.length).getWidth();
        idleUntil("the new avatar at home", () -> shownWidth((ImageView) home.findViewById(R.id.photo)) == width);
    }

    @Test
    public void aDueDateMoreThanTenMonthsAheadIsRefusedAndNothingIsSent() {
        loggedIn("13600136004", "阿秀");
        SetPersonInfoActivity edit = editor(launch(PersonInfoActivity.class, null));
        // Twelve months ahead is past the ten-month limit in the toast checked below, so
        // validation stops the save before any request is made.
        pickDate(edit, R.id.et_expbirth, LocalDate.now().plusMonths(12));
        edit.findViewById(R.id.btnRegister).performClick();
        assertEquals("预产期不能在当前日期10个月以后!", ShadowToast.getTextOfLatestToast());
        // Running all pending main-thread work first means a delayed finish or request would show
        // up in the checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());
        // No UserApi.UpdateUserInfo call in the server's log proves the refusal happened on the
        // phone.
        assertTrue(server.calls.stream().noneMatch(c -> "UserApi.UpdateUserInfo".equals(c.method)));
    }

    @Test
    public void withoutTheStoragePermissionTheAvatarAsksForItInsteadOfOpeningTheSheet() {
        loggedIn("13600136006", "阿玉");
        // With both storage permissions denied, the avatar click shows a dialog asking for them
        // instead of the popup sheet.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SetPersonInfoActivity edit = editor(launch(PersonInfoActivity.class, null));
        edit.findViewById(R.id.photo).performClick();
        assertNull(shadowOf(app()).getLatestPopupWindow());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("读写手机存储"));
    }

    @Test
    public void tutorialsListTheServersPagesAndOpenTipsCalibrationAndPages() {
        TutorialActivity tutorials = launch(TutorialActivity.class, null);
        ListView list = (ListView) tutorials.findViewById(R.id.noticeList);
        // The seven entries come from the server, so the test waits for the adapter count to reach
        // 7 before reading titles.
        idleUntil("the list", () -> list.getAdapter().getCount() == 7);
        assertEquals("常见胎心曲线", title(list, 0));
        assertEquals("参数校准", title(list, 1));
        assertEquals("功能与特点", title(list, 2));

        // performItemClick takes the view, position and id; no view is needed here because the
        // listener works from the position.
        list.performItemClick(null, 0, 0);
        assertEquals(DetectTipsActivity.class.getName(), started(tutorials));
        list.performItemClick(null, 1, 1);
        assertEquals(AjustActivity.class.getName(), started(tutorials));
        // Position 6 is a server page; it opens in WebContentActivity with its title, and the last
        // URL the WebView loaded must be a file the stub server holds with HTML in it.
        list.performItemClick(null, 6, 6);
        WebContentActivity page = follow(tutorials, WebContentActivity.class);
        assertEquals("胎儿胎音知识", text(page, R.id.top_title));
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(new String(server.file(url)).contains("<html"));
    }

    private static String title(ListView list, int position) {
        // The adapter holds WeekTipEntity items, so a title is read straight from the model rather
        // than from a row view.
        return ((com.belvirix.entity.WeekTipEntity) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void offlineTheTutorialsAreTheBuiltInPages() {
        online(false);
        TutorialActivity tutorials = launch(TutorialActivity.class, null);
        ListView list = (ListView) tutorials.findViewById(R.id.noticeList);
        // Offline, the seven built-in entries are there at once, with no wait.
        assertEquals(7, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        Intent page = shadowOf(tutorials).getNextStartedActivity();
        // Position 2 maps to a bundled asset page, and the server's usage-URL call is never made.
        assertEquals("file:///android_asset/html/usage/usage_1.html", page.getStringExtra("webUrl"));
        assertTrue(server.calls.stream().noneMatch(c -> "SystemApi.GetUsageUrl".equals(c.method)));
    }

    @Test
    public void feedbackTextReachesTheServerAndEmptyTextIsRefused() {
        loggedIn("13600136005", "阿珍");
        FeedbackActivity feedback = launch(FeedbackActivity.class, null);
        // Text of spaces only counts as empty, so the content is judged after trimming.
        type(feedback, R.id.edtContent, "   ");
        feedback.findViewById(R.id.top_right).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.edtContent, "录音时希望能显示音量");
        // The counter shows the characters still allowed: the ten-character text leaves 240 − 10 =
        // 230.
        assertEquals(String.valueOf(240 - 10), text(feedback, R.id.tvTextNum));
        feedback.findViewById(R.id.top_right).performClick();
        idleUntil("the thanks", feedback::isFinishing);
        assertEquals("谢谢您的反馈!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.more.feedbacks.size());
        Map<String, Object> sent = server.more.feedbacks.get(0);
        assertEquals("录音时希望能显示音量", sent.get("content"));
        // The feedback carries the user id stored at login, tying it to the sender.
        assertEquals(config().getInt("USER_ID", 0), sent.get("userid"));
    }

    /** The phone's microphone input: the block, over and over, at the real rate (1000 samples in 1/8 s). */
    private static void microphone(short[] block) {
        // The source keeps at in the anonymous object, so each read carries on through the block
        // where the last read stopped, looping with at++ % block.length.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int at;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size / 8 milliseconds paces reads to the real rate: 1000 samples
                    // take 125 ms. An interrupt while waiting ends the read with 0 samples,
                    // letting a stopping reader thread leave.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = block[at++ % block.length];
                }
                return size;
            }
        });
    }

    /** A sample whose detection amplitude, |(s + 32768) >> 8 - 127|, is a (positive or negative side). */
    private static short amplitude(int a, boolean up) {
        // With up, a = 7 gives 256·6 + 128 = 1664; (1664 + 32768) >> 8 = 134, and 134 − 127 = 7.
        // Without up, a = 7 gives −1920; (−1920 + 32768) >> 8 = 120, and |120 − 127| = 7. The +128
        // offset places each value in the middle of its 256-wide bucket.
        return (short) (up ? 256 * (a - 1) + 128 : -(256 * (a + 1) - 128));
    }

    /** What the detector makes of the block (its first converted block), as a recording would. */
    private static int[] detected(short[] block) throws Exception {
        microphone(block);
        AtomicReference<int[]> seen = new AtomicReference<>();
        // compareAndSet only succeeds while nothing is stored, so only the first block is kept;
        // the clone means later changes to the passed array cannot alter what is checked.
        detect("the detector", data -> seen.compareAndSet(null, data.clone()), () -> seen.get() != null);
        return seen.get();
    }

    @Test
    public void calibrationMeasuresTheNoiseAndDetectionGatesBelowIt() throws Exception {
        // a quiet line: amplitudes 7 mostly, some 3 and 12
        short[] noise = new short[10];
        // Even indexes use the positive side and odd the negative, so calibration sees both halves
        // of the wave at the same levels.
        int[] levels = {7, 3, 7, 12, 7, 7, 3, 7, 12, 7};
        for (int i = 0; i < noise.length; i++) {
            noise[i] = amplitude(levels[i], i % 2 == 0);
        }
        microphone(noise);
        AjustActivity ajust = launch(AjustActivity.class, null);
        // Before calibration the screen shows the default threshold of 30, and the button stays
        // disabled until the box is connected.
        assertEquals("当前阀值：30", text(ajust, R.id.tvCurrentFz));
        assertFalse(ajust.findViewById(R.id.btnAjust).isEnabled());
        // the box is plugged in
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // Setting wired-headset-on alone is not enough; the plug broadcast with state 1 is what
        // the screen reacts to, with a toast and an enabled button.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("盒子已连接", ShadowToast.getTextOfLatestToast());
        assertTrue(ajust.findViewById(R.id.btnAjust).isEnabled());
        // The label switches to the in-progress text while the microphone is read.
        ajust.findViewById(R.id.btnAjust).performClick();
        assertEquals("调教中...", text(ajust, R.id.btnAjust));
        // the button comes back as soon as reading stops; the threshold follows once the samples are sorted
        idleUntil("the calibration", () -> "开始校准".equals(text(ajust, R.id.btnAjust))
                && !"当前阀值：30".equals(text(ajust, R.id.tvCurrentFz)));
        // From this noise the calibration settles on 70, which is shown and saved as CURRENT_FAZHI
        // for the detector.
        assertEquals("当前阀值：70", text(ajust, R.id.tvCurrentFz));
        assertEquals(70, config().getInt("CURRENT_FAZHI", 0));

        // the detector now drops what the default 30 kept
        int[] data = detected(new short[] {amplitude(50, true), amplitude(100, false)});
        // Amplitude 50 is under the new threshold of 70 and becomes 0; 100 passes unchanged. Under
        // the default 30 the 50 would have passed too.
        assertEquals(0, data[0]);
        assertEquals(100, data[1]);
    }

    @Test
    public void leavingDuringCalibrationEndsItsReading() {
        microphone(new short[] {amplitude(7, true)});
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // setup() creates, starts and resumes the screen; the controller is kept so that the test
        // can tear the screen down in the middle of a reading.
        ActivityController<AjustActivity> screen = Robolectric.buildActivity(AjustActivity.class).setup();
        AjustActivity ajust = screen.get();
        ajust.findViewById(R.id.btnAjust).performClick();
        // The toast count is taken after the click, so the one extra toast expected below comes
        // only from the teardown.
        int toasts = ShadowToast.shownToastCount();
        // Destroying the screen while it reads is what the rest of the test checks: the read loop
        // must end, and its failure must not escape the reading thread.
        screen.pause().stop().destroy();
        // the read loop stops with the screen, and its end puts the button back
        idleUntil("the reading's end", () -> "开始校准".equals(text(ajust, R.id.btnAjust)));
        // stopping the released recorder fails: told in a toast, not thrown on the reading thread
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void sevenQuickTapsOnTheVendorOpenDetectionSettingsWhichTheDetectorUses() throws Exception {
        // A preset threshold of 40 must show up on the settings screen, proving it reads the
        // stored value.
        config().setInt("CURRENT_FAZHI", 40);
        ContactVenderActivity contact = launch(ContactVenderActivity.class, null);
        View vendor = contact.findViewById(R.id.ivVender);
        // Six taps are one short of the count that opens the settings, so nothing has started yet.
        for (int i = 0; i < 6; i++) {
            vendor.performClick();
        }
        assertNull(shadowOf(contact).getNextStartedActivity());
        vendor.performClick();
        DetectSettingsActivity settings = follow(contact, DetectSettingsActivity.class);
        assertEquals("40", text(settings, R.id.tvCurrentParam));
        assertEquals("1.0", text(settings, R.id.tvCurrentScale));
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.radio_2)).isChecked());

        // The radio choice is changed before the values are entered.
        settings.findViewById(R.id.radio_0).performClick();
        type(settings, R.id.edtSetFazhi, "127");
        settings.findViewById(R.id.btnEnter).performClick();
        assertEquals("设置失败! 参数值应小于127", ShadowToast.getTextOfLatestToast());
        // 99999999999 is too large for an int; the input is cleared and the stored threshold stays
        // 40.
        type(settings, R.id.edtSetFazhi, "99999999999");
        settings.findViewById(R.id.btnEnter).performClick();
        assertEquals("", text(settings, R.id.edtSetFazhi));
        assertEquals(40, config().getInt("CURRENT_FAZHI", 0));

        type(settings, R.id.edtSetFazhi, "90");
        settings.findViewById(R.id.btnEnter).performClick();
        assertEquals("90", text(settings, R.id.tvCurrentParam));
        // A lone "." is not a number, so the scale is refused with a toast.
        type(settings, R.id.edtSetRawdataScale, ".");
        settings.findViewById(R.id.btnEnter2).performClick();
        assertEquals("设置比例失败", ShadowToast.getTextOfLatestToast());
        type(settings, R.id.edtSetRawdataScale, "2.0");
        settings.findViewById(R.id.btnEnter2).performClick();
        assertEquals("2.0", text(settings, R.id.tvCurrentScale));
        assertEquals(90, config().getInt("CURRENT_FAZHI", 0));
        assertEquals(2.0, config().getDouble("CURRENT_SCALE", 0), 0);

        // doubled, 12800 is amplitude 101 (kept); 5120 is 41 (dropped)
        int[] data = detected(new short[] {12800, 5120});
        // Per the amplitude rule above, 12800 doubled is 25600; (25600 + 32768) >> 8 = 228, and
        // 228 − 127 = 101, which is kept at threshold 90. 5120 doubled gives (10240 + 32768) >> 8
        // = 168 → 41, which is dropped to 0.
        assertEquals(101, data[0]);
        assertEquals(0, data[1]);
    }

    @Test
    public void contactLinksOpenPagesTheBrowserAndTheQrCodeAndItsTitleTheEnvironment() {
        ContactVenderActivity contact = launch(ContactVenderActivity.class, null);
        contact.findViewById(R.id.fakeidentify).performClick();
        // This link opens an in-app web page, passing its address in the webUrl extra.
        assertEquals("http://www.t3315.com/", shadowOf(contact).getNextStartedActivity().getStringExtra("webUrl"));
        contact.findViewById(R.id.site_link).performClick();
        Intent site = shadowOf(contact).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("http://www.vendor.example/", site.getStringExtra("webUrl"));
        contact.findViewById(R.id.sina).performClick();
        Intent weibo = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weibo.getAction());
        assertTrue(weibo.getDataString().startsWith("http://www.weibo.com/"));

        contact.findViewById(R.id.wechat).performClick();
        // The QR-code item shows a MyQrodeDialog instead of starting any activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyQrodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        contact.findViewById(R.id.top_title).performClick();
        EnvrionmentInfoActivity info = follow(contact, EnvrionmentInfoActivity.class);
        // Tapping the title opens the environment screen, which joins the model, the Android
        // release and app version 1.0 on separate lines.
        assertEquals("手机型号: " + Build.MODEL + "\n安卓版本: " + Build.VERSION.RELEASE + "\n软件版本: 1.0",
                text(info, R.id.tvInfo));
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        // The stub serves a version file for version code 2, name "1.1", newer than the installed
        // app, so an update is offered.
        server.versionXml = stubserver.StubServer.versionXml(2, "1.1");
        AppUpdateActivity update = launch(AppUpdateActivity.class, null);
        update.findViewById(R.id.btnChekUpdate).performClick();
        // the check's progress dialog comes first
        idleUntil("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // The progress dialog is also an AlertDialog, which is why the wait above skipped it to
        // reach the offer.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting starts a background download; once it completes, an install intent is started.
        idleUntil("the installer", () -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded package file, which must hold all 4096
        // bytes.
        assertEquals(4096, new File(install.getData().getPath()).length());
    }

    @Test
    public void theSameVersionIsUpToDate() {
        // The same version code and name as the app means no offer, just the up-to-date toast.
        server.versionXml = stubserver.StubServer.versionXml(1, "1.0");
        AppUpdateActivity update = launch(AppUpdateActivity.class, null);
        update.findViewById(R.id.btnChekUpdate).performClick();
        idleUntil("the answer", () -> "您当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The check's progress dialog must be dismissed once the answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
