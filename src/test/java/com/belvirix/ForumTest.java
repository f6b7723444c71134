/*
 * Drives the forum screens end to end against the test server: posts are seeded through the app's
 * own request classes, then the circle list, post detail, comment box, emotion faces, praise,
 * deletion and the new-post editor are worked by clicks, as a user would. Each test relies on two
 * users logged in before it, with "me" acting as the screens' user. Posts are read back both from
 * the list adapters and from the server's post maps, and list positions are always offset by the
 * header count. Most screens load asynchronously, so each check waits with idleUntil before
 * asserting.
 */
package com.belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvirix.activity.info.ForumActivity;
import com.belvirix.activity.info.NewThreadActivity;
import com.belvirix.activity.info.ThreadDetailActivity;
import com.belvirix.activity.record.DiaryListActivity;
import com.belvirix.activity.record.MemorialListActivity;
import com.belvirix.activity.record.MusicListActivity;
import com.belvirix.activity.record.NetDetectListActivity;
import com.belvirix.activity.record.NetMoveListActivity;
import com.belvirix.api.request.DiaryRequest;
import com.belvirix.api.request.NewDetectRequest;
import com.belvirix.api.request.NewMoveRequest;
import com.belvirix.api.request.QuanziRequest;
import com.belvirix.entity.ForumEntity;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.testing.AppTest;
import com.belvirix.util.photopicker.ImagePickerActivity;
import com.belvirix.view.emotion.Emotions;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum: the circle, its posts and their record cards, a post's detail, comments, praise, new posts. */
public class ForumTest extends AppTest {

    /**
     * Mobile number of the second user, whose posts "me" reads and comments on.
     */
    private static final String OTHER = "13900139004";

    /**
     * Server user id of the acting user, read after her login.
     */
    private int me;

    /**
     * Server user id of the other poster.
     */
    private int other;

    /**
     * The other user logs in first so that the second login, "me", is the one the screens act as;
     * the author checks later in this class (the delete button shown, the new post's name) depend
     * on that order.
     */
    @Before
    public void loggedIn() {
        login(OTHER, "小雨点");
        other = (Integer) server.users.byMobile(OTHER).get("userid");
        login("13900139003", "小雪");
        me = (Integer) server.users.byMobile("13900139003").get("userid");
    }

    /**
     * A 60 by 40 bitmap compressed as JPEG at quality 90, used wherever a post, diary or album
     * needs real image bytes.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The user's post through the app's requests: text with a photo (category 0), or a new record of the category. */
    private static void post(int userid, int category, String content) {
        // The post itself always goes to circle 1; its title is left empty and the category
        // decides what it links to.
        FetalTypeModel post = new FetalTypeModel();
        post.setUser_id(userid);
        post.setCircleId(1);
        post.setCategoryid(category);
        post.setContent(content);
        post.setTitle("");
        // One set of record figures serves every record category, so the cards can be checked
        // against fixed text: average rate 140, count 12, music name.
        FetalTypeModel record = new FetalTypeModel();
        record.setUser_id(userid);
        record.setCircleId(1);
        record.setDuration(90);
        record.setAverageHr(140);
        record.setTruenumber(12);
        record.setMininterval(600);
        record.setMaxinterval(3600);
        record.setMusicname("摇篮曲");
        // Category 0 carries a photo and links no record.
        if (category == 0) {
            post.setFileByteList(Collections.singletonList(jpeg()));
        } else if (category <= 4) {
            // Categories 1 to 4 pick the request by category (1 heart rate, 2 fetal movement, 3
            // heart-rate music, 4 pacifying music), and the post links the saved record through
            // its content id.
            FetalTypeModel saved = (category == 1 ? NewDetectRequest.AddHrRecord(record)
                    : category == 2 ? NewMoveRequest.AddFetalMoveRecord(record)
                    : category == 3 ? NewDetectRequest.AddHrMusicRecord(record)
                    : NewDetectRequest.AddPacityMusic(record)).getObj();
            post.setContentid(saved.getContentid());
        } else {
            // Any category above 4 is saved as a diary entry with one photo, as a memorial for
            // category 6, and the post links its diary id.
            DiaryTypeModel diary = new DiaryTypeModel();
            diary.setUserid(userid);
            diary.setCircleid(1);
            diary.setCategoryid(category);
            diary.setContent("日记");
            diary.setFileByteList(Collections.singletonList(jpeg()));
            post.setContentid((category == 6 ? DiaryRequest.AddMemorial(diary) : DiaryRequest.AddDiary(diary))
                    .getObj().getDiaryid());
        }
        // A failed post stops the test here instead of leaving a missing row to surface later.
        assertEquals(null, QuanziRequest.AddPost(post).getError());
    }

    /**
     * Opens the forum and waits until both pinned posts, the first page and the circle header have
     * loaded. The page size is 10 and the server's post list holds the two pinned posts as well,
     * so, for example, 14 server posts show min(10, 12) = 10 rows.
     */
    private static ForumActivity forum() {
        ForumActivity forum = launch(ForumActivity.class, null);
        ListView pinned = (ListView) forum.findViewById(R.id.listView_top);
        ListView posts = (ListView) forum.findViewById(R.id.quanziList);
        int shown = Math.min(10, server.forum.posts.size() - 2);
        idleUntil("the circle and its posts", () -> pinned.getCount() == 2 && rows(posts) == shown
                && text(posts, R.id.tv_forum_name).length() > 0);
        InfoTest.settle();
        return forum;
    }

    /** The list's rows less its headers and footer. */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ForumEntity entity(ListView list, int row) {
        // getItemAtPosition counts header views, so the row index is shifted past them.
        return (ForumEntity) list.getItemAtPosition(row + list.getHeaderViewsCount());
    }

    private static View rowView(ListView list, int row) {
        // Builds a fresh row from the adapter with no recycled view, so it works even for rows not
        // laid out on screen.
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The user comes back to the screen. */
    private static void back(Activity activity) {
        // Only onResume is driven, which is where the screens reload their data.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /**
     * Linear search of the server's posts by id; returns null when no post has that id.
     */
    private static Map<String, Object> serverPost(int postid) {
        for (Map<String, Object> post : server.forum.posts) {
            if ((Integer) post.get("postid") == postid) {
                return post;
            }
        }
        return null;
    }

    @Test
    public void forumShowsTheCircleThePinnedPostsAndPagesOfPostsWithEachRecordsCard() {
        // Four plain posts first, so the eight category posts after them fill the newest rows and
        // the list runs past one page.
        for (int i = 0; i < 4; i++) {
            post(other, 0, "早上好" + i);
        }
        for (int category = 0; category <= 7; category++) {
            post(other, category, "分享" + category);
        }
        ForumActivity forum = forum();
        int people = 0;
        // Counts users by walking ids 1, 2, 3 until one is missing, which matches the circle's
        // member figure only while ids are contiguous.
        while (server.users.byId(people + 1) != null) {
            people++;
        }
        int total = server.forum.posts.size();
        int praise = 0;
        for (Map<String, Object> post : server.forum.posts) {
            praise += (Integer) post.get("praise");
        }
        assertEquals(String.valueOf(people), text(forum.findViewById(R.id.quanziList), R.id.tv1));
        View list = forum.findViewById(R.id.quanziList);
        assertEquals(String.valueOf(total), text(list, R.id.tv2));
        assertEquals(String.valueOf(praise), text(list, R.id.tv3));
        // Today's figure excludes the two pinned posts, so with 14 server posts it reads 12.
        assertEquals(String.valueOf(total - 2), text(list, R.id.tvTodayNum));
        assertEquals("准妈妈圈", text(list, R.id.tv_forum_name));

        ListView pinned = (ListView) forum.findViewById(R.id.listView_top);
        assertEquals(2, pinned.getCount());
        // Pinned rows mark themselves in the day field instead of showing a publish day.
        assertEquals("顶", text(pinned.getAdapter().getView(0, null, pinned), R.id.tvPublishDay));

        ListView posts = (ListView) list;
        assertEquals(10, rows(posts));
        // Card text by category; index 0 is unused because photo posts show an image instead.
        String[] cards = {null, "平均心率: 140", "次数: 12", "摇篮曲", "摇篮曲"};
        // Newest first: the last posts made were categories 0 to 7, so row 0 is category 7 and row
        // 7 is category 0.
        for (int row = 0; row < 8; row++) {
            int category = 7 - row;
            assertEquals(category, entity(posts, row).getPost().getRecord_category_id());
            View card = rowView(posts, row);
            assertEquals("分享" + category, text(card, R.id.tvTitle));
            if (category >= 1 && category <= 4) {
                // The movement card puts its count in tv3; the heart and music cards use tv2.
                assertEquals(cards[category], text(card, category == 2 ? R.id.tv3 : R.id.tv2));
            } else {
                assertEquals(View.VISIBLE, card.findViewById(R.id.img1).getVisibility());
            }
        }
        // Row 4 is category 3 and row 3 is category 4, the two music kinds, told apart only by the
        // label after the day count.
        assertTrue(text(rowView(posts, 4), R.id.tv1).endsWith("天  胎心音乐"));
        assertTrue(text(rowView(posts, 3), R.id.tv1).endsWith("天  安抚音乐"));

        InfoTest.moreRows(posts);
        // The second page tops out at 20 rows or all unpinned posts; the id set then catches any
        // post repeated across pages.
        idleUntil("the next page", () -> rows(posts) == Math.min(20, total - 2));
        Set<Integer> ids = new HashSet<>();
        for (int row = 0; row < rows(posts); row++) {
            ids.add(entity(posts, row).getPost().getPostid());
        }
        assertEquals(rows(posts), ids.size());
    }

    @Test
    public void aPostOpensWithItsCommentsAndTakesACommentWithAnEmotion() {
        post(other, 0, "宝宝今天踢我了");
        // The newest post is appended last in the server's list.
        int postid = (Integer) server.forum.posts.get(server.forum.posts.size() - 1).get("postid");
        QuanziRequest.AddComment("好棒", String.valueOf(postid), String.valueOf(other), "");
        QuanziRequest.AddComment("恭喜", String.valueOf(postid), String.valueOf(other), "");
        ForumActivity forum = forum();
        ListView posts = (ListView) forum.findViewById(R.id.quanziList);
        // The first row after the headers is that newest post.
        posts.performItemClick(null, posts.getHeaderViewsCount(), 0);
        ThreadDetailActivity detail = follow(forum, ThreadDetailActivity.class);
        ListView comments = (ListView) detail.findViewById(R.id.quanziList);
        idleUntil("the comments", () -> rows(comments) == 2);
        assertEquals("宝宝今天踢我了", text(comments, R.id.tvContent));
        assertEquals("小雨点", text(comments, R.id.tvUserName));
        // Opening the post counts one read.
        assertEquals("1", text(comments, R.id.tvRead));
        assertEquals("2", text(comments, R.id.tvComment));
        // The delete control stays hidden because the post belongs to the other user.
        assertEquals(View.GONE, comments.findViewById(R.id.tvDelete).getVisibility());

        EditText reply = (EditText) detail.findViewById(R.id.edtReply);
        // Blank text is refused with a toast and sends nothing.
        reply.setText("  ");
        detail.findViewById(R.id.tvSend).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        reply.setText("真可爱");
        detail.findViewById(R.id.rl_emotion).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.replay_emotion_layout).getVisibility());
        InfoTest.settle();
        // settle lets the face pager lay out its first page before the grid is taken from it.
        ViewGroup pager = (ViewGroup) detail.findViewById(R.id.face_pager);
        GridView faces = (GridView) pager.getChildAt(0);
        // Face 0 of the first page appends its bracketed code to the reply text.
        faces.performItemClick(null, 0, 0);
        assertEquals("真可爱[微笑]", reply.getText().toString());
        detail.findViewById(R.id.tvSend).performClick();
        idleUntil("the new comment", () -> rows(comments) == 3);
        assertTrue(ShadowToast.showedToast("评论成功!"));
        assertEquals("", reply.getText().toString());
        // The server keeps a comment's text under the key "conent".
        assertEquals("真可爱[微笑]", server.forum.comments.get(server.forum.comments.size() - 1).get("conent"));
        // The new comment comes first, under the acting user's name.
        assertEquals("小雪", text(rowView(comments, 0), R.id.tvUserName));
        // Reloading after the comment counts no extra read, on the screen or on the server.
        assertEquals("1", text(comments, R.id.tvRead));
        assertEquals(1, serverPost(postid).get("read"));
    }

    @Test
    public void theEmotionButtonPutsTheKeyboardAwayForTheFaces() {
        post(other, 0, "今天产检");
        ForumActivity forum = forum();
        ListView posts = (ListView) forum.findViewById(R.id.quanziList);
        posts.performItemClick(null, posts.getHeaderViewsCount(), 0);
        ThreadDetailActivity detail = follow(forum, ThreadDetailActivity.class);
        InputMethodManager keyboard = (InputMethodManager) app().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A drag of distance 0 is a tap, which brings the soft keyboard up.
        InfoTest.drag(detail.findViewById(R.id.edtReply), 0); // a tap
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        detail.findViewById(R.id.rl_emotion).performClick();
        InfoTest.settle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.replay_emotion_layout).getVisibility());
    }

    @Test
    public void theDeleteKeyTakesAStrayBracketAsOneCharacter() {
        // Editor opened directly, without the forum.
        NewThreadActivity thread = launch(NewThreadActivity.class, null);
        EditText content = (EditText) thread.findViewById(R.id.edt_content);
        content.setText("好]");
        // Cursor after the lone closing bracket, which has no opening bracket to form a face code
        // with.
        content.setSelection(2);
        // the bar and its faces, as they show when the phone's keyboard comes up and goes down
        thread.findViewById(R.id.m_table_menu).setVisibility(View.VISIBLE);
        thread.findViewById(R.id.replay_emotion_layout).setVisibility(View.VISIBLE);
        InfoTest.settle();
        GridView faces = (GridView) ((ViewGroup) thread.findViewById(R.id.face_pager)).getChildAt(0);
        // Position Emotions.NUM on the face page is the delete key; it must remove only the
        // bracket, leaving the text before it.
        faces.performItemClick(null, Emotions.NUM, Emotions.NUM);
        assertEquals("好", content.getText().toString());
    }

    @Test
    public void praiseCountsOncePerVisit() {
        post(other, 0, "求点赞");
        ForumActivity forum = forum();
        ListView posts = (ListView) forum.findViewById(R.id.quanziList);
        int postid = entity(posts, 0).getPost().getPostid();
        posts.performItemClick(null, posts.getHeaderViewsCount(), 0);
        ThreadDetailActivity detail = follow(forum, ThreadDetailActivity.class);
        ListView comments = (ListView) detail.findViewById(R.id.quanziList);
        // Waiting for the read figure makes sure the post's header is loaded before the praise
        // icon is tapped.
        idleUntil("the post's figures", () -> "1".equals(text(comments, R.id.tvRead)));
        comments.findViewById(R.id.ivPrise).performClick();
        idleUntil("the praise", () -> "1".equals(text(comments, R.id.tvPrised)));
        comments.findViewById(R.id.ivPrise).performClick();
        // A second praise in the same visit is refused by a toast and never reaches the server,
        // whose count stays 1.
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverPost(postid).get("praise"));
    }

    @Test
    public void theAuthorDeletesTheirPostAndTheForumReloadsFromPageOne() {
        // My post is made first, then ten newer ones, so it falls past the first page of 10.
        post(me, 0, "我的第一帖");
        for (int i = 0; i < 10; i++) {
            post(other, 0, "路过" + i);
        }
        ForumActivity forum = forum();
        ListView posts = (ListView) forum.findViewById(R.id.quanziList);
        ListView pinned = (ListView) forum.findViewById(R.id.listView_top);
        // Unpinned post count, used to predict how many rows the second page brings.
        int all = server.forum.posts.size() - 2;
        InfoTest.moreRows(posts);
        idleUntil("page 2", () -> rows(posts) == Math.min(20, all));
        int mine = -1;
        // Scans both loaded pages for my post's row.
        for (int row = 0; row < rows(posts); row++) {
            if ("我的第一帖".equals(entity(posts, row).getPost().getContent())) {
                mine = row;
            }
        }
        assertTrue(mine >= 10);
        posts.performItemClick(null, mine + posts.getHeaderViewsCount(), 0);
        ThreadDetailActivity detail = follow(forum, ThreadDetailActivity.class);
        View delete = detail.findViewById(R.id.tvDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("确定删除帖子吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // The detail screen closes itself once the server confirms the deletion.
        idleUntil("the deletion", detail::isFinishing);
        assertTrue(ShadowToast.showedToast("删除帖子成功"));

        back(forum);
        // Returning reloads from page 1: the list drops back to 10 rows even though two pages were
        // loaded before.
        idleUntil("page 1 again", () -> rows(posts) == 10);
        InfoTest.settle();
        assertEquals(10, rows(posts));
        assertEquals(2, pinned.getCount());
        InfoTest.moreRows(posts);
        // The next page now holds one post fewer, and none of the loaded rows may repeat an id or
        // be the deleted post.
        idleUntil("page 2 again", () -> rows(posts) == Math.min(20, all - 1));
        Set<Integer> ids = new HashSet<>();
        for (int row = 0; row < rows(posts); row++) {
            ids.add(entity(posts, row).getPost().getPostid());
            assertFalse("我的第一帖".equals(entity(posts, row).getPost().getContent()));
        }
        assertEquals(rows(posts), ids.size());
    }

    @Test
    public void aNewPostWithPhotosFromTheAlbumIsPublishedAndShown() throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two pictures written where a camera saves them, then scanned into the media store so
            // the album screen can list them.
            File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/bump" + i + ".jpg");
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(jpeg());
            }
            paths.add(picture.getPath());
        }
        MediaScannerConnection.scanFile(app(), paths.toArray(new String[0]), null, null);
        ForumActivity forum = forum();
        // The forum's top-right button opens the post editor.
        forum.findViewById(R.id.top_right).performClick();
        NewThreadActivity thread = follow(forum, NewThreadActivity.class);
        // Publishing with no text and no attachment only shows a toast.
        thread.findViewById(R.id.top_right).performClick();
        assertEquals("发表的所有内容是空的哦", ShadowToast.getTextOfLatestToast());
        EditText content = (EditText) thread.findViewById(R.id.edt_content);
        // The content field is given focus as a tap on it would, before the photo grid is used.
        shadowOf(thread).setCurrentFocus(content);
        content.setText("今天的孕肚照");
        GridView photos = (GridView) thread.findViewById(R.id.noScrollgridview);
        // Cell 0 of the photo grid is the add cell, which opens a popup of sources; popup item 1
        // opens the album.
        photos.performItemClick(null, 0, 0);
        ((GridView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popupLayout_gv))
                .performItemClick(null, 1, 1);
        // The album is started for a result, so its intent is taken from the editor and launched
        // by hand.
        Intent albumIntent = shadowOf(thread).getNextStartedActivityForResult().intent;
        ImagePickerActivity album = launch(ImagePickerActivity.class, albumIntent);
        GridView pictures = (GridView) album.findViewById(R.id.gv_images);
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        album.findViewById(R.id.tv_done).performClick();
        // Hands the album's result code back to the editor as if the album had returned.
        shadowOf(thread).receiveResult(albumIntent, shadowOf(album).getResultCode(), null);
        back(thread);
        // Two thumbnails plus the add cell make three grid items.
        idleUntil("the two thumbnails and the add cell", () -> photos.getCount() == 3);

        thread.findViewById(R.id.top_right).performClick();
        idleUntil("the post", thread::isFinishing);
        assertTrue(ShadowToast.showedToast("发表帖子成功!"));
        back(forum);
        ListView posts = (ListView) forum.findViewById(R.id.quanziList);
        idleUntil("the new post", () -> rows(posts) > 0 && "今天的孕肚照".equals(entity(posts, 0).getPost().getContent()));
        View row = rowView(posts, 0);
        // Two photos fill the second image slot and leave the third hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.img3).getVisibility());
        assertEquals("小雪", text(row, R.id.tvUserName));
        @SuppressWarnings("unchecked")
        List<String> images = (List<String>) serverPost(entity(posts, 0).getPost().getPostid()).get("images");
        assertEquals(2, images.size());
        assertTrue(server.file(images.get(0)).length > 0);
    }

    /** Picks the first record the list screen shows, as the user would. */
    private static Activity pickFirst(Class<? extends Activity> type, Intent intent) {
        // Memorial records show in a pull-to-refresh grid; every other record screen here uses a
        // list.
        Activity list = launch(type, intent);
        if (type == MemorialListActivity.class) {
            GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
            idleUntil("the records", () -> grid.getCount() > 0);
            grid.performItemClick(null, 0, 0);
        } else {
            ListView records = (ListView) list.findViewById(R.id.recordList);
            idleUntil("the records", () -> rows(records) > 0);
            // A diary row takes its click on an inner layout, so the laid-out child is needed and
            // clicked directly rather than through the list.
            if (type == DiaryListActivity.class) {
                InfoTest.settle();
                records.getChildAt(records.getHeaderViewsCount()).findViewById(R.id.ll_item_record_muiltiple).performClick();
            } else {
                records.performItemClick(null, records.getHeaderViewsCount(), 0);
            }
        }
        // The list screen is returned so its result code and intent can be handed to the editor.
        return list;
    }

    /** Also the test of each list screen's pick mode: the chosen record comes back to the post editor. */
    @Test
    public void aNewPostSharesARecordPickedFromItsList() {
        // One model is saved three times, as a heart record, a movement record and a heart-music
        // record, all by the acting user.
        FetalTypeModel record = new FetalTypeModel();
        record.setUser_id(me);
        record.setDuration(75);
        record.setAverageHr(138);
        record.setTruenumber(9);
        record.setMusicname("小星星");
        NewDetectRequest.AddHrRecord(record);
        NewMoveRequest.AddFetalMoveRecord(record);
        NewDetectRequest.AddHrMusicRecord(record);
        DiaryTypeModel diary = new DiaryTypeModel();
        diary.setUserid(me);
        diary.setContent("第一次胎动");
        diary.setMemorialType("第一次胎动");
        diary.setFileByteList(Collections.singletonList(jpeg()));
        DiaryRequest.AddMemorial(diary);
        // The same diary object, saved first as a memorial, is saved again as a category 5 diary.
        diary.setCategoryid(5);
        DiaryRequest.AddDiary(diary);

        // Parallel arrays, one index per record kind: popup item, list screen, expected post
        // category, card text. Only the first three kinds have card text, so cardViews needs just
        // three entries.
        int[] items = {2, 3, 4, 6, 7};
        Class<?>[] lists = {NetDetectListActivity.class, NetMoveListActivity.class, MusicListActivity.class,
                MemorialListActivity.class, DiaryListActivity.class};
        int[] categories = {1, 2, 3, 6, 5};
        String[] cards = {"平均心率: 138", "次数: 9", "小星星", null, null};
        int[] cardViews = {R.id.tv2, R.id.tv3, R.id.tv2};
        ForumActivity forum = forum();
        ListView posts = (ListView) forum.findViewById(R.id.quanziList);
        for (int k = 0; k < items.length; k++) {
            forum.findViewById(R.id.top_right).performClick();
            NewThreadActivity thread = follow(forum, NewThreadActivity.class);
            // The editor's content field gets focus before the add cell opens the popup, as in the
            // photo test.
            shadowOf(thread).setCurrentFocus(thread.findViewById(R.id.edt_content));
            ((GridView) thread.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
            ((GridView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popupLayout_gv))
                    .performItemClick(null, items[k], items[k]);
            Intent listIntent = shadowOf(thread).getNextStartedActivityForResult().intent;
            @SuppressWarnings("unchecked")
            Activity list = pickFirst((Class<? extends Activity>) lists[k], listIntent);
            // Unlike the album, the record list returns its chosen record in the result intent,
            // which is passed on.
            shadowOf(thread).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            back(thread);
            // The picked record shows as one attachment.
            assertEquals(1, ((ViewGroup) thread.findViewById(R.id.rl_attachment)).getChildCount());

            thread.findViewById(R.id.top_right).performClick();
            idleUntil("the post", thread::isFinishing);
            back(forum);
            int category = categories[k];
            // Each new post must come first in the list with the category of the record just
            // picked.
            idleUntil("the shared record", () -> rows(posts) > 0
                    && entity(posts, 0).getPost().getRecord_category_id() == category);
            View row = rowView(posts, 0);
            if (cards[k] != null) {
                assertEquals(cards[k], text(row, cardViews[k]));
            } else {
                assertEquals(View.VISIBLE, row.findViewById(R.id.img1).getVisibility());
            }
        }
    }
}
