/*
 * Drives the app's record screens end to end under Robolectric against a fake server: each test
 * logs a user in, writes milestone records (category 6) or diary and album records (categories 5
 * and 7) through the real editors or seeds them directly, then checks what the server received,
 * what the local database holds and what the lists and detail screens show. The helpers build a
 * record, send it through the app's own request or save it locally, and replay editor gestures
 * (picking photos, typing with a face, picking a tag, publishing) in the order the screens need.
 * Offline tests switch the network off, check the local-only copy, then switch it back on and let
 * the upload service send it. Tests clear the static change flags on the list activities before
 * acting, so the final assertion shows that the action set them.
 */
package com.belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.activity.record.DiaryListActivity;
import com.belvirix.activity.record.ImgTextRecordDetailActivity;
import com.belvirix.activity.record.ImgTextRecordShareActivity;
import com.belvirix.activity.record.MemorialListActivity;
import com.belvirix.activity.record.NewDiaryActivity;
import com.belvirix.activity.record.NewMemorialActivity;
import com.belvirix.api.request.DiaryRequest;
import com.belvirix.component.imagebrowser.ImagePagerActivity;
import com.belvirix.entity.NewDiaryEntity;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.testing.AppTest;
import com.belvirix.util.photopicker.ImageBoss;
import com.belvirix.util.photopicker.ImagePickerActivity;
import com.belvirix.view.emotion.Emotions;
import com.belvirix.view.memorial.FirstModel;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DiaryTest extends AppTest {

    /**
     * Location text that every record built here carries; the tests compare the editor's location
     * field, server rows and the detail screen against it.
     */
    private static final String PLACE = "北京市海淀区中关村大街27号";

    /**
     * Reads the logged-in user's local rows of one category through a where clause built as a
     * string. Tests use its size to show that a record was neither duplicated nor lost, e.g.
     * exactly one category 6 row after a publish.
     */
    private static List<DiaryTypeModel> saved(int categoryid) {
        return db().findAllByWhere(DiaryTypeModel.class, "userid = " + userid() + " and categoryid = " + categoryid, null);
    }

    /**
     * Takes the last row the fake server stored. Tests call it right after a publish or upload, so
     * it is the record just sent; it throws if the server holds no rows.
     */
    private static Map<String, Object> lastOnServer() {
        return server.records.diaries.get(server.records.diaries.size() - 1);
    }

    /**
     * Encodes a blank 400x300 bitmap as JPEG at quality 90. The 4:3 size is what showsPhoto later
     * checks to tell a loaded photo from a placeholder.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A 400x300 picture taken with the phone's camera, in its media store. */
    private static String picture(String name) throws Exception {
        // The file goes under the camera folder of external storage; mkdirs creates that folder on
        // first use and does nothing once it exists.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        }
        // Scanning registers the file with the media store so media queries can list it; the
        // returned path lets callers attach the file to a local record.
        MediaScannerConnection.scanFile(app(), new String[] {file.getPath()}, null, null);
        return file.getPath();
    }

    /** A record of the user's as the editors fill it in, with its compressed photo if any. */
    private static DiaryTypeModel record(int categoryid, String content, String createOn, String localPhoto) {
        // Category 6 is sent as a milestone by upload() and every other category as a diary. The
        // memorial type, its id and the smile drawable stand in for a tag pick, and the server's
        // fristtype field later echoes the type. Callers pass a null createOn for records that
        // exist only on the server.
        DiaryTypeModel model = new DiaryTypeModel();
        model.setUserid(userid());
        model.setCategoryid(categoryid);
        model.setContent(content);
        model.setTitle("title");
        model.setCircleid(1);
        model.setCreateOn(createOn);
        model.setLocation(PLACE);
        model.setMemorialType("笑");
        model.setMemorialTypeId(4);
        model.setLocalResourceId(R.drawable.smile);
        // Null means no local photo. A path gives the record a file that the re-upload tests then
        // send.
        model.setStrImgLocalPathList(localPhoto);
        return model;
    }

    /** Sends the record with its photos to the server by the app's own request, as the editors do. */
    private static DiaryTypeModel upload(DiaryTypeModel model, int photos) {
        // Builds one fresh JPEG payload per requested photo; with photos = 0 the list is empty and
        // the record is sent without images.
        List<byte[]> bytes = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            bytes.add(jpeg());
        }
        model.setFileByteList(bytes);
        // Category 6 takes the memorial request and every other category the diary request;
        // getObj() carries the new id, the share link and the photo URLs.
        NewDiaryEntity obj = (model.getCategoryid() == 6 ? DiaryRequest.AddMemorial(model)
                : DiaryRequest.AddDiary(model)).getObj();
        // Clearing the byte list keeps the photo bytes out of a later save() or intent extra, so
        // the stored model keeps only the URLs.
        model.setFileByteList(null);
        // Copying the server id, link and URLs and setting the uploaded flag makes the model match
        // one an editor had published. The list-merge, detail and delete tests depend on this.
        model.setRecordId(obj.getDiaryid());
        model.setShareUrl(obj.getShareUrl());
        model.setStrImgNetUrlLIst(obj.getFileurl());
        model.setUploaded(true);
        return model;
    }

    /**
     * Returns the same model so calls chain as save(upload(record(...))).
     */
    private static DiaryTypeModel save(DiaryTypeModel model) {
        db().save(model);
        return model;
    }

    /** Adds the album's first n pictures through the editor's add cell, the photo sheet and the album. */
    private static void addPhotos(Activity editor, int n) {
        // The add cell is the last item of the attachment grid, so clicking count - 1 opens the
        // photo sheet; with no photos yet that is position 0.
        GridView grid = (GridView) editor.findViewById(R.id.rl_attachment).findViewById(R.id.noScrollgridview);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // Taps the album choice in the popup, after which the editor starts the picker for a
        // result, read on the next line.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent albumIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Robolectric only records started activities, so the picker is launched here from the
        // editor's own intent.
        ImagePickerActivity album = launch(ImagePickerActivity.class, albumIntent);
        GridView pictures = (GridView) album.findViewById(R.id.gv_images);
        // Selects positions 0 to n - 1 in order; asking for more than the picker allows is how the
        // nine-photo test provokes its limit toast.
        for (int i = 0; i < n; i++) {
            pictures.performItemClick(null, i, i);
        }
        album.findViewById(R.id.tv_done).performClick();
        // Hands the picker's result code back to the editor as an activity result with a null data
        // intent.
        shadowOf(editor).receiveResult(albumIntent, shadowOf(album).getResultCode(), null);
        // Empties the editor's queue of started activities, so later reads of that queue see only
        // what comes after the photos.
        while (shadowOf(editor).getNextStartedActivity() != null) {
            // the album, handled above
        }
    }

    /** Types the text, then opens the emotion panel from the text box and taps the first face. */
    private static void write(Activity editor, String text) {
        EditText content = (EditText) editor.findViewById(R.id.edt_content);
        // A tap on the text box: a down event, then an up 50 ms later, both at (1,1). Idling 100
        // ms lets the touch callbacks run before the text is set.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        content.setText(text);
        // Moves the cursor to the end so the face lands after the text, giving the trailing
        // bracketed face name that the publish tests expect.
        content.setSelection(text.length());
        editor.findViewById(R.id.btnEmotion).performClick();
        // the keyboard goes down: the window is laid out again, and the panel shows
        editor.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Fails here if the panel did not open, rather than later when tapping a face cell that
        // does not exist.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.replay_emotion_layout).getVisibility());
        // The first page of the face pager is a grid, and item 0 is the face whose name the
        // publish tests expect appended.
        GridView faces = (GridView) ((ViewPager) editor.findViewById(R.id.face_pager)).getChildAt(0);
        faces.performItemClick(faces.getChildAt(0), 0, 0);
    }

    /** Taps the milestone tag after swiping the tag pager to its page. */
    private static void pickTag(NewMemorialActivity editor, int page, String tag) {
        // Each page is a grid of FirstModel tags. After switching page and idling, the loop scans
        // every attached page, because a ViewPager also keeps neighbouring pages as children.
        ViewPager tags = (ViewPager) editor.findViewById(R.id.myviewpager);
        tags.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < tags.getChildCount(); i++) {
            GridView grid = (GridView) tags.getChildAt(i);
            // Bounded by the child count, so only tags with a laid-out cell are searched, and
            // adapter item j is matched to child j.
            for (int j = 0; j < grid.getChildCount(); j++) {
                if (tag.equals(((FirstModel) grid.getAdapter().getItem(j)).getMemorialType())) {
                    grid.getChildAt(j).findViewById(R.id.item_gridview).performClick();
                    return;
                }
            }
        }
        // Reached when no attached page holds the tag, e.g. when the page number is wrong.
        throw new AssertionError("no tag " + tag);
    }

    private static void publish(Activity editor) {
        // The title bar's right button publishes. The editor finishes after an online upload or an
        // offline local save, so waiting on isFinishing covers both; a failed re-upload leaves it
        // open, and that test clicks the button itself.
        editor.findViewById(R.id.top_right).performClick();
        idleUntil("the editor to close", editor::isFinishing);
    }

    private static void assertPhotosOnServer(Map<String, Object> row, int count) {
        // Each server row lists its photo URLs under images. Every URL must resolve to a non-empty
        // stored file, so a row whose files were lost still fails.
        List<?> photos = (List<?>) row.get("images");
        assertEquals(count, photos.size());
        for (Object url : photos) {
            assertTrue(server.file((String) url).length > 0);
        }
    }

    /** The phone opens the main screen, which runs the upload service; waits for its report. */
    private static void uploadService(String report) {
        // Opening the main screen starts the service that sends records not yet uploaded. The wait
        // ends when the latest toast equals the expected report, e.g. one success and no failures.
        main();
        idleUntil(report, () -> report.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Publishes a milestone online and checks that the tag, the text with its face, both photos
     * and the location reach the server, and that the local copy is saved once as uploaded under
     * the server's id.
     */
    @Test
    public void milestoneWithATagTextAnEmotionAndTwoPhotosIsPublished() throws Exception {
        login("13600136001", "小雨");
        picture("m1");
        picture("m2");
        MemorialListActivity list = launch(MemorialListActivity.class, null);
        list.findViewById(R.id.top_right).performClick();
        NewMemorialActivity editor = follow(list, NewMemorialActivity.class);
        // Page 1 of the tag pager holds this tag.
        pickTag(editor, 1, "站");
        write(editor, "第一次站起来");
        addPhotos(editor, 2);
        assertEquals(PLACE, ((TextView) editor.findViewById(R.id.tvLocation)).getText().toString());
        // Cleared first, so the final assertion proves that this publish set the flag.
        MemorialListActivity.isRecordChanged = false;
        publish(editor);

        assertEquals("添加记录成功!", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = lastOnServer();
        assertEquals(6, row.get("categoryid"));
        assertEquals("站", row.get("fristtype"));
        assertEquals("第一次站起来[微笑]", row.get("content"));
        assertEquals(PLACE, row.get("location"));
        assertPhotosOnServer(row, 2);
        List<DiaryTypeModel> saved = saved(6);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isUploaded());
        assertEquals(row.get("diaryid"), saved.get(0).getRecordId());
        assertTrue(MemorialListActivity.isRecordChanged);
    }

    @Test
    public void milestoneWrittenOfflineIsSavedAndUploadedLaterByTheService() throws Exception {
        login("13600136002", "小雨");
        picture("o1");
        picture("o2");
        online(false);
        // Opened directly with the action extra set to 1, rather than through the list's
        // new-record button.
        NewMemorialActivity editor = launch(NewMemorialActivity.class, new Intent().putExtra("action", 1));
        pickTag(editor, 2, "生日");
        write(editor, "一岁生日");
        addPhotos(editor, 2);
        // Row count before publishing; the same count afterwards shows that nothing reached the
        // server while offline.
        int rows = server.records.diaries.size();
        publish(editor);
        assertEquals("已保存到本地!", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, server.records.diaries.size());
        DiaryTypeModel local = saved(6).get(0);
        assertFalse(local.isUploaded());
        assertEquals("生日", local.getMemorialType());

        // Back online, the service sends the saved record; the same local row must then turn
        // uploaded, with no second row added.
        online(true);
        uploadService("上传完成，成功1失败0");
        Map<String, Object> row = lastOnServer();
        assertEquals("一岁生日[微笑]", row.get("content"));
        assertEquals("生日", row.get("fristtype"));
        assertPhotosOnServer(row, 2);
        List<DiaryTypeModel> saved = saved(6);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isUploaded());
        assertEquals(row.get("diaryid"), saved.get(0).getRecordId());
    }

    /** Mend: the delete key after a typed "]" with no "[" before it deletes the bracket, not the editor. */
    @Test
    public void theEmotionDeleteKeyRemovesALoneClosingBracket() {
        login("13600136015", "小雨");
        NewMemorialActivity editor = launch(NewMemorialActivity.class, new Intent().putExtra("action", 1));
        // Writing empty text only opens the emotion panel and taps a face; after type() the box
        // holds the two typed characters, so selection 2 is the end.
        write(editor, "");
        type(editor, R.id.edt_content, "好]");
        ((EditText) editor.findViewById(R.id.edt_content)).setSelection(2);
        GridView faces = (GridView) ((ViewPager) editor.findViewById(R.id.face_pager)).getChildAt(0);
        // Position Emotions.NUM on the first face page is the delete key; with the cursor after
        // the lone ']' it must remove just that character.
        faces.performItemClick(null, Emotions.NUM, 0);
        assertEquals("好", text(editor, R.id.edt_content));
    }

    /**
     * isFromDiary chooses the list: true leads to category 5 records and false to category 7, as
     * the publish tests check. The list's right title button opens the editor.
     */
    private static NewDiaryActivity newDiary(boolean isFromDiary) {
        DiaryListActivity list = launch(DiaryListActivity.class, new Intent().putExtra("isFromDiary", isFromDiary));
        list.findViewById(R.id.top_right).performClick();
        return follow(list, NewDiaryActivity.class);
    }

    @Test
    public void momentIsPublishedInItsCategoryWithItsPhoto() throws Exception {
        login("13600136003", "小雨");
        picture("d1");
        NewDiaryActivity editor = newDiary(true);
        write(editor, "今天去产检");
        addPhotos(editor, 1);
        // Cleared so the final assertion shows the publish set it.
        DiaryListActivity.isRecordChanged = false;
        publish(editor);

        assertEquals("添加记录成功!", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = lastOnServer();
        assertEquals(5, row.get("categoryid"));
        assertEquals("今天去产检[微笑]", row.get("content"));
        assertEquals(PLACE, row.get("location"));
        assertPhotosOnServer(row, 1);
        assertEquals(row.get("diaryid"), saved(5).get(0).getRecordId());
        assertTrue(DiaryListActivity.isRecordChanged);
    }

    @Test
    public void albumEntryWrittenOfflineIsUploadedLaterInItsCategory() throws Exception {
        login("13600136004", "小雨");
        picture("a1");
        picture("a2");
        online(false);
        NewDiaryActivity editor = newDiary(false);
        write(editor, "全家福");
        addPhotos(editor, 2);
        publish(editor);
        assertEquals("已保存到本地!", ShadowToast.getTextOfLatestToast());
        assertFalse(saved(7).get(0).isUploaded());

        online(true);
        uploadService("上传完成，成功1失败0");
        Map<String, Object> row = lastOnServer();
        assertEquals(7, row.get("categoryid"));
        assertEquals("全家福[微笑]", row.get("content"));
        assertPhotosOnServer(row, 2);
        assertTrue(saved(7).get(0).isUploaded());
    }

    @Test
    public void theAlbumAddsAtMostNinePhotosAndTheGridThenHasNoAddCell() throws Exception {
        login("13600136014", "小雨");
        // Ten pictures asks for one more than the limit. The grid then holds nine photos and no
        // add cell, so its count is 9, not 10.
        for (int i = 0; i < 10; i++) {
            picture("n" + i);
        }
        NewDiaryActivity editor = launch(NewDiaryActivity.class,
                new Intent().putExtra("isFromDiary", true).putExtra("action", 1));
        addPhotos(editor, 10);
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) editor.findViewById(R.id.noScrollgridview);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(9, ImageBoss.selectedImgUrlList.size());
    }

    /** Whether the image view shows one of the 4:3 photos (not the square placeholder). */
    private static boolean showsPhoto(ImageView image) {
        // Only a BitmapDrawable counts; null or any other drawable is treated as no photo. width *
        // 3 == height * 4 holds for the 400x300 test photos (1200 == 1200) and fails for a square.
        Drawable drawable = image.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getWidth() * 3 == bitmap.getHeight() * 4;
    }

    /** The contents of the rows the adapter shows, each after it is drawn and checked. */
    private static List<String> rows(Adapter adapter, ViewGroup parent, Function<View, String> row) {
        // Passing a null convertView builds a fresh row each time. The callback may assert on the
        // row and returns the text to compare.
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            contents.add(row.apply(adapter.getView(i, null, parent)));
        }
        return contents;
    }

    /**
     * For each category the setup seeds a synced record with two photos, a newer local-only record
     * with one photo and a server-only record with one photo. Every list must show all three
     * exactly once, and opening it must save the server-only one locally, giving three rows.
     */
    @Test
    public void listsMergeLocalAndServerRecordsOnceEachWithTheirPhotos() throws Exception {
        login("13600136005", "小雨");
        String photo = picture("l1");
        for (int category : new int[] {5, 6, 7}) {
            save(upload(record(category, "已同步" + category, "2026-01-01 10:00:00", null), 2));
            save(record(category, "本地" + category, "2026-01-03 10:00:00", photo));
            // written on another phone: on the server only
            upload(record(category, "服务器" + category, null, null), 1);
        }

        MemorialListActivity memorials = launch(MemorialListActivity.class, null);
        GridView grid = ((PullToRefreshGridView) memorials.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // Waits until the merge shows three cards: fewer means a source was skipped, more means a
        // duplicate.
        idleUntil("the milestones", () -> grid.getAdapter().getCount() == 3);
        List<ImageView> images = new ArrayList<>();
        List<String> shown = rows(grid.getAdapter(), grid, card -> {
            ImageView image = (ImageView) card.findViewById(R.id.img);
            String content = ((TextView) card.findViewById(R.id.tvBrief)).getText().toString();
            // Local-only cards must show the not-uploaded mark and are left out of the photo wait;
            // the synced and server-only cards must hide it.
            if (!content.startsWith("本地")) {
                images.add(image);
            }
            assertEquals(content.startsWith("本地") ? View.VISIBLE : View.GONE,
                    card.findViewById(R.id.tvNotUpload).getVisibility());
            return content;
        });
        // Compared as sets because this grid's card order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("本地6", "服务器6", "已同步6")), new HashSet<>(shown));
        idleUntil("the milestones' photos", () -> images.stream().allMatch(DiaryTest::showsPhoto));
        assertEquals(3, saved(6).size());

        for (int category : new int[] {5, 7}) {
            DiaryListActivity diaries = launch(DiaryListActivity.class,
                    new Intent().putExtra("isFromDiary", category == 5));
            ListView list = (ListView) diaries.findViewById(R.id.recordList);
            // The list wraps its adapter to add header views, so the record rows are read from the
            // wrapped adapter.
            Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            idleUntil("the diaries", () -> adapter.getCount() == 3);
            List<Integer> photos = new ArrayList<>();
            shown = rows(adapter, list, row -> {
                photos.add(((GridView) row.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
                return ((TextView) row.findViewById(R.id.text)).getText().toString();
            });
            // Order is checked here: the server-only record with no date first, then the newer
            // local one, then the older synced one. Their photo counts are 1, 1 and 2.
            assertEquals(Arrays.asList("服务器" + category, "本地" + category, "已同步" + category), shown);
            assertEquals(Arrays.asList(1, 1, 2), photos);
            // Three rows where two were saved shows that the list stored the server-only record
            // locally.
            assertEquals(3, saved(category).size());
        }
    }

    /** Mend: a recycled milestone card without a photo shows none, not the last card's. */
    @Test
    public void aRecycledMilestoneCardDropsThePhotoItShowedBefore() {
        login("13600136016", "小雨");
        save(upload(record(6, "有照片", "2026-01-03 10:00:00", null), 1));
        save(record(6, "没照片", "2026-01-02 10:00:00", null));
        MemorialListActivity list = launch(MemorialListActivity.class, null);
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        idleUntil("the milestones", () -> grid.getAdapter().getCount() == 2);
        // Card 0 is the newer record, the one with a photo. Binding card 1 into the same view
        // reuses it, and its image must then be cleared.
        View card = grid.getAdapter().getView(0, null, grid);
        ImageView image = (ImageView) card.findViewById(R.id.img);
        idleUntil("the photo", () -> showsPhoto(image));
        grid.getAdapter().getView(1, card, grid);
        assertNull(image.getDrawable());
    }

    /** Mend: after a cancelled first load, coming back to a list does not add its records again. */
    @Test
    public void listsWhoseFirstLoadWasCancelledShowEachRecordOnceOnReturn() {
        login("13600136017", "小雨");
        for (int category : new int[] {5, 6}) {
            save(record(category, "本地" + category, "2026-01-03 10:00:00", null));
            upload(record(category, "服务器" + category, null, null), 1);
        }
        ActivityController<MemorialListActivity> memorials = firstLoadCancelled(MemorialListActivity.class);
        ActivityController<DiaryListActivity> diaries = firstLoadCancelled(DiaryListActivity.class);
        Adapter cards = ((PullToRefreshGridView) memorials.get().findViewById(R.id.pull_refresh_grid))
                .getRefreshableView().getAdapter();
        Adapter rows = ((HeaderViewListAdapter) ((ListView) diaries.get().findViewById(R.id.recordList))
                .getAdapter()).getWrappedAdapter();
        // Two of each: the local record plus the server-only one.
        idleUntil("the server's records", () -> cards.getCount() == 2 && rows.getCount() == 2);

        // the user opens a record and comes back
        memorials.pause().stop().restart().resume();
        diaries.pause().stop().restart().resume();
        // Idling lets any reload started by resume finish; two items still means the return added
        // no duplicates.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cards.getCount());
        assertEquals(2, rows.getCount());
        // Shuts down the lists this test drove by hand.
        memorials.pause().stop().destroy();
        diaries.pause().stop().destroy();
    }

    private static ImgTextRecordDetailActivity detail(DiaryTypeModel model) {
        // Opens the detail screen straight on the given model, with the fromType extra set to 1.
        return launch(ImgTextRecordDetailActivity.class, new Intent().putExtra("recordModel", model).putExtra("fromType", 1));
    }

    @Test
    public void detailShowsTheRecordAndItsPhotosOpenInTheImageBrowser() {
        login("13600136007", "小雨");
        save(upload(record(7, "第一张合影", "2026-03-01 10:00:00", null), 2));
        DiaryListActivity list = launch(DiaryListActivity.class, new Intent().putExtra("isFromDiary", false));
        ListView rows = (ListView) list.findViewById(R.id.recordList);
        Adapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        idleUntil("the album", () -> adapter.getCount() == 1);
        // Clicking the row's container opens the detail screen.
        adapter.getView(0, null, rows).findViewById(R.id.ll_item_record_muiltiple).performClick();
        ImgTextRecordDetailActivity detail = follow(list, ImgTextRecordDetailActivity.class);

        assertEquals("亲子相机", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("第一张合影", ((TextView) detail.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("2026-03-01 10:00:00", ((TextView) detail.findViewById(R.id.dateTime)).getText().toString());
        assertEquals(PLACE, ((TextView) detail.findViewById(R.id.tvLocation)).getText().toString());
        GridView photos = (GridView) detail.findViewById(R.id.noScrollgridview);
        assertEquals(2, photos.getAdapter().getCount());
        // Position 1 is the second photo, so the browser opens on it and its indicator reads 2/2.
        photos.performItemClick(null, 1, 1);
        ImagePagerActivity browser = follow(detail, ImagePagerActivity.class);
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.indicator)).getText().toString());
        ViewPager pager = (ViewPager) browser.findViewById(R.id.pager);
        // Both pages must be attached and each must show a 4:3 photo, not a placeholder.
        idleUntil("the photo", () -> pager.getChildCount() == 2
                && showsPhoto((ImageView) pager.getChildAt(1)) && showsPhoto((ImageView) pager.getChildAt(0)));
    }

    @Test
    public void anUploadedRecordIsSharedByItsLinkThroughTheShareSheet() {
        login("13600136008", "小雨");
        DiaryTypeModel model = save(upload(record(6, "第一颗牙", "2026-03-02 10:00:00", null), 1));
        ImgTextRecordDetailActivity detail = detail(model);
        menu(detail, "分享");
        ImgTextRecordShareActivity share = follow(detail, ImgTextRecordShareActivity.class);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("第一颗牙 " + lastOnServer().get("shareUrl"), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void aLocalAlbumEntryIsReuploadedFromTheDetailWithItsTextAndPhotos() throws Exception {
        // A local-only album record with a photo. The detail's upload item opens the editor filled
        // in, and publishing must send the text and photo and turn the same row into an uploaded
        // one.
        login("13600136009", "小雨");
        DiaryTypeModel model = save(record(7, "满月照", "2026-03-03 10:00:00", picture("r1")));
        ImgTextRecordDetailActivity detail = detail(model);
        menu(detail, "上传");
        NewDiaryActivity editor = follow(detail, NewDiaryActivity.class);
        assertEquals("满月照", ((EditText) editor.findViewById(R.id.edt_content)).getText().toString());
        publish(editor);

        Map<String, Object> row = lastOnServer();
        assertEquals(7, row.get("categoryid"));
        assertEquals("满月照", row.get("content"));
        assertPhotosOnServer(row, 1);
        List<DiaryTypeModel> saved = saved(7);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isUploaded());
        assertEquals(row.get("diaryid"), saved.get(0).getRecordId());
    }

    /** Mend: re-uploading a milestone starts from its text, and sends it. */
    @Test
    public void aReuploadedMilestoneKeepsItsText() throws Exception {
        login("13600136010", "小雨");
        DiaryTypeModel model = save(record(6, "第一次叫妈妈", "2026-03-04 10:00:00", picture("r2")));
        // Action 3 with the record opens the editor on that record, and the server's fristtype
        // must echo the type set in record().
        NewMemorialActivity editor = launch(NewMemorialActivity.class,
                new Intent().putExtra("action", 3).putExtra("recordModel", model));
        assertEquals("第一次叫妈妈", ((EditText) editor.findViewById(R.id.edt_content)).getText().toString());
        publish(editor);
        Map<String, Object> row = lastOnServer();
        assertEquals("第一次叫妈妈", row.get("content"));
        assertEquals("笑", row.get("fristtype"));
        assertPhotosOnServer(row, 1);
        assertTrue(saved(6).get(0).isUploaded());
    }

    /**
     * Picks delete from the detail menu, then accepts the confirmation.
     */
    private static void confirmDelete(ImgTextRecordDetailActivity detail) {
        menu(detail, "删除");
        confirm();
    }

    @Test
    public void anUploadedRecordIsDeletedHereAndOnTheServer() {
        login("13600136011", "小雨");
        DiaryTypeModel model = save(upload(record(5, "要删掉的", "2026-03-05 10:00:00", null), 1));
        // Cleared so the final assertion shows the delete set it.
        DiaryListActivity.isRecordChanged = false;
        ImgTextRecordDetailActivity detail = detail(model);
        confirmDelete(detail);
        idleUntil("the screen to close", detail::isFinishing);
        assertEquals("删除记录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records.diaries.stream().noneMatch(row -> row.get("diaryid").equals(model.getRecordId())));
        assertTrue(saved(5).isEmpty());
        assertTrue(DiaryListActivity.isRecordChanged);
    }

    /** Mend: a record that never reached the server is deleted online without a request, and counts as deleted. */
    @Test
    public void aNeverUploadedRecordDeletedOnlineCountsAsDeleted() {
        login("13600136012", "小雨");
        DiaryTypeModel model = save(record(6, "草稿", "2026-03-06 10:00:00", null));
        MemorialListActivity.isRecordChanged = false;
        // Calls logged from here on are searched for a delete request; none may be sent for a
        // record without a server id.
        int calls = server.calls.size();
        ImgTextRecordDetailActivity detail = detail(model);
        confirmDelete(detail);
        idleUntil("the screen to close", detail::isFinishing);
        assertEquals("删除记录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(saved(6).isEmpty());
        assertTrue(MemorialListActivity.isRecordChanged);
        assertTrue(server.calls.subList(calls, server.calls.size()).stream()
                .noneMatch(call -> "diaryApi.DeleteDiary".equals(call.method)));
    }

    @Test
    public void offlineAnUploadedRecordIsNotDeletedALocalOneNotReuploadedButDeleted() throws Exception {
        login("13600136013", "小雨");
        DiaryTypeModel uploaded = save(upload(record(5, "留着", "2026-03-07 10:00:00", null), 1));
        DiaryTypeModel local = save(record(7, "还没传", "2026-03-07 11:00:00", picture("f1")));
        online(false);
        int rows = server.records.diaries.size();

        ImgTextRecordDetailActivity detail = detail(uploaded);
        confirmDelete(detail);
        assertEquals("删除失败，网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved(5).size());

        detail = detail(local);
        menu(detail, "上传");
        NewDiaryActivity editor = follow(detail, NewDiaryActivity.class);
        // Clicked directly instead of through publish(), because the failed upload leaves the
        // editor open and waiting for it to finish would not end.
        editor.findViewById(R.id.top_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用，记录上传失败!", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(rows, server.records.diaries.size());
        assertFalse(saved(7).get(0).isUploaded());

        DiaryListActivity.isRecordChanged = false;
        // Deletes the never-uploaded record offline; the server's row count must not change.
        confirmDelete(detail);
        idleUntil("the deletion", () -> "删除记录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved(7).isEmpty());
        assertTrue(DiaryListActivity.isRecordChanged);
        assertEquals(rows, server.records.diaries.size());
    }
}
