/*
 * Exercises the heart-rate screens: live detection from a simulated Doppler on the audio input,
 * saving the recording as an MP3 record and uploading it, and the record list, detail, pick mode,
 * upload, share and delete flows. Records are seeded either on the phone's database through saved
 * or on the server through NewDetectRequest, and the list is expected to merge both under the
 * app's sample record. A fresh user per test keeps each test's records apart. Audio input is faked
 * through ShadowAudioRecord sources and playback through ShadowMediaPlayer listeners, and
 * background work is awaited with idleUntil or by watching for the encoder thread.
 */
package com.belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.config.PreferenceConfig;
import com.belvirix.activity.detect.DetectTipsActivity;
import com.belvirix.activity.detect.HrDetectActivity;
import com.belvirix.activity.record.DetectDetailActivity;
import com.belvirix.activity.record.DetectListActivity;
import com.belvirix.activity.record.MixMusicActivity;
import com.belvirix.activity.record.NetDetectListActivity;
import com.belvirix.activity.record.NewDetectActivity;
import com.belvirix.api.request.NewDetectRequest;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.module.detect.AudioRecordConfig;
import com.belvirix.testing.AppTest;
import com.belvirix.util.RecordSamplesUtil;
import com.belvirix.view.xlistview.XListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

public class HeartRateTest extends AppTest {

    /**
     * Counts users made so far in the class, shared by every test.
     */
    private static int users;

    private int userid;

    /** A user of her own each test: the server keeps its records for the whole class. */
    @Before
    public void loggedIn() {
        // The counter makes each number distinct: the first test logs in 13700137100, the next
        // 13700137101.
        login("13700137" + (100 + users++), "小心");
        userid = userid();
    }

    /** The Doppler in the headset jack: a 10 ms, 300 Hz beat at the given rate, read about as fast as it plays. */
    private static void doppler(boolean plugged, int bpm) {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(plugged);
        // Samples between beats at 8000 Hz: 150 bpm gives 480000 / 150 = 3200 samples, a beat
        // every 0.4 s.
        int period = 8000 * 60 / bpm;
        // Position in the endless signal, kept in an array so the anonymous source can advance it
        // across reads.
        long[] played = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeping 10 ms per read keeps the recorder from racing far ahead of real
                    // time; an interrupt ends the read with zero samples.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, played[0]++) {
                    long t = played[0] % period;
                    // Each beat is the first 80 samples of its period (10 ms at 8000 Hz) of a 300
                    // Hz sine at amplitude 20000; the rest is silence.
                    buffer[offset + i] = t < 80 ? (short) (20000 * Math.sin(2 * Math.PI * 300 * t / 8000)) : 0;
                }
                return size;
            }
        });
    }

    /** The MP3 encoder still at work: it ends once it has flushed and closed the file. */
    private static boolean encoding() {
        // Looks for a live thread named DataEncodeThread among all the JVM's threads.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("DataEncodeThread"));
    }

    @Test
    public void detectionShowsTheRateAndSavesTheRecordingAsAnMp3Record() throws Exception {
        doppler(true, 150);
        HrDetectActivity detect = launch(HrDetectActivity.class, null);
        // The rate shows before recording starts, from the signal alone.
        idleUntil("the heart rate", () -> text(detect, R.id.tv_hr).equals("150"));

        detect.findViewById(R.id.detect_start_stop).performClick();
        // Recording runs until the timer reads two seconds, so the saved duration is 2.0.
        idleUntil("two seconds of recording", () -> text(detect, R.id.tv_min).equals("时长:00:02"));
        detect.findViewById(R.id.detect_start_stop).performClick();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要保存本条记录吗", shadowOf(save).getMessage().toString());
        // The MP3 must be fully written before saving, or the bytes compared with the upload could
        // differ.
        idleUntil("the MP3 closed", () -> !encoding());
        String average = text(detect, R.id.tv1);
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dialog's posted work, which starts the publish screen.
        shadowOf(Looper.getMainLooper()).idle();

        NewDetectActivity publish = follow(detect, NewDetectActivity.class);
        FetalTypeModel model = (FetalTypeModel) publish.getIntent().getSerializableExtra("model");
        File mp3 = new File(model.getFileLocalPath());
        try (FileInputStream in = new FileInputStream(mp3)) {
            Header frame = new Bitstream(in).readFrame();
            // The file's first MP3 frame shows it was encoded at the recorder's 8000 Hz rate.
            assertEquals(8000, frame.frequency());
        }
        publish.findViewById(R.id.top_right).performClick();
        idleUntil("the upload", () -> ShadowToast.showedToast("添加记录成功!"));

        Map<String, Object> sent = server.records.fetal.get(server.records.fetal.size() - 1);
        assertEquals(userid, sent.get("user_id"));
        assertEquals("平均心率:" + sent.get("averageHr"), average);
        assertEquals(150, sent.get("averageHr"));
        String txt = (String) sent.get("txt");
        // txt is a run of "_a/b/0" groups; one of them must carry the detected 150.
        assertTrue(txt, txt.matches("(_\\d+/\\d+/0)+") && txt.contains("/150/0"));
        assertEquals(2.0, (Double) sent.get("duration"), 0);
        assertTrue(Arrays.equals(Files.readAllBytes(mp3.toPath()), server.file((String) sent.get("fileurl"))));
        // Exactly one category 1 record of this user is kept on the phone, marked uploaded with
        // the server's content id.
        List<FetalTypeModel> saved = db().findAllByWhere(FetalTypeModel.class,
                "user_id = " + userid + " and categoryid = 1", null);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isUploaded());
        assertEquals(sent.get("contentid"), saved.get(0).getContentid());
        assertEquals(sent.get("averageHr"), saved.get(0).getAverageHr());
    }

    @Test
    public void eachBlockReadReachesTheDetectorWhole() throws Exception {
        // read n gives every sample the detection amplitude 41 + n % 80: half of them at once, the rest 10 ms later
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int reads;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    if (i == size / 2) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            return 0;
                        }
                    }
                    // Every sample of read n carries the same value, and reads advances only after
                    // the whole block is filled.
                    buffer[offset + i] = (short) (256 * (40 + reads % 80));
                }
                reads++;
                return size;
            }
        });
        // Blocks arrive from the detection thread, hence the synchronized list.
        List<int[]> blocks = Collections.synchronizedList(new ArrayList<>());
        detect("60 blocks", blocks::add, () -> blocks.size() >= 60);
        Set<Integer> seen = new HashSet<>();
        // Each block must hold a single value, so no block mixed two reads, and a new value each
        // time, so no read was split or repeated; read numbers 0 to 59 give 60 distinct values
        // since n % 80 does not wrap before 80.
        for (int[] block : blocks.subList(0, 60)) {
            assertEquals(1, Arrays.stream(block).distinct().count());
            assertTrue(seen.add(block[0]));
        }
    }

    @Test
    public void withoutTheDopplerTheScreenAsksForItStartsWhenItIsPluggedAndOffersToSaveWhenUnplugged() {
        // The Doppler is wired but the headset is reported unplugged.
        doppler(false, 120);
        HrDetectActivity detect = launch(HrDetectActivity.class, null);
        detect.findViewById(R.id.detect_start_stop).performClick();
        assertEquals("请连接胎心仪!", ShadowToast.getTextOfLatestToast());

        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // The plug broadcast with state 1 is what makes the screen start reading.
        app().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        idleUntil("the heart rate", () -> text(detect, R.id.tv_hr).equals("120"));
        detect.findViewById(R.id.detect_start_stop).performClick();
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(false);
        // Unplugging mid-recording stops it and asks whether to save.
        app().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要保存本条记录吗", shadowOf(save).getMessage().toString());
        // Waits out the encoder so it does not outlive the test.
        idleUntil("the MP3 closed", () -> !encoding());

        detect.findViewById(R.id.top_right).performClick();
        DetectTipsActivity tips = follow(detect, DetectTipsActivity.class);
        assertEquals("胎心贴士", text(tips, R.id.top_title));
    }

    @Test
    public void withoutItsRecorderTheScreenStillTakesTheUnplugAndBeingLeft() throws Exception {
        doppler(true, 120);
        // a file where the recordings' folder goes: the recorder cannot open its MP3
        File audio = new File(app().getFilesDir(), "Babyfun/audio");
        audio.getParentFile().mkdirs();
        assertTrue(audio.createNewFile());
        // setup drives create, start and resume.
        ActivityController<HrDetectActivity> detect = Robolectric.buildActivity(HrDetectActivity.class).setup();
        // neither the unplugging nor the leaving throws
        app().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Passes as long as the unplug and the teardown complete without an exception.
        detect.pause().stop().destroy();
    }

    /** The sample MP3 the app ships, as a record's sound. */
    private static byte[] sound() throws Exception {
        try (InputStream in = app().getAssets().open(RecordSamplesUtil.assetFile)) {
            return in.readAllBytes();
        }
    }

    /** A record of this user kept on the phone, as the detection screen and NewDetectActivity leave it. */
    private FetalTypeModel saved(int hr, String createon, boolean uploaded) throws Exception {
        // Fields match what the later checks expect: duration 65 shows as 01:05, 25 weeks in the
        // mixer title, and three chart points hr, hr+10 and hr+20 (130 gives 130, 140, 150).
        FetalTypeModel record = new FetalTypeModel();
        record.setUser_id(userid);
        record.setCategoryid(1);
        record.setAverageHr(hr);
        record.setDuration(65);
        record.setGestationalweeks(25);
        record.setCreateon(createon);
        record.setTxt("_1/" + hr + "/0_2/" + (hr + 10) + "/1_3/" + (hr + 20) + "/0");
        // The sound file is named after user and rate, so each saved record gets its own file.
        File mp3 = new File(app().getFilesDir(), "Babyfun/audio/" + userid + "_" + hr + ".mp3");
        mp3.getParentFile().mkdirs();
        Files.write(mp3.toPath(), sound());
        record.setFileLocalPath(mp3.getPath());
        // An uploaded record is first sent with the sound bytes, then takes the server's content
        // id, share URL and file URL, and the bytes are dropped before it is kept.
        if (uploaded) {
            record.setFileByteList(Arrays.asList(sound()));
            FetalTypeModel obj = NewDetectRequest.AddHrRecord(record).getObj();
            record.setContentid(obj.getContentid());
            record.setShareUrl(obj.getShareUrl());
            record.setFileurl(obj.getFileurl());
            record.setFileByteList(null);
        }
        record.setUploaded(uploaded);
        FinalDb db = db();
        db.save(record);
        // The database assigns the id, so the row is found again by its rate; each call in the
        // class uses a different rate for this to find the right row.
        List<FetalTypeModel> rows = db.findAllByWhere(FetalTypeModel.class, "averageHr = " + hr, null);
        record.setId(rows.get(0).getId());
        return record;
    }

    /** The detail screen as the record list opens it. */
    private static DetectDetailActivity detail(FetalTypeModel record) {
        // From type 1 is how the list opens a detail screen.
        record.setFromType(1);
        return launch(DetectDetailActivity.class, new Intent().putExtra("recordmodel", record));
    }

    /**
     * Opens the top-right popup, checks the label at that position and taps it; positions differ
     * between the sample's menu and a user record's.
     */
    private static void menu(DetectDetailActivity detail, String item, int position) {
        detail.findViewById(R.id.top_right).performClick();
        ViewGroup items = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(item, ((TextView) items.getChildAt(position)).getText().toString());
        items.getChildAt(position).performClick();
    }

    /** Each player the app makes, playing anything as an 8-second sound. */
    private static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Must be called before the player is created, or the listener misses it; every source is
        // then reported as 8000 ms long.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        return players;
    }

    private static boolean playing(List<ShadowMediaPlayer> players) {
        // Only the first player made counts.
        return players.size() > 0 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** Each row the list shows: "createon hr", and the marker of a record not uploaded. */
    private static List<String> rows(Activity screen) {
        XListView list = (XListView) screen.findViewById(R.id.recordList);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Rows between the headers and the footer, each built fresh from the adapter.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            View notUploaded = row.findViewById(R.id.tvNotUpload);
            rows.add(((TextView) row.findViewById(R.id.datetime)).getText() + " "
                    + ((TextView) row.findViewById(R.id.hr)).getText()
                    + (notUploaded != null && notUploaded.getVisibility() == View.VISIBLE ? " 未上传" : ""));
        }
        return rows;
    }

    private static void tapRow(Activity screen, int row) {
        XListView list = (XListView) screen.findViewById(R.id.recordList);
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
    }

    @Test
    public void recordListMergesThePhonesAndTheServersRecordsNewestFirstUnderTheSample() throws Exception {
        // Two phone records, the newer one never uploaded, and one made only on the server with
        // its own creation time.
        saved(141, "2026-01-02 10:00:00", false);
        saved(142, "2026-01-01 10:00:00", true);
        FetalTypeModel elsewhere = new FetalTypeModel();
        elsewhere.setUser_id(userid);
        elsewhere.setAverageHr(143);
        NewDetectRequest.AddHrRecord(elsewhere);
        String created = (String) server.records.fetal.get(server.records.fetal.size() - 1).get("createon");

        DetectListActivity list = launch(DetectListActivity.class, null);
        idleUntil("the server's records", () -> rows(list).size() == 4);
        // The sample comes first, then the records newest first; the uploaded 142 is on both phone
        // and server yet shows once.
        assertEquals(Arrays.asList("2015-06-08 11:38:30 平均心率:135", created + " 平均心率:143",
                "2026-01-02 10:00:00 平均心率:141 未上传", "2026-01-01 10:00:00 平均心率:142"), rows(list));

        // Players are watched before the sample row is tapped, so its player is caught.
        List<ShadowMediaPlayer> players = players();
        tapRow(list, 0);
        DetectDetailActivity sample = follow(list, DetectDetailActivity.class);
        sample.findViewById(R.id.detect_start_stop).performClick();
        idleUntil("the sample playing", () -> playing(players));
        assertEquals(DataSource.toDataSource(RecordSamplesUtil.fileLocalPath), players.get(0).getDataSource());
        // Decodes the sample's file to check its sound length against the sample record's
        // duration, within half a second.
        int[] rate = new int[1]; // the sample plays as long as its record says
        double seconds = MusicTest.decode(new File(RecordSamplesUtil.fileLocalPath), rate).length / (double) rate[0];
        assertEquals(RecordSamplesUtil.getSampleDetectRecord(app()).getDuration(), seconds, 0.5);
        // The sample's menu has delete at position 1, and deleting it is refused.
        menu(sample, "删除", 1);
        assertEquals("演示记录不能删除", ShadowToast.getTextOfLatestToast());
        menu(sample, "小贴士", 0);
        DetectTipsActivity tips = follow(sample, DetectTipsActivity.class);
        ViewPager pages = (ViewPager) tips.findViewById(R.id.viewpager);
        // The start button pages through the tips and wraps from the last page back to the first.
        for (int page : new int[] {1, 2, 3, 0}) {
            tips.findViewById(R.id.startBtn).performClick();
            assertEquals(page, pages.getCurrentItem());
        }

        // With the preference set, the list drops the sample and shows the three user records.
        PreferenceConfig.getPreferenceConfig(app()).setBoolean(RecordSamplesUtil.USER_DELETE_DETECT_SAMPLE, true);
        DetectListActivity again = launch(DetectListActivity.class, null);
        idleUntil("the list without the sample", () -> rows(again).size() == 3);
    }

    /** The stand-in server's page of the user's heart records. */
    private static Object hrRecordPage(StubServer.Call call) {
        // Serves the user's heart records a page at a time, as the request's page index and size
        // ask.
        return server.records.page(server.records.fetal, "user_id", call.integer("userId"), 1,
                call.integer("pageIndex"), call.integer("pagesize"));
    }

    @Test
    public void recordListCancelledWhileLoadingShowsEachRecordOnceOnReturn() throws Exception {
        saved(146, "2026-06-01 10:00:00", false);
        FetalTypeModel elsewhere = new FetalTypeModel();
        elsewhere.setUser_id(userid);
        NewDetectRequest.AddHrRecord(elsewhere);
        ActivityController<DetectListActivity> screen = firstLoadCancelled(DetectListActivity.class);
        // Sample, phone record and server record make three rows.
        idleUntil("the server's record", () -> rows(screen.get()).size() == 3);
        // A pause and resume reloads the list without doubling any row.
        screen.pause().stop().start().resume();
        assertEquals(3, rows(screen.get()).size());
        screen.pause().stop().destroy();
    }

    @Test
    public void pickListAsksAgainForAPageThatFailedToLoad() {
        // 25 server records with rates 101 to 125.
        for (int hr = 101; hr <= 125; hr++) {
            FetalTypeModel record = new FetalTypeModel();
            record.setUser_id(userid);
            record.setAverageHr(hr);
            NewDetectRequest.AddHrRecord(record);
        }
        NetDetectListActivity pick = launch(NetDetectListActivity.class, null);
        idleUntil("the first page", () -> rows(pick).size() == 10);
        // The next page request fails with a server error.
        server.register("fetalheartApi.GetUserHrRecordList", call -> {
            throw new StubServer.ApiException("服务器忙");
        });
        pick.onLoadMore();
        idleUntil("the failure", () -> ShadowToast.showedToast("服务器忙"));
        // Restores normal paging before asking again.
        server.register("fetalheartApi.GetUserHrRecordList", HeartRateTest::hrRecordPage);
        pick.onLoadMore();
        idleUntil("the second page", () -> rows(pick).size() == 20);
        // Newest first, page 1 is 125 down to 116, so row 10 is 115: the failed page 2 was
        // requested again, not skipped, which would have started at 105.
        assertTrue(rows(pick).get(10).endsWith(" 平均心率:115"));
    }

    @Test
    public void pickModeHandsTheChosenRecordToTheMixer() throws Exception {
        saved(144, "2026-02-01 10:00:00", false);
        MixMusicActivity mix = launch(MixMusicActivity.class, null);
        mix.findViewById(R.id.rl_mix_rec_icon).performClick();
        DetectListActivity list = follow(mix, DetectListActivity.class);
        // The sample and the 144 record.
        idleUntil("the records", () -> rows(list).size() == 2);
        tapRow(list, 1);
        assertTrue(list.isFinishing());
        // Pick mode finishes with result code 101 and the chosen record in its result intent.
        assertEquals(101, shadowOf(list).getResultCode());
        shadowOf(mix).receiveResult(shadowOf(mix).getNextStartedActivityForResult().intent, 101,
                shadowOf(list).getResultIntent());
        // Title from the record's 25 weeks, time from its 65 s duration.
        assertEquals("25周_ 胎心音", text(mix, R.id.mix_rec_title));
        assertEquals("01:05", text(mix, R.id.mix_rec_time));
    }

    @Test
    public void detailPlaysTheRecordAndReplaysItsChart() throws Exception {
        FetalTypeModel record = saved(130, "2026-03-01 10:00:00", false);
        List<ShadowMediaPlayer> players = players();
        DetectDetailActivity detail = detail(record);
        assertEquals("平均心率:130", text(detail, R.id.tv1));
        detail.findViewById(R.id.detect_start_stop).performClick();
        // Playback replays the chart: rates 130, 140, 150 from the record's txt, then 0 once the 8
        // s sound ends.
        idleUntil("the first point", () -> text(detail, R.id.tv_hr).equals("130"));
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(record.getFileLocalPath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        idleUntil("the second point", () -> text(detail, R.id.tv_hr).equals("140"));
        assertEquals("时长:00:05", text(detail, R.id.tv_min));
        idleUntil("the third point", () -> text(detail, R.id.tv_hr).equals("150"));
        idleUntil("the end of the sound", () -> text(detail, R.id.tv_hr).equals("0"));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
    }

    @Test
    public void detailDownloadsASoundKnownOnlyByItsUrlThenPlaysIt() throws Exception {
        FetalTypeModel record = saved(131, "2026-03-02 10:00:00", true);
        // The local sound is removed so only the server URL is left.
        File gone = new File(record.getFileLocalPath());
        gone.delete();
        List<ShadowMediaPlayer> players = players();
        DetectDetailActivity detail = detail(record);
        detail.findViewById(R.id.detect_start_stop).performClick();
        idleUntil("the download played", () -> playing(players));
        // The download lands in the recordings folder under the same file name.
        File downloaded = new File(AudioRecordConfig.AUDIO_FILE_SAVE_DIR, gone.getName());
        assertEquals(DataSource.toDataSource(downloaded.getPath()), players.get(0).getDataSource());
        assertTrue(Arrays.equals(sound(), Files.readAllBytes(downloaded.toPath())));
    }

    @Test
    public void detailUploadsAPhoneOnlyRecordAndSharesAnUploadedOne() throws Exception {
        FetalTypeModel record = saved(132, "2026-03-03 10:00:00", false);
        // The upload must send this circle id.
        record.setCircleId(2);
        DetectDetailActivity detail = detail(record);
        // For a record not yet uploaded, position 1 of the menu is upload.
        menu(detail, "上传", 1);
        NewDetectActivity upload = follow(detail, NewDetectActivity.class);
        assertEquals("上传", text(upload, R.id.top_title));
        upload.findViewById(R.id.top_right).performClick();
        idleUntil("the upload", () -> ShadowToast.showedToast("上传成功!"));
        Map<String, Object> sent = server.records.fetal.get(server.records.fetal.size() - 1);
        assertEquals(132, sent.get("averageHr"));
        assertEquals("2", server.calls.get(server.calls.size() - 1).str("circleid"));
        assertTrue(Arrays.equals(sound(), server.file((String) sent.get("fileurl"))));
        List<FetalTypeModel> kept = db().findAllByWhere(FetalTypeModel.class,
                "averageHr = 132", null);
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).isUploaded());
        // The uploaded record keeps its original creation time on the phone.
        assertEquals("2026-03-03 10:00:00", kept.get(0).getCreateon());

        kept.get(0).setFromType(1);
        DetectDetailActivity shared = detail(kept.get(0));
        // For an uploaded record, position 1 of the menu is share.
        menu(shared, "分享", 1);
        Intent next = shadowOf(shared).getNextStartedActivity();
        // Creating the share screen alone is enough: it starts a chooser and finishes.
        NewDetectActivity share = Robolectric.buildActivity(NewDetectActivity.class, next).create().get();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the server's share URL.
        assertEquals(sent.get("shareUrl"), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void deletingRemovesTheRecordHereAndOnTheServerAndANeverUploadedOneNeedsNoServer() throws Exception {
        FetalTypeModel uploaded = saved(133, "2026-03-04 10:00:00", true);
        FetalTypeModel local = saved(134, "2026-03-05 10:00:00", false);
        FinalDb db = db();
        for (FetalTypeModel record : new FetalTypeModel[] {uploaded, local}) {
            // The static flag is reset so each round proves its own deletion set it.
            DetectListActivity.isRecordChanged = false;
            int calls = server.calls.size();
            DetectDetailActivity detail = detail(record);
            menu(detail, "删除", 2);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确定删除本条胎心记录吗?", shadowOf(confirm).getMessage().toString());
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            idleUntil("the deletion", detail::isFinishing);
            assertEquals("删除记录成功", ShadowToast.getTextOfLatestToast());
            assertTrue(DetectListActivity.isRecordChanged);
            assertTrue(db.findAllByWhere(FetalTypeModel.class, "id = " + record.getId(), null).isEmpty());
            assertFalse(new File(record.getFileLocalPath()).exists());
            // Only the uploaded record costs a server call; the phone-only one is deleted without
            // one.
            assertEquals(record.isUploaded() ? 1 : 0, server.calls.size() - calls);
        }
        // The last call is the uploaded record's deletion, since the local round made none.
        assertEquals("fetalheartApi.DeleteHrDetail", server.calls.get(server.calls.size() - 1).method);
        assertNull(server.records.fetalById(uploaded.getContentid()));
    }

    @Test
    public void offlineANewRecordIsKeptOnThePhoneAndAnUploadedOneIsNotDeleted() throws Exception {
        FetalTypeModel uploaded = saved(137, "2026-05-01 10:00:00", true);
        // From here no call may reach the server.
        online(false);
        int calls = server.calls.size();
        FetalTypeModel recorded = new FetalTypeModel();
        recorded.setUser_id(userid);
        recorded.setDuration(30);
        recorded.setAverageHr(138);
        recorded.setTxt("_1/138/0");
        // Reuses the uploaded record's sound file as the new recording's.
        recorded.setFileLocalPath(uploaded.getFileLocalPath());
        NewDetectActivity publish = launch(NewDetectActivity.class,
                new Intent().putExtra("model", recorded).putExtra("action", 1));
        publish.findViewById(R.id.top_right).performClick();
        idleUntil("the record kept", () -> ShadowToast.showedToast("已保存到本地!"));

        DetectListActivity list = launch(DetectListActivity.class, null);
        idleUntil("the records", () -> rows(list).size() == 3);
        // The new 138 record sits after the sample, marked not uploaded, ahead of the older 137.
        assertTrue(rows(list).get(1).endsWith(" 平均心率:138 未上传"));
        assertEquals("2026-05-01 10:00:00 平均心率:137", rows(list).get(2));

        DetectDetailActivity detail = detail(uploaded);
        menu(detail, "删除", 2);
        confirm();
        // Deleting an uploaded record offline is refused: the screen stays open and the row stays
        // in the database.
        assertEquals("删除失败，网络不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals(1, db().findAllByWhere(FetalTypeModel.class,
                "averageHr = 137", null).size());
        assertEquals(calls, server.calls.size());
    }
}
