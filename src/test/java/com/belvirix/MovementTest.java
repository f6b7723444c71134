/*
 * Tests fetal-movement counting, from taps, the volume key and the headset button through saving,
 * uploading, sharing, deleting and listing records. They run against the local database reached
 * through db() and the stub server from AppTest. Records are made by counted, stored by saved
 * (optionally uploaded first through NewMoveRequest) and opened by result, which passes one
 * through the "recordmodel" extra. Timing cases are made without waiting, by moving the
 * collector's stored timestamps back. Several tests check static state the screens share, such as
 * MoveListActivity.isRecordChanged, and wake locks and observers owned by FetalMoveService.
 */
package com.belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvirix.activity.record.MoveActivity;
import com.belvirix.activity.record.MoveListActivity;
import com.belvirix.activity.record.MoveResultActivity;
import com.belvirix.activity.record.NetMoveListActivity;
import com.belvirix.activity.record.NewMoveActivity;
import com.belvirix.api.request.NewMoveRequest;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.module.move.MoveDataCollector;
import com.belvirix.module.move.MovementView;
import com.belvirix.service.volumecontroller.FetalMoveService;
import com.belvirix.testing.AppTest;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class MovementTest extends AppTest {

    /**
     * Only category 2 rows of that user, in id order, so the last element is the newest row.
     */
    private static List<FetalTypeModel> localRecords(int userid) {
        return db().findAllByWhere(FetalTypeModel.class, "user_id = " + userid + " and categoryid = 2", "id");
    }

    private static int userid(String mobile) {
        return (Integer) server.users.byMobile(mobile).get("userid");
    }

    /** A finished count: two movements twenty minutes apart out of five presses. */
    private static FetalTypeModel counted(int userid) {
        FetalTypeModel m = new FetalTypeModel();
        m.setUser_id(userid);
        m.setCategoryid(2);
        // 3725 s is 1 h 2 min 5 s, which the result screen shows as "01:02:05".
        m.setDuration(3725);
        m.setTruenumber(2);
        m.setClicknumber(5);
        // Two underscore-prefixed timestamps 1,200,000 ms apart, i.e. 1200 s or twenty minutes,
        // matching the max and min intervals set below.
        m.setFetalrecord("_1700000000000_1700001200000");
        m.setMaxinterval(1200);
        m.setMininterval(1200);
        m.setCreateon("2026-03-01 10:00:00");
        return m;
    }

    /** The record saved on this phone, uploaded (with the server's ids) or not. */
    private static FetalTypeModel saved(int userid, boolean upload) {
        FetalTypeModel m = counted(userid);
        if (upload) {
            // Uploading first copies the server's content id and share URL onto the model, so the
            // local row points at the server's copy.
            FetalTypeModel obj = NewMoveRequest.AddFetalMoveRecord(m).getObj();
            m.setContentid(obj.getContentid());
            m.setShareUrl(obj.getShareUrl());
            m.setUploaded(true);
        }
        db().save(m);
        List<FetalTypeModel> rows = localRecords(userid);
        // The row is read back so that the returned model carries the id the database assigned,
        // which delete and the forum case rely on.
        return rows.get(rows.size() - 1);
    }

    private static MoveResultActivity result(FetalTypeModel m, int fromType) {
        // fromType tells the result screen where the record came from; this file uses 1 for own
        // records and 2 for a forum's.
        m.setFromType(fromType);
        return launch(MoveResultActivity.class, new Intent().putExtra("recordmodel", m));
    }

    private static int shown(ListView rows) {
        // A ListView's adapter count includes headers and footers, so they are subtracted to count
        // only records.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** The service MoveActivity starts, as the system runs it (its quiet tone can be played). */
    private static void startService() {
        // Each media source is reported as 5000 ms long, so the service's quiet tone can be
        // prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Robolectric.buildService(FetalMoveService.class).create().startCommand(0, 1);
    }

    @Test
    public void tapsCountMovementsAndOnlyThoseFiveMinutesApartAreValid() {
        login("13900139601", "胎动一");
        MoveActivity move = launch(MoveActivity.class, null);
        View button = move.findViewById(R.id.ivRecordMove);
        // Two taps straight after each other: both count in the total, but only the first is a
        // valid movement.
        button.performClick();
        button.performClick();
        assertEquals("2", text(move, R.id.tv_totalClick));
        assertEquals("01", text(move, R.id.numberClicks));
        // The tip is visible when a tap lands within five minutes of the last valid movement.
        assertEquals(View.VISIBLE, move.findViewById(R.id.tvTips).getVisibility());

        // five minutes after the last valid movement
        MoveDataCollector times = ((MovementView) move.findViewById(R.id.move_view)).getDataList();
        // Moving the only valid time back 300 s makes the next tap exactly five minutes later
        // without waiting in real time.
        times.setData(0, times.getLastData() - 300 * 1000);
        button.performClick();
        assertEquals("3", text(move, R.id.tv_totalClick));
        assertEquals("02", text(move, R.id.numberClicks));
        // The regex allows a few extra seconds for time that really passes; with one interval, the
        // min and max must be equal.
        assertTrue(text(move, R.id.tv_max).matches("00:05:0\\d"));
        assertEquals(text(move, R.id.tv_max), text(move, R.id.tv_min));
    }

    @Test
    public void countingKeepsItsWakeLockWithTheScreenOffAndStopsWithTheScreen() {
        login("13900139611", "胎动十一");
        // A controller is used so that the screen can be stopped and destroyed at chosen points.
        ActivityController<MoveActivity> move = Robolectric.buildActivity(MoveActivity.class).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        move.pause().stop(); // the screen turns off
        // A stopped screen means the display is off; counting must go on, so the lock is still
        // held.
        assertTrue(lock.isHeld());

        move.destroy();
        assertFalse(lock.isHeld());
        String time = text(move.get(), R.id.numberTime);
        // After destroy the clock must be stopped: three seconds of main-looper time leave the
        // shown time unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(time, text(move.get(), R.id.numberTime));
    }

    @Test
    public void volumeChangeAndHeadsetPressEachCountOneWithTheServiceRunning() {
        login("13900139602", "胎动二");
        MoveActivity move = launch(MoveActivity.class, null);
        startService();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);

        // the volume key with the screen off: the phone changes the music volume and tells the settings' watchers
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
        // The volume change alone is not reported; the notification on that settings URI is what
        // the service's observer reacts to.
        app().getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(move, R.id.tv_totalClick));
        assertEquals("01", text(move, R.id.numberClicks));

        // one press of the headset button: a key-down and a key-up
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Each broadcast carries one half of a press; together they count one movement, not
            // two.
            app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app().getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(move, R.id.tv_totalClick));
        // The headset press is a second tap within five minutes, so the total rises while the
        // valid count stays at 01.
        assertEquals("01", text(move, R.id.numberClicks));
    }

    @Test
    public void serviceStartsAndStopsWhileAnotherAppHoldsTheAudioFocus() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The service must start even when audio focus is refused.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        ServiceController<FetalMoveService> service =
                Robolectric.buildService(FetalMoveService.class).create().startCommand(0, 1);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        service.destroy();
        assertFalse(lock.isHeld());
        // Stopping releases the lock and unregisters the observer on the system settings URI, so
        // no later volume change reaches a dead service.
        assertTrue(shadowOf(app().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    @Test
    public void stopAndSaveUploadsTheRecordWithItsCountsAndIntervals() {
        login("13900139603", "胎动三");
        int me = userid("13900139603");
        MoveActivity move = launch(MoveActivity.class, null);
        move.findViewById(R.id.ivRecordMove).performClick();
        MoveDataCollector times = ((MovementView) move.findViewById(R.id.move_view)).getDataList();
        // The first tap's time is moved back ten minutes, so the second tap is valid with a 600 s
        // interval and the third falls within five minutes of it.
        times.setData(0, times.getLastData() - 600 * 1000);
        move.findViewById(R.id.ivRecordMove).performClick();
        move.findViewById(R.id.ivRecordMove).performClick();

        // Finishing hands the counted record to NewMoveActivity for a note and saving.
        move.findViewById(R.id.detect_move_finish).performClick();
        NewMoveActivity save = follow(move, NewMoveActivity.class);
        ((EditText) save.findViewById(R.id.edt_content)).setText("宝宝很活跃");
        save.findViewById(R.id.top_right).performClick();
        // Saving uploads in the background and closes the screen once it is done.
        idleUntil("the record saved", () -> save.isFinishing());

        assertEquals("添加记录成功!", ShadowToast.getTextOfLatestToast());
        List<FetalTypeModel> rows = localRecords(me);
        assertEquals(1, rows.size());
        FetalTypeModel row = rows.get(0);
        assertTrue(row.isUploaded());
        assertEquals(2, row.getTruenumber());
        assertEquals(3, row.getClicknumber());
        // A 1 s tolerance allows for real time passing between the shift and the tap.
        assertEquals(600, row.getMaxinterval(), 1);
        assertEquals("宝宝很活跃", row.getContent());
        assertNotNull(row.getCreateon());
        assertEquals(25, row.getGestationalweeks());
        // The static flag tells the record list to reload when next shown.
        assertTrue(MoveListActivity.isRecordChanged);
        Map<String, Object> onServer = server.records.fetalById(row.getContentid());
        assertEquals(me, onServer.get("user_id"));
        assertEquals(2, onServer.get("truenumber"));
        assertEquals(3, onServer.get("clicknumber"));
        assertEquals(row.getFetalrecord(), onServer.get("fetalrecord"));
        // "_a_b".split("_") gives "", a and b, so length − 1 counts two stored timestamps, one per
        // valid movement.
        assertEquals(2, row.getFetalrecord().split("_").length - 1);
    }

    @Test
    public void offlineANewRecordIsKeptOnThePhoneToUploadLater() {
        login("13900139604", "胎动四");
        int me = userid("13900139604");
        online(false);
        FetalTypeModel m = counted(me);
        // action 1 opens the screen for a new record.
        NewMoveActivity save = launch(NewMoveActivity.class, new Intent().putExtra("model", m).putExtra("action", 1));
        save.findViewById(R.id.top_right).performClick();
        idleUntil("the record saved", () -> save.isFinishing());
        assertEquals("已保存到本地!", ShadowToast.getTextOfLatestToast());
        List<FetalTypeModel> rows = localRecords(me);
        assertEquals(1, rows.size());
        assertFalse(rows.get(0).isUploaded());
        // The local row keeps the counted model's five presses although nothing reached the
        // server.
        assertEquals(5, rows.get(0).getClicknumber());
    }

    @Test
    public void resultScreenShowsTheRecordsCountsAndIntervals() {
        login("13900139605", "胎动五");
        saved(userid("13900139605"), false);
        MoveListActivity list = launch(MoveListActivity.class, null);
        ListView rows = (ListView) list.findViewById(R.id.recordList);
        // The row's position is offset by the header count, because performItemClick positions
        // include headers.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        MoveResultActivity screen = follow(list, MoveResultActivity.class);
        assertEquals("01:02:05", text(screen, R.id.numberTime));
        assertEquals("2", text(screen, R.id.numberClicks));
        assertEquals("5", text(screen, R.id.tv_totalClick));
        // Both intervals are the model's 1200 s, shown as twenty minutes.
        assertEquals("00:20:00", text(screen, R.id.tv_max));
        assertEquals("00:20:00", text(screen, R.id.tv_min));
        MoveDataCollector times = ((MovementView) screen.findViewById(R.id.move_view)).getDataList();
        assertEquals(2, times.dataSize());
        // The movement view is rebuilt from the two stored timestamps; its last entry is the
        // second one.
        assertEquals(1700001200000L, times.getLastData());
    }

    @Test
    public void resultScreenSharesAnUploadedRecord() {
        login("13900139606", "胎动六");
        FetalTypeModel m = saved(userid("13900139606"), true);
        MoveResultActivity screen = result(m, 1);
        menu(screen, "分享");
        NewMoveActivity share = follow(screen, NewMoveActivity.class);
        share.findViewById(R.id.top_right).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with the share URL the server gave on upload, so only an uploaded
        // record has something to share.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(m.getShareUrl()));
    }

    @Test
    public void resultScreenUploadsALocalRecord() {
        login("13900139607", "胎动七");
        int me = userid("13900139607");
        MoveResultActivity screen = result(saved(me, false), 1);
        menu(screen, "上传");
        NewMoveActivity upload = follow(screen, NewMoveActivity.class);
        // action 3 marks the save screen as uploading an existing local record.
        assertEquals(3, upload.getIntent().getIntExtra("action", 0));
        upload.findViewById(R.id.top_right).performClick();
        idleUntil("the record uploaded", () -> upload.isFinishing());

        List<FetalTypeModel> rows = localRecords(me);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isUploaded());
        Map<String, Object> onServer = server.records.fetalById(rows.get(0).getContentid());
        assertEquals(me, onServer.get("user_id"));
        // The uploaded copy carries the local record's timestamps unchanged.
        assertEquals("_1700000000000_1700001200000", onServer.get("fetalrecord"));
    }

    @Test
    public void deletingRemovesTheRecordFromThePhoneAndTheServer() {
        login("13900139608", "胎动八");
        int me = userid("13900139608");
        FetalTypeModel uploaded = saved(me, true);
        FetalTypeModel local = saved(me, false);

        // uploaded: the server's copy goes too
        MoveResultActivity screen = result(uploaded, 1);
        menu(screen, "删除");
        // Deleting asks for confirmation first; confirm() answers it.
        confirm();
        idleUntil("the record deleted", () -> screen.isFinishing());
        assertEquals("删除记录成功", ShadowToast.getTextOfLatestToast());
        // For an uploaded record, its server copy, found by content id, is gone too.
        assertNull(server.records.fetalById(uploaded.getContentid()));

        // never uploaded: gone once its row is (mend)
        MoveListActivity.isRecordChanged = false;
        MoveResultActivity second = result(local, 1);
        menu(second, "删除");
        confirm();
        idleUntil("the record deleted", () -> second.isFinishing());
        assertEquals("删除记录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(MoveListActivity.isRecordChanged);
        // Both local rows are gone after the two deletions.
        assertEquals(0, localRecords(me).size());
    }

    @Test
    public void aForumRecordsShareItemSharesAndDeletesNothing() {
        login("13900139609", "胎动九");
        int me = userid("13900139609");
        FetalTypeModel mine = saved(me, false);
        // a record attached to a thread, whose id happens to be that of a local row
        FetalTypeModel forum = counted(me + 1000);
        // Sharing the same id as a local row checks that a forum record's menu does not act on
        // that row.
        forum.setId(mine.getId());
                MoveResultActivity screen = result(forum, 2);
        menu(screen, "分享");
        NewMoveActivity share = follow(screen, NewMoveActivity.class);
        // fromType 2 leads to share action 2, and no delete confirmation is shown.
        assertEquals(2, share.getIntent().getIntExtra("action", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The local row with the same id is untouched.
        assertEquals(1, localRecords(me).size());
    }

    @Test
    public void listMergesLocalAndServerRecordsWithoutDuplicates() {
        login("13900139610", "胎动十");
        int me = userid("13900139610");
        saved(me, true);
        saved(me, false);
        // Added straight to the server, so the list has to fetch it and store it on the phone.
        NewMoveRequest.AddFetalMoveRecord(counted(me)); // from another phone
        MoveListActivity list = launch(MoveListActivity.class, null);
        ListView rows = (ListView) list.findViewById(R.id.recordList);
        // The uploaded row, the local-only row and the fetched server row make three; the uploaded
        // one must not be stored twice.
        idleUntil("the server's records", () -> localRecords(me).size() == 3);
        idleUntil("the list", () -> shown(rows) == 3);

        // The call count before refreshing lets the test wait until the refresh has really reached
        // the server.
        int asked = server.calls.size();
        list.onRefresh();
        idleUntil("a second refresh", () -> server.calls.size() > asked);
        // Running the main-thread work left after the response makes sure any merge is applied
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, localRecords(me).size());
        assertEquals(3, shown(rows));
    }

    @Test
    public void listLeftDuringItsFirstLoadShowsEachRecordOnceOnReturn() {
        login("13900139612", "胎动十二");
        int me = userid("13900139612");
        saved(me, false);
        NewMoveRequest.AddFetalMoveRecord(counted(me)); // from another phone
        ActivityController<MoveListActivity> list = firstLoadCancelled(MoveListActivity.class);
        ListView rows = (ListView) list.get().findViewById(R.id.recordList);
        idleUntil("the server's record", () -> shown(rows) == 2);

        // Coming back must reload the list without repeating the rows already shown.
        list.pause().stop().restart().resume(); // opens a record and comes back
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog shown on return is kept, so the wait ends when that load has finished.
        idleUntil("the list loaded again", () -> !loading.isShowing());
        assertEquals(2, shown(rows));
        list.pause().stop().destroy();
    }

    @Test
    public void serverListAsksAgainForAPageThatFailedToLoad() {
        login("13900139613", "胎动十三");
        int me = userid("13900139613");
        for (int i = 0; i < 15; i++) {
            NewMoveRequest.AddFetalMoveRecord(counted(me));
        }
        NetMoveListActivity list = launch(NetMoveListActivity.class, null);
        ListView rows = (ListView) list.findViewById(R.id.recordList);
        // Fifteen server records give a first page of ten.
        idleUntil("the first page", () -> shown(rows) == 10);

        Map<String, Object> user = server.users.byId(me);
        // With userid 0, the server no longer finds the user and fails the request with the toast
        // awaited below.
        user.put("userid", 0); // the server fails the next page
        list.onLoadMore();
        idleUntil("the error", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        user.put("userid", me);
        list.onLoadMore();
        // After the user is restored, the same page is asked for again, bringing the total to 15;
        // a skipped page would leave 10 or more than 15.
        idleUntil("the second page", () -> shown(rows) == 15);
    }

}
