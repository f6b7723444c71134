/*
 * Robolectric tests that drive the app's music-mixing screens from end to end and then check the
 * audio, the local database and the test server. Helpers build the inputs first: tone writes a PCM
 * WAV, mp3 encodes it through the app's converter, and savedHeartRecord, localMix, serverMix and
 * song place records or songs where the screens look for them. Tests then move between activities
 * with pick, follow and returnTo, and wait on background work with the inherited idleUntil. Mixed
 * output is judged by its length and by Goertzel levels at the two tone frequencies. The last
 * three tests call the audio library's mixer and the sample-music copier directly.
 */
package com.belvirix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.belvirix.activity.record.DetectListActivity;
import com.belvirix.activity.record.LocalMusicListActivity;
import com.belvirix.activity.record.MixMusicActivity;
import com.belvirix.activity.record.MusicDetailActivity;
import com.belvirix.activity.record.MusicListActivity;
import com.belvirix.activity.record.NewMusicActivity;
import com.belvirix.api.request.NewDetectRequest;
import com.belvirix.config.Properties;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.module.detect.AudioRecordConfig;
import com.belvirix.service.upload.FetalTypeTaskExecutor;
import com.belvirix.testing.AppTest;
import com.belvirix.util.MusicSampleUtil;
import com.belvirix.view.xlistview.XListView;
import com.lorrolio.util.FileConverter;
import com.sylenor.audio2d.AudioMixListener;
import com.sylenor.audio2d.AudioMixer;
import com.sylenor.audio2d.AudioUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MusicTest extends AppTest {

    /**
     * Sample rate shared by tone generation, the MP3 encoder setup, the expected decode rate and
     * the Goertzel coefficient; changing it moves all four together.
     */
    private static final int RATE = 8000;

    /** A tone of the frequency and length as 16-bit 8 kHz WAV of the channels, on the last one (the others silent). */
    private static File tone(File wav, double hz, double seconds, int channels) throws IOException {
        // n is the number of samples per channel, truncated; for example 2 s gives 16000 samples,
        // with 2-byte frames for mono and 4-byte frames for stereo.
        int n = (int) (seconds * RATE), frame = 2 * channels;
        // The buffer holds a 44-byte WAV header followed by the sample data, in the little-endian
        // order RIFF requires.
        ByteBuffer b = ByteBuffer.allocate(44 + frame * n).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: the RIFF size (total minus 8, so 36 plus the data size), fmt
        // size 16, format 1 (PCM), channels, rate, byte rate (frame * RATE), block align (frame),
        // 16 bits, then the data size; 1 s of stereo gives 32000 data bytes and a RIFF size of
        // 32036.
        b.put("RIFF".getBytes()).putInt(36 + frame * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(RATE).putInt(frame * RATE).putShort((short) frame)
                .putShort((short) 16).put("data".getBytes()).putInt(frame * n);
        for (int i = 0; i < n; i++) {
            // Each frame skips its first frame-2 bytes, which stay zero from allocate, and writes
            // the sample into the last 2 bytes, so only the last channel carries the tone; the
            // 12000 amplitude stays below the 16-bit limit.
            b.position(b.position() + frame - 2).putShort((short) (12000 * Math.sin(2 * Math.PI * hz * i / RATE)));
        }
        // Creates the target folder so that writes into app directories that don't exist yet
        // succeed.
        wav.getParentFile().mkdirs();
        Files.write(wav.toPath(), b.array());
        return wav;
    }

    /** The samples of a mono MP3 as JLayer decodes them; rate[0] gets its sample rate. */
    static short[] decode(File mp3, int[] rate) throws Exception {
        // Each decoded frame is appended by growing the array, so the result holds every decoded
        // sample, including any padding the encoder and decoder add.
        short[] pcm = new short[0];
        try (FileInputStream in = new FileInputStream(mp3)) {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            // closeFrame runs as the loop's update step, so each frame is released before the next
            // readFrame; the loop ends when readFrame returns null at the end of the stream.
            for (Header h; (h = bitstream.readFrame()) != null; bitstream.closeFrame()) {
                SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(h, bitstream);
                // Fails on any frame that is not mono, so a stereo mix is rejected here.
                assertEquals(1, frame.getChannelCount());
                // Overwritten on every frame, so the caller gets the rate of the last frame.
                rate[0] = frame.getSampleFrequency();
                int n = pcm.length;
                pcm = Arrays.copyOf(pcm, n + frame.getBufferLength());
                System.arraycopy(frame.getBuffer(), 0, pcm, n, frame.getBufferLength());
            }
        }
        return pcm;
    }

    /** The amplitude of the frequency in the samples (Goertzel). */
    private static double level(short[] s, double hz) {
        // Goertzel recurrence with k = 2cos(2π·hz/RATE); it assumes the samples are at RATE, which
        // callers assert before using it.
        double k = 2 * Math.cos(2 * Math.PI * hz / RATE), p1 = 0, p2 = 0;
        for (short x : s) {
            double p = x + k * p1 - p2;
            p2 = p1;
            p1 = p;
        }
        // Magnitude sqrt(p1² + p2² - k·p1·p2) scaled by 2/N approximates the sine's amplitude, so
        // a pure 12000-amplitude tone at hz gives about 12000; an empty array gives NaN.
        return 2 * Math.sqrt(p1 * p1 + p2 * p2 - k * p1 * p2) / s.length;
    }

    /** An MP3 of a tone, encoded with the app's LAME glue as the phone's records are. */
    private static File mp3(File mp3, double hz, int seconds) throws IOException {
        // The tone goes to a sibling .wav file, which is removed once encoded so only the MP3
        // remains.
        File wav = tone(new File(mp3.getPath() + ".wav"), hz, seconds, 1);
        FileConverter lame = new FileConverter();
        // The encoder is set up with RATE, the same rate as the tone.
        lame.initEncoder(1, RATE, 32, 3, 2);
        // encodeFile must return 0, so an encoding failure stops the test here rather than at a
        // later, less clear check.
        assertEquals(0, lame.encodeFile(wav.getPath(), mp3.getPath()));
        wav.delete();
        return mp3;
    }

    /** A heart record of the user, saved on the phone with its MP3 (a tone of the frequency). */
    private static void savedHeartRecord(double hz, int seconds) throws IOException {
        // Heart records use category 1; mixes use 3 or 4, as the tests below show.
        FetalTypeModel heart = record(1, null, seconds);
        // These weeks appear in the mixer's record title that the first test checks.
        heart.setGestationalweeks(24);
        // The tone frequency is part of the file name, so records with different tones get
        // distinct files.
        heart.setFileLocalPath(mp3(new File(AudioRecordConfig.AUDIO_FILE_SAVE_DIR, "heart" + hz + ".mp3"), hz, seconds)
                .getPath());
        // Saved in the app's database, where the mixer's record list finds it.
        FinalDb.create(app(), "babyfun.db", true).save(heart);
    }

    private static FetalTypeModel record(int categoryid, String musicname, int seconds) {
        FetalTypeModel model = new FetalTypeModel();
        model.setUser_id(userid());
        model.setCategoryid(categoryid);
        model.setMusicname(musicname);
        model.setTitle(musicname);
        model.setDuration(seconds);
        // The creation time string ends with the seconds value, so records of different lengths
        // differ in it; saved() orders its results by this field.
        model.setCreateon("2025-01-02 10:00:0" + seconds);
        return model;
    }

    /** A mix of the user kept on the phone only (not uploaded), with its MP3. */
    private static FetalTypeModel localMix(int categoryid, String musicname) throws IOException {
        // Every local mix is a 2 s, 700 Hz tone.
        FetalTypeModel mix = record(categoryid, musicname, 2);
        mix.setFileLocalPath(mp3(new File(AudioRecordConfig.AUDIO_MIXED_FILE_SAVE_DIR, musicname + ".mp3"), 700, 2)
                .getPath());
        FinalDb.create(app(), "babyfun.db", true).save(mix);
        return mix;
    }

    /** A mix of the user that the server holds, its file no longer on the phone. */
    private static FetalTypeModel serverMix(int categoryid, String musicname) throws IOException {
        FetalTypeModel mix = record(categoryid, musicname, 2);
        // The MP3 is built in the cache directory and its bytes are attached to the model; the
        // file is then deleted, so the local path points into the mix folder where no file exists.
        File file = mp3(new File(app().getCacheDir(), musicname + ".mp3"), 700, 2);
        mix.setFileLocalPath(AudioRecordConfig.AUDIO_MIXED_FILE_SAVE_DIR + file.getName());
        mix.setFileByteList(Collections.singletonList(Files.readAllBytes(file.toPath())));
        file.delete();
        // The add request is chosen by category, with 3 using the heart-rate music call and 4 the
        // other; the returned object is the server's copy, whose fileurl and path the tests use
        // later.
        return (categoryid == 3 ? NewDetectRequest.AddHrMusicRecord(mix) : NewDetectRequest.AddPacityMusic(mix)).getObj();
    }

    /** A song on the phone that the media library has indexed. */
    private static void song(String name, double hz, double seconds, int channels) throws IOException {
        // The song is written as a WAV under the external Music folder and handed to the media
        // scanner, so the song list can show it by name.
        File wav = tone(new File(Environment.getExternalStorageDirectory(), "Music/" + name + ".wav"), hz, seconds,
                channels);
        MediaScannerConnection.scanFile(app(), new String[] {wav.getPath()}, null, null);
    }

    /** Opens the screen the caller started for a result, lets the test pick in it, and hands the result back. */
    private static <T extends Activity> void pick(Activity caller, Class<T> type, Consumer<T> choose) {
        // Consumes the activity the caller started for a result; a null here means the tap opened
        // no screen for a result.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(request);
        T screen = follow(caller, type);
        choose.accept(screen);
        // The choice must finish the screen, otherwise there is no result to hand back.
        assertTrue(screen.isFinishing());
        // The result is delivered with the original request intent, so it reaches the caller as
        // the answer to that request.
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** The texts a view shows in the rows of a list ("" where it is hidden; header and footer rows left out). */
    private static List<String> rows(ListView list, int id) {
        // Walks only the adapter positions between headers and footers; getView with a null
        // convertView inflates a fresh row, so the texts reflect the adapter's current data.
        List<String> texts = new ArrayList<>();
        int headers = list.getHeaderViewsCount();
        for (int i = headers; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView v = (TextView) row.findViewById(id);
            // Any visibility other than VISIBLE yields "", which the offline test uses to tell
            // marked rows from unmarked ones.
            texts.add(v.getVisibility() == View.VISIBLE ? v.getText().toString() : "");
        }
        return texts;
    }

    private static void tapRow(ListView list, int id, String text) {
        // Uses the first row showing the text; the header count is added back because item-click
        // positions include header rows.
        int i = rows(list, id).indexOf(text);
        assertTrue(text + " not listed", i >= 0);
        list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
    }

    private static XListView loaded(Activity list, int count) {
        XListView rows = (XListView) list.findViewById(R.id.recordList);
        // Waits for the exact row count and for no showing dialog, so the rows aren't read while a
        // pending load can still replace them.
        idleUntil(count + " rows", () -> rows(rows, R.id.tvMusicName).size() == count
                && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return rows;
    }

    private static MusicListActivity musicList(boolean placify) {
        // True opens the soothing list (category 4) and false the heart-rate list (category 3), as
        // the merge test checks.
        return launch(MusicListActivity.class, new Intent().putExtra("isFromPlacify", placify));
    }

    /** Picks the heart record and the song in the mixer, sets the volumes and mixes. */
    private static void mix(MixMusicActivity mixer, String songTitle, int heartVolume, int musicVolume) {
        // Tapping the record icon opens DetectListActivity for a result, which pick then handles.
        mixer.findViewById(R.id.rl_mix_rec_icon).performClick();
        pick(mixer, DetectListActivity.class, list -> {
            XListView rows = (XListView) list.findViewById(R.id.recordList);
            // Waits for at least two records after the headers, since the saved record comes after
            // the sample.
            idleUntil("the heart records", () -> rows.getAdapter().getCount() >= rows.getHeaderViewsCount() + 2);
            rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0); // the saved one, after the sample
        });
        mixer.findViewById(R.id.rl_mix_lightmusic_icon).performClick();
        pick(mixer, LocalMusicListActivity.class,
                list -> tapRow((ListView) list.findViewById(R.id.lvMusic), R.id.tvMusicTitle, songTitle));
        ((SeekBar) mixer.findViewById(R.id.seekbar1)).setProgress(heartVolume);
        ((SeekBar) mixer.findViewById(R.id.seekbar2)).setProgress(musicVolume);
        // Starts mixing; the wait below ends only on the mixer's success toast, so a failed mix
        // times out there.
        mixer.findViewById(R.id.btnCompStartStop).performClick();
        idleUntil("the mix", () -> "合成成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user comes back to the screen from the one it opened. */
    private static void returnTo(Activity screen) {
        // Pausing and then resuming the same instance re-runs its resume logic, such as a reload
        // of a list marked changed, without starting a new activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    private static List<FetalTypeModel> saved(int categoryid) {
        // The user and category filter is built by concatenating the numeric user id, and the
        // results are ordered by creation time.
        return db().findAllByWhere(FetalTypeModel.class,
                "user_id = " + userid() + " and categoryid = " + categoryid, "createon");
    }

    @Test
    public void mixesAHeartRecordWithASongAndSavesItAsHeartRateMusic() throws Exception {
        login("13700137001", "妈妈一");
        savedHeartRecord(500, 10);
        song("lake", 1200, 2, 2); // stereo, the tone on its right channel
        MixMusicActivity mixer = launch(MixMusicActivity.class,
                new Intent().putExtra("title", "合成胎心音乐").putExtra("isFromPlacify", false));
        // Mixing before a heart record is chosen only shows a prompt toast.
        mixer.findViewById(R.id.btnCompStartStop).performClick();
        assertEquals("请选择胎心音", ShadowToast.getTextOfLatestToast());
        mix(mixer, "lake", 80, 60);
        assertEquals("24周_ 胎心音", text(mixer, R.id.mix_rec_title));
        assertEquals("lake", text(mixer, R.id.mix_lightmusic_title));
        // The total time follows the 10 s heart record, not the 2 s song.
        assertEquals("00:10", text(mixer, R.id.mix_timeTotal));

        mixer.findViewById(R.id.btnSave).performClick();
        NewMusicActivity save = follow(mixer, NewMusicActivity.class);
        // The save screen receives the mix through its "model" extra, which carries the mixed
        // file's path.
        File mixed = new File(((FetalTypeModel) save.getIntent().getSerializableExtra("model")).getFileLocalPath());
        int[] rate = new int[1];
        short[] pcm = decode(mixed, rate);
        // The mix must stay at the 8 kHz rate of its inputs.
        assertEquals(RATE, rate[0]);
        double seconds = pcm.length / (double) RATE;
        // 10 s is at least 80000 samples; up to 0.7 s more, 85600 samples in all, is allowed for
        // encoder and decoder delays.
        assertTrue("mix of " + seconds + " s", seconds > 10 && seconds < 10.7); // and the encoders' delays
        double heart = level(pcm, 500), music = level(pcm, 1200);
        // A music level above 1000 shows that the song's right-channel tone reached the mono mix,
        // and a heart level over twice that is the balance these two volumes must give.
        assertTrue("heart " + heart + ", music " + music, music > 1000 && heart > 2 * music);

        ((EditText) save.findViewById(R.id.edt_content)).setText("宝宝的心跳和湖水");
        save.findViewById(R.id.top_right).performClick();
        idleUntil("the upload", () -> "添加记录成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The user's category 3 records on the server.
        List<Map<String, Object>> onServer = server.records.page(server.records.fetal, "user_id", userid(), 3, 1, 10);
        assertEquals(1, onServer.size());
        assertEquals("lake", onServer.get(0).get("musicname"));
        assertEquals("宝宝的心跳和湖水", onServer.get(0).get("content"));
        // The uploaded file must match the local mix byte for byte.
        assertArrayEquals(Files.readAllBytes(mixed.toPath()),
                server.file((String) onServer.get(0).get("fileurl")));
        // The phone keeps exactly one record, marked uploaded and carrying the server's contentid,
        // so later syncs can match it instead of adding a copy.
        List<FetalTypeModel> kept = saved(3);
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).isUploaded());
        assertEquals(onServer.get(0).get("contentid"), kept.get(0).getContentid());
    }

    @Test
    public void soothingMusicListMixesWithASampleSongAndSavesSoothingMusic() throws Exception {
        login("13700137002", "妈妈二");
        savedHeartRecord(400, 3);
        // Sample music is copied at startup; the test waits until ocean.mp3 is indexed so the song
        // list can offer it.
        File ocean = new File(Properties.SampleMusicDir, "ocean.mp3");
        idleUntil("the sample music", () -> ShadowMediaScannerConnection.getSavedPaths().contains(ocean.getPath()));
        MusicListActivity list = musicList(true);
        // The soothing list starts empty because the user has no category 4 mixes yet.
        loaded(list, 0);
        list.findViewById(R.id.top_right).performClick();
        MixMusicActivity mixer = follow(list, MixMusicActivity.class);
        // The mixer title shows that it was opened in soothing mode, which follows the list's
        // isFromPlacify extra.
        assertEquals("合成安抚音乐", text(mixer, R.id.top_title));
        mix(mixer, "ocean", 50, 50);

        mixer.findViewById(R.id.btnSave).performClick();
        NewMusicActivity save = follow(mixer, NewMusicActivity.class);
        save.findViewById(R.id.top_right).performClick();
        idleUntil("the upload", () -> "添加记录成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The mix is stored only under category 4, none under 3.
        assertEquals(1, server.records.page(server.records.fetal, "user_id", userid(), 4, 1, 10).size());
        assertEquals(0, server.records.page(server.records.fetal, "user_id", userid(), 3, 1, 10).size());

        returnTo(list); // back on the list, which the new mix marked changed
        assertEquals(Collections.singletonList("ocean"), rows(loaded(list, 1), R.id.tvMusicName));
    }

    @Test
    public void musicListsMergeThePhonesAndTheServersMixesWithoutDuplicates() throws Exception {
        login("13700137003", "妈妈三");
        // Four mixes: one only on the phone, one on the phone and uploaded, and two held only by
        // the server, of which only one is category 3.
        localMix(3, "phone only");
        FetalTypeModel uploaded = localMix(3, "uploaded");
        assertTrue(new FetalTypeTaskExecutor(app(), uploaded).execute());
        serverMix(3, "other phone");
        serverMix(4, "soothing");

        // The second visit checks that syncing again neither duplicates the uploaded mix nor
        // re-adds the server-only one, on screen or in the database.
        for (int visit = 0; visit < 2; visit++) {
            XListView rows = loaded(musicList(false), 3);
            assertEquals(new HashSet<>(Arrays.asList("phone only", "uploaded", "other phone")),
                    new HashSet<>(rows(rows, R.id.tvMusicName)));
            assertEquals(3, saved(3).size());
        }
        assertEquals(Collections.singletonList("soothing"), rows(loaded(musicList(true), 1), R.id.tvMusicName));

        CompletableFuture<Void> reply = new CompletableFuture<>();
        // Occupies the serial executor until reply completes, so the list's load cannot finish
        // before the dialog is cancelled.
        AsyncTask.SERIAL_EXECUTOR.execute(reply::join); // the list's request waits behind it
        MusicListActivity list = musicList(false);
        // Cancelling while the load is held, then releasing it, checks that the list still settles
        // at three rows and that a resume reload keeps three.
        ShadowDialog.getLatestDialog().cancel(); // the user cancels the loading, then leaves and comes back
        reply.complete(null);
        loaded(list, 3);
        returnTo(list);
        loaded(list, 3);
    }

    @Test
    public void mixDetailDownloadsAMixKnownOnlyByItsUrlThenPlaysIt() throws Exception {
        login("13700137005", "妈妈五");
        FetalTypeModel onServer = serverMix(3, "from afar");
        // The downloaded file is expected in the record folder under the file name of the server
        // record's path.
        File target = new File(AudioRecordConfig.AUDIO_FILE_SAVE_DIR, new File(onServer.getFileLocalPath()).getName());
        // Registers a 2000 ms duration for that path, so the shadow player can prepare it once the
        // download exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(target.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player shadow as it is created; the last one is taken to be the detail
        // screen's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MusicListActivity list = musicList(false);
        tapRow(loaded(list, 1), R.id.tvMusicName, "from afar");
        MusicDetailActivity detail = follow(list, MusicDetailActivity.class);
        assertEquals("from afar", text(detail, R.id.tvMusicName));

        detail.findViewById(R.id.ivPlayStop).performClick();
        // Playback can only start after the download, so the byte and data-source checks below
        // follow this wait.
        idleUntil("the playback", () -> players.get(players.size() - 1).isReallyPlaying());
        assertArrayEquals(server.file(onServer.getFileurl()), Files.readAllBytes(target.toPath()));
        assertEquals(DataSource.toDataSource(target.getPath()), players.get(players.size() - 1).getDataSource());
    }

    @Test
    public void mixDetailPlaysAMixStoredAsLastingNoTime() throws Exception {
        login("13700137009", "妈妈九");
        FetalTypeModel mix = localMix(3, "blink");
        // Changes only the model handed to the screen; the saved record keeps its 2 s.
        mix.setDuration(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mix.getFileLocalPath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        MusicDetailActivity detail = launch(MusicDetailActivity.class, new Intent().putExtra("recordModel", mix));
        detail.findViewById(R.id.ivPlayStop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With a stored duration of 0, the bar must read 100 after one second of playback.
        assertEquals(100, ((ProgressBar) detail.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void mixDetailUploadsALocalMixThenSharesIt() throws Exception {
        login("13700137006", "妈妈六");
        localMix(4, "quiet night");
        MusicListActivity list = musicList(true);
        tapRow(loaded(list, 1), R.id.tvMusicName, "quiet night");
        MusicDetailActivity detail = follow(list, MusicDetailActivity.class);
        menu(detail, "上传");
        NewMusicActivity upload = follow(detail, NewMusicActivity.class);
        assertEquals("上传", text(upload, R.id.top_title));
        upload.findViewById(R.id.top_right).performClick();
        idleUntil("the upload", () -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> onServer = server.records.page(server.records.fetal, "user_id", userid(), 4, 1, 10);
        assertEquals(1, onServer.size());
        // Category 4 uploads must go through the soothing-music add method.
        assertEquals("pacifymusicApi.AddPacityMusic", server.calls.get(server.calls.size() - 1).method);

        returnTo(list);
        tapRow(loaded(list, 1), R.id.tvMusicName, "quiet night");
        MusicDetailActivity again = follow(list, MusicDetailActivity.class);
        menu(again, "分享");
        NewMusicActivity share = follow(again, NewMusicActivity.class);
        ((EditText) share.findViewById(R.id.edt_content)).setText("听听");
        share.findViewById(R.id.top_right).performClick();
        // Sharing starts a chooser that wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the entered content, a space, then the server's shareUrl for the
        // record.
        assertEquals("听听 " + onServer.get(0).get("shareUrl"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mixDetailDeletesAMixOnThePhoneAndOnTheServerWithItsCategorysMethod() throws Exception {
        login("13700137007", "妈妈七");
        // Runs once per mix category, since each category has its own delete call on the server.
        for (int categoryid = 3; categoryid <= 4; categoryid++) {
            FetalTypeModel mix = localMix(categoryid, "to delete " + categoryid);
            assertTrue(new FetalTypeTaskExecutor(app(), mix).execute());
            MusicListActivity list = musicList(categoryid == 4);
            tapRow(loaded(list, 1), R.id.tvMusicName, "to delete " + categoryid);
            MusicDetailActivity detail = follow(list, MusicDetailActivity.class);
            menu(detail, "删除");
            confirm();
            idleUntil("the deletion", () -> detail.isFinishing());
            assertEquals("删除记录成功", ShadowToast.getTextOfLatestToast());
            assertNull(server.records.fetalById(mix.getContentid()));
            assertFalse(new File(mix.getFileLocalPath()).exists());
            // Resuming syncs with the server, which must no longer return the deleted mix to the
            // list or the database.
            returnTo(list); // the next sync doesn't bring it back
            loaded(list, 0);
            assertTrue(saved(categoryid).isEmpty());
        }
    }

    @Test
    public void withoutNetworkANewMixIsKeptOnThePhoneAndAnUploadedOneIsNotDeleted() throws Exception {
        login("13700137008", "妈妈八");
        FetalTypeModel uploaded = localMix(3, "online");
        assertTrue(new FetalTypeTaskExecutor(app(), uploaded).execute());
        // From here on the network is unavailable, for both the save and the delete below.
        online(false);

        FetalTypeModel mix = record(3, "offline", 2);
        mix.setFileLocalPath(mp3(new File(AudioRecordConfig.AUDIO_MIXED_FILE_SAVE_DIR, "offline.mp3"), 600, 2).getPath());
        mix.setFromType(0);
        NewMusicActivity save = launch(NewMusicActivity.class, new Intent().putExtra("model", mix).putExtra("action", 1));
        save.findViewById(R.id.top_right).performClick();
        // Without a network the save falls back to local storage and says so in a toast.
        idleUntil("the local save", () -> "已保存到本地!".equals(ShadowToast.getTextOfLatestToast()));

        MusicListActivity list = musicList(false);
        XListView rows = loaded(list, 2);
        List<String> names = rows(rows, R.id.tvMusicName), marks = rows(rows, R.id.tvNotUpload);
        // The uploaded mix has no not-uploaded mark, while the offline one shows it.
        assertEquals("", marks.get(names.indexOf("online")));
        assertNotEquals("", marks.get(names.indexOf("offline")));
        tapRow(rows, R.id.tvMusicName, "online");
        MusicDetailActivity detail = follow(list, MusicDetailActivity.class);
        menu(detail, "删除");
        confirm();
        // Deleting an uploaded mix offline is refused with a toast, and both the local and the
        // server copy remain.
        assertEquals("删除失败，网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(2, saved(3).size());
        assertNotNull(server.records.fetalById(uploaded.getContentid()));
    }

    /** The listener's reports, in order. */
    private static List<String> ends(AudioMixer mixer) {
        List<String> ends = new ArrayList<>();
        // The returned list is the one the listener appends to, so a test can poll it while mixing
        // runs in the background.
        mixer.setAudioMixListener(new AudioMixListener() {
            public void onError(Exception exception) {
                ends.add("error");
            }

            public void onComplete(File firstFile, File secondFile, File mixedFile) {
                ends.add("done");
            }

            public void onCancel() {
                ends.add("cancelled");
            }
        });
        return ends;
    }

    @Test
    public void theAudioLibraryWritesWaveFilesWithTheirHeaderAndEndsABackgroundMix() throws Exception {
        File dir = app().getCacheDir();
        File wav = new File(dir, "mixed.wav");
        // Inputs are 1 s and 2 s mono tones; the long-based cycle mode makes the output follow the
        // longer input.
        AudioMixer mixer = new AudioMixer(tone(new File(dir, "a.wav"), 500, 1, 1),
                tone(new File(dir, "b.wav"), 700, 2, 1), wav, AudioMixer.CYCLE_MODE_BASEON_LONG);
        List<String> ends = ends(mixer);
        mixer.startMixing();
        idleUntil("the mix", () -> !ends.isEmpty());
        assertEquals(Collections.singletonList("done"), ends);
        assertEquals(AudioMixer.MIX_STATE_STOPPED, mixer.getMixState());
        ByteBuffer mixed = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(mixed.array(), 0, 4));
        assertEquals(16, mixed.getShort(34));
        // 2 s × 8000 samples × 2 bytes gives 32000 data bytes.
        assertEquals(4 * RATE, mixed.getInt(40)); // the longer input's 2 s
        // The file must be exactly the 44-byte header plus the data.
        assertEquals(44 + 4 * RATE, mixed.capacity());

        File pcm = new File(dir, "raw.pcm");
        // 100 zero bytes of raw PCM, so only the header that copyAsWaveFile writes is examined.
        Files.write(pcm.toPath(), new byte[100]);
        AudioUtils.copyAsWaveFile(AudioUtils.getDefaultRecordSetting(), pcm.getPath(), wav.getPath());
        ByteBuffer copy = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The default record settings give a byte rate of 88200 at offset 28, with a block align
        // of 2 and 16 bits, which is 16-bit mono at 44100 Hz.
        assertEquals(2 * 44100, copy.getInt(28));
        assertEquals(2, copy.getShort(32));
        assertEquals(16, copy.getShort(34));
    }

    @Test
    public void stoppingABackgroundMixCancelsItAndDropsItsOutput() throws Exception {
        File dir = app().getCacheDir(), out = new File(dir, "long.pcm");
        File[] inputs = {new File(dir, "a.pcm"), new File(dir, "b.pcm")};
        for (File input : inputs) {
            try (RandomAccessFile file = new RandomAccessFile(input, "rw")) {
                // 64 MiB, or 67108864 bytes, at 16000 bytes per second of 8 kHz 16-bit mono lasts
                // about 4194 s, so the mix is still running when it is stopped.
                file.setLength(64 << 20); // over an hour at 8 kHz
            }
        }
        AudioMixer mixer = new AudioMixer(inputs[0], inputs[1], out);
        List<String> ends = ends(mixer);
        mixer.startMixing();
        // Waits until the output file exists, so stopping interrupts a mix that is under way.
        idleUntil("the mix to start", out::exists);
        mixer.stopMixing();
        idleUntil("the end", () -> !ends.isEmpty());
        assertEquals(Collections.singletonList("cancelled"), ends);
        // A cancelled mix must report only a cancel and remove its partial output.
        assertFalse(out.exists());
    }

    @Test
    public void startUpCopiesTheSampleMusicOnceAndIndexesIt() throws Exception {
        String[] samples = app().getAssets().list("sample_music");
        // The app ships exactly three sample files, and each must be copied byte for byte and
        // indexed.
        assertEquals(3, samples.length);
        for (String name : samples) {
            File copy = new File(Properties.SampleMusicDir, name);
            idleUntil(name + " indexed", () -> ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
            try (InputStream asset = app().getAssets().open("sample_music/" + name)) {
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
            }
            // A fixed modification time makes any later rewrite of the copy detectable.
            copy.setLastModified(1000000000000L);
        }
        LocalMusicListActivity local = launch(LocalMusicListActivity.class, null);
        // The song list shows the samples by title, in this order.
        assertEquals(Arrays.asList("lullaby", "music_box", "ocean"),
                rows((ListView) local.findViewById(R.id.lvMusic), R.id.tvMusicTitle));

        // Clears the recorded scan paths, so the waits below see only new indexing.
        ShadowMediaScannerConnection.reset();
        MusicSampleUtil.copyAllSampleMusic(app()); // the next start
        for (String name : samples) {
            File copy = new File(Properties.SampleMusicDir, name);
            idleUntil(name + " indexed again", () -> ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
            // The modification time is unchanged, so the second run indexed the copies again
            // without rewriting them.
            assertEquals(1000000000000L, copy.lastModified());
        }
    }
}
