/*
 * Exercises the main screen after a user login: its four tabs, the home tab's user and weather,
 * the side menu, the record and entertainment tabs, the web page screen, the double back press,
 * and the upload of records saved offline. Each test taps views or dispatches raw touches, then
 * checks the intent the activity started next, the toast shown, or what the stub server received.
 * Upload tests save records into the local database before the main screen or the upload service
 * starts, then wait until the finish toast or a listener call arrives.
 */
package com.belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.belvirix.activity.MainActivity;
import com.belvirix.activity.detect.HrDetectActivity;
import com.belvirix.activity.entertain.WeightActivity;
import com.belvirix.activity.more.AppUpdateActivity;
import com.belvirix.activity.more.ContactVenderActivity;
import com.belvirix.activity.more.FeedbackActivity;
import com.belvirix.activity.more.PersonInfoActivity;
import com.belvirix.activity.more.TutorialActivity;
import com.belvirix.activity.record.DetectListActivity;
import com.belvirix.activity.record.DiaryListActivity;
import com.belvirix.activity.record.MemorialListActivity;
import com.belvirix.activity.record.MixMusicActivity;
import com.belvirix.activity.record.MoveActivity;
import com.belvirix.activity.record.MoveListActivity;
import com.belvirix.activity.record.MusicListActivity;
import com.belvirix.activity.record.NewDiaryActivity;
import com.belvirix.activity.record.NewMemorialActivity;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.service.upload.RecordUploadService;
import com.belvirix.testing.AppTest;
import com.belvirix.view.residemenu.ResideMenuItem;
import com.belvirix.view.webview.WebContentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    @Before
    public void loggedIn() {
        login("13900139000", "小雨");
    }

    /** A tap: down and up at the view, as the record rows read them. */
    private static void tap(View v) {
        // Both events share one down time and sit at point (1, 1) inside the view; the up follows
        // 50 ms later.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void opensOnTheHomeTabWithFourTabs() {
        MainActivity main = main();
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // The home tab, tagged main, is current as soon as the screen opens.
        assertEquals("main", host.getCurrentTabTag());
        assertEquals(4, host.getTabWidget().getTabCount());
        assertEquals("首页", ((TextView) tab(main, "main").findViewById(R.id.top_title)).getText().toString());
        assertEquals("记录", ((TextView) tab(main, "record").findViewById(R.id.top_title)).getText().toString());
        assertEquals("资讯", ((TextView) tab(main, "info").findViewById(R.id.top_title)).getText().toString());
        assertEquals("娱乐", ((TextView) tab(main, "entertain").findViewById(R.id.top_title)).getText().toString());
    }

    @Test
    public void homeTabShowsTheUserAndTheWeatherWhereThePhoneIs() {
        MainActivity main = main();
        View home = tab(main, "main");
        assertEquals("小雨", ((TextView) home.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals("25W+5", ((TextView) home.findViewById(R.id.pregnancy_week)).getText().toString());
        // The constellation shown must match the one the stub server stores for this user.
        assertEquals(server.users.byMobile("13900139000").get("constellation"),
                ((TextView) home.findViewById(R.id.constellation)).getText().toString());
        TextView brief = (TextView) home.findViewById(R.id.tv_weather_brief);
        // The weather arrives asynchronously, so the test waits for any brief text before checking
        // the forecast.
        idleUntil("the weather", () -> brief.getText().length() > 0);
        assertEquals("晴转多云", brief.getText().toString());
        assertEquals("3℃~-6℃", ((TextView) home.findViewById(R.id.tv_temperature)).getText().toString());

        // Counting requests first lets the wait see only those that the tap on the weather icon
        // sends; index asked is the first of them, and it must carry the area id for where the
        // phone is.
        int asked = server.weatherRequests.size();
        home.findViewById(R.id.ivWeather).performClick();
        idleUntil("the weather again", () -> server.weatherRequests.size() > asked
                && "更新天气成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.weatherRequests.get(asked).contains("areaid=101010100"));
    }

    @Test
    public void sideMenuItemsLeadWhereTheyShould() {
        MainActivity main = main();
        // The logo on the home tab opens the side menu.
        tab(main, "main").findViewById(R.id.top_logo).performClick();
        assertTrue(main.getResideMenu().isOpened());
        // The two arrays run in step with the menu items in order; a null target marks the fifth
        // item, which only shows a toast and starts nothing, and a null URL means the intent
        // carries none.
        Class<?>[] targets = {PersonInfoActivity.class, TutorialActivity.class, WebContentActivity.class,
                WebContentActivity.class, null, AppUpdateActivity.class, FeedbackActivity.class,
                ContactVenderActivity.class};
        String[] urls = {null, null, "http://www.vendor.example/?page-about1.html",
                "http://www.vendor.example/?gallery-101-grid.html", null, null, null, null};
        // All items share one parent, so child i of the parent of the first item found is item i.
        ViewGroup items = (ViewGroup) findItem(main.getResideMenu()).getParent();
        for (int i = 0; i < targets.length; i++) {
            items.getChildAt(i).performClick();
            if (targets[i] == null) {
                assertEquals("上线后可跳转到所下载的应用市场评分", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(main).getNextStartedActivity());
                continue;
            }
            // getNextStartedActivity takes the intent off the queue, so each check sees only what
            // that tap started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals(urls[i], next.getStringExtra("webUrl"));
        }
    }

    /**
     * Searches depth first in child order and returns the first ResideMenuItem met, or null when
     * the tree holds none.
     */
    private static ResideMenuItem findItem(View v) {
        if (v instanceof ResideMenuItem) {
            return (ResideMenuItem) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ResideMenuItem found = findItem(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void recordTabOpensTheListsAndTheCreators() {
        MainActivity main = main();
        View record = tab(main, "record");
        // rows and lists run in step; two pairs of rows share a list screen, and raw touches reach
        // the rows through tap.
        int[] rows = {R.id.rl_detect, R.id.rl_placify, R.id.rl_music, R.id.rl_moment, R.id.rl_camera, R.id.rl_move,
                R.id.rl_anniversary};
        Class<?>[] lists = {DetectListActivity.class, MusicListActivity.class, MusicListActivity.class,
                DiaryListActivity.class, DiaryListActivity.class, MoveListActivity.class, MemorialListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(record.findViewById(rows[i]));
            assertEquals(lists[i].getName(), started(main));
        }

        // Popup grid position i should start creators[i]; position 0 starts nothing while no wired
        // headset is on and shows a toast instead.
        Class<?>[] creators = {null, MixMusicActivity.class, MixMusicActivity.class, NewMemorialActivity.class,
                NewDiaryActivity.class, NewDiaryActivity.class, MoveActivity.class};
        for (int i = 0; i < creators.length; i++) {
            record.findViewById(R.id.top_right).performClick();
            // The grid is read from the latest popup window the app showed, the one this tap
            // opened.
            GridView grid = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.popupLayout_gv);
            grid.performItemClick(null, i, i);
            if (creators[i] == null) {
                assertEquals("请连接胎心仪", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(main).getNextStartedActivity());
            } else {
                assertEquals(creators[i].getName(), started(main));
            }
        }
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // With a wired headset reported on, position 0 now starts HrDetectActivity.
        record.findViewById(R.id.top_right).performClick();
        ((GridView) shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popupLayout_gv)).performItemClick(null, 0, 0);
        assertEquals(HrDetectActivity.class.getName(), started(main));
    }

    @Test
    public void entertainmentTabEstimatesTheWeightAndShowsTheConstellations() {
        MainActivity main = main();
        View entertain = tab(main, "entertain");
        // The height tile is not ready yet and answers only with a toast.
        entertain.findViewById(R.id.ivHeight).performClick();
        assertEquals("预设功能，敬请期待~", ShadowToast.getTextOfLatestToast());
        entertain.findViewById(R.id.ivConstellation).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("宝宝星座", page.getStringExtra("title"));
        // The constellation page URL ends with the logged-in user's id as stored by the stub
        // server.
        assertTrue(page.getStringExtra("webUrl").endsWith("allstar.html?userid=" + server.users.byMobile("13900139000").get("userid")));

        entertain.findViewById(R.id.ivWeight).performClick();
        WeightActivity weight = follow(main, WeightActivity.class);
        ((EditText) weight.findViewById(R.id.edt_1)).setText("90");
        ((EditText) weight.findViewById(R.id.edt_2)).setText("300");
        ((EditText) weight.findViewById(R.id.edt_3)).setText("70");
        // Inputs 90, 300 and 70 give an estimate of 2.7 in the result view.
        weight.findViewById(R.id.btnStart).performClick();
        assertEquals("2.7", ((TextView) weight.findViewById(R.id.tvWeight)).getText().toString());
        ((EditText) weight.findViewById(R.id.edt_2)).setText(".");
        // A lone dot in the second field is rejected with a toast, and the last estimate stays on
        // screen.
        weight.findViewById(R.id.btnStart).performClick();
        assertEquals("请输入正确的数值！", ShadowToast.getTextOfLatestToast());
        assertEquals("2.7", ((TextView) weight.findViewById(R.id.tvWeight)).getText().toString());
    }

    @Test
    public void webPageScreenShowsTheUrlAndTitleItIsGiven() {
        Intent intent = new Intent().putExtra("webUrl", "http://www.vendor.example/?page-about1.html")
                .putExtra("title", "关于");
        WebContentActivity web = launch(WebContentActivity.class, intent);
        // The screen takes its title and URL from the intent extras and starts loading the URL at
        // once, with the progress bar shown and mixed content never allowed.
        assertEquals("关于", ((TextView) web.findViewById(R.id.top_title)).getText().toString());
        android.webkit.WebView page = (android.webkit.WebView) web.findViewById(R.id.webview);
        assertEquals("http://www.vendor.example/?page-about1.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.progressbar).getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesForTheHomeScreen() {
        MainActivity main = main();
        // The first press only shows the press-again toast and starts nothing; a second press with
        // no time passing starts an intent for the home screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_backrun), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /** A moment written offline, waiting for the upload service. */
    private static DiaryTypeModel diary(String content) {
        // Category 5 with a fixed creation time; the user id comes from the logged-in user, so the
        // record belongs to that account.
        DiaryTypeModel diary = new DiaryTypeModel();
        diary.setUserid(userid());
        diary.setCategoryid(5);
        diary.setContent(content);
        diary.setCreateOn("2026-12-02 09:00:00");
        return diary;
    }

    @Test
    public void offlineRecordsAreUploadedWhenTheMainScreenOpens() throws Exception {
        int userid = userid();
        // Eight bytes are written to a file in the app's files dir; the server's copy must come
        // back the same length.
        File mp3 = new File(app().getFilesDir(), "offline.mp3");
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xE3, 0x18, (byte) 0xC4, 1, 2, 3, 4});
        }
        // The heart record points at that file and, like the diary, is only saved locally, so both
        // wait for upload.
        FetalTypeModel heart = new FetalTypeModel();
        heart.setUser_id(userid);
        heart.setCategoryid(1);
        heart.setAverageHr(140);
        heart.setDuration(60);
        heart.setCreateon("2026-12-01 10:00:00");
        heart.setFileLocalPath(mp3.getPath());
        FinalDb db = db();
        db.save(heart);
        db.save(diary("今天踢了我三下"));

        // Opening the main screen starts the upload of both pending records.
        main();
        // Two records in, two successes and no failures; the start toast must also have been
        // shown.
        idleUntil("the upload", () -> "上传完成，成功2失败0".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("开始上传2条离线记录"));
        assertEquals(1, server.records.fetal.size());
        assertEquals(140, server.records.fetal.get(0).get("averageHr"));
        assertTrue(server.file((String) server.records.fetal.get(0).get("fileurl")).length == 8);
        assertEquals("今天踢了我三下", server.records.diaries.get(server.records.diaries.size() - 1).get("content"));
        // Afterwards no heart record in the local database is still marked as not uploaded.
        assertTrue(db.findAllByWhere(FetalTypeModel.class, "isUploaded = 0", null).isEmpty());
    }

    /** Mend: offline, each record's upload fails at once, so the batch ends and its notification goes. */
    @Test
    public void offlineTheUploadEndsWithEveryRecordFailed() {
        db().save(diary("今天踢了我三下"));
        // With the network off, the single pending diary fails, the batch finishes with one
        // failure, and no notification remains.
        online(false);
        main();
        idleUntil("the upload", () -> "上传完成，成功0失败1".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Mend: a second batch of the same service sends only what is pending then, and counts it afresh. */
    @Test
    public void aSecondUploadBatchSendsOnlyTheNewRecords() {
        // The service is created directly, without the main screen, so only the listener reports
        // the batches.
        RecordUploadService service = Robolectric.buildService(RecordUploadService.class).create().get();
        List<String> finished = new ArrayList<>();
        // The server's diary count before the two batches.
        int rows = server.records.diaries.size();
        service.setUploadListener(new RecordUploadService.UploadListener() {
            @Override
            public void onStart(int total) {
            }

            @Override
            public void onFinish(int successCount, int failCount) {
                // Each batch adds one entry, success count over fail count.
                finished.add(successCount + "/" + failCount);
            }
        });
        // Each pass saves one new diary and waits for one more finished batch; both batches
        // reading 1/0 shows the first diary was not sent again.
        for (String content : new String[] {"第一条", "第二条"}) {
            db().save(diary(content));
            int batches = finished.size();
            service.startUpload();
            idleUntil("the batch", () -> finished.size() > batches);
        }
        assertEquals(Arrays.asList("1/0", "1/0"), finished);
        // The server gained exactly the two diaries.
        assertEquals(rows + 2, server.records.diaries.size());
    }
}
