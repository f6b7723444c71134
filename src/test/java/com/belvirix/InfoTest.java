/*
 * Drives the info tab and its article screens under Robolectric against the stub server, with a
 * user logged in before each test. Tests tap, scroll and drag through the static helpers, settle
 * the main looper between gestures, and wait with idleUntil until a grid or list holds the row
 * count that a page brings. Opening an article is checked by following the started web screen to
 * the URL its web view loaded, and by the page the server serves there.
 */
package com.belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvirix.activity.MainActivity;
import com.belvirix.activity.info.ForumActivity;
import com.belvirix.activity.info.InfoListActivity;
import com.belvirix.activity.info.WeekNoticeActivity;
import com.belvirix.entity.InfoListEntity;
import com.belvirix.entity.WeekTipEntity;
import com.belvirix.testing.AppTest;
import com.belvirix.view.webview.WebContentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The info tab's articles, the article lists of its tiles, and the weekly tips. */
public class InfoTest extends AppTest {

    /**
     * Set by infoTab and read by the tests that follow an activity the main screen started; it
     * stays null in tests that launch a screen directly.
     */
    private MainActivity main;

    @Before
    public void loggedIn() {
        login("13900139001", "小云");
    }

    private View infoTab() {
        main = main();
        return tab(main, "info");
    }

    /** What moves comes to rest. */
    static void settle() {
        // Runs the main looper's tasks that fall due within the next second of its clock, so a
        // scroll, a refresh or a delayed post ends before the next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The user scrolls to the end. */
    static void toBottom(ScrollView scroll) {
        // The target offset is the content height less the viewport height, the largest scroll
        // there is: content 3000 pixels tall in an 800 pixel view scrolls to 2200.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
    }

    /** The user scrolls to the end of the list and taps its footer, "查看更多". */
    static void moreRows(ListView list) {
        // The footer is the last row, at count minus one; selecting the row before it brings the
        // footer on screen once the looper settles.
        list.setSelection(list.getCount() - 2);
        settle();
        // The last child laid out is then the footer, a view group whose first child holds the
        // text; the assertion stops the test if the list ends with anything else.
        TextView more = (TextView) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
        assertEquals("查看更多", more.getText().toString());
        more.performClick();
    }

    /** A finger dragging the view by dy pixels (down when positive). */
    static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // The finger starts ten pixels in from the edge it moves away from, so a drag of 600
        // starts near the top and a drag of -600 near the bottom.
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of dy each, 20 ms apart: with dy -600 in a view 1000 pixels tall,
        // the finger goes from 990 through 930, 870 and so on to 390, and lifts there 240 ms after
        // it went down.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static StubServer.Call lastCall(String method) {
        // The list is locked while read because the stub server records calls as they arrive; the
        // search runs from the newest, so the latest matching call wins, and no match fails the
        // test.
        synchronized (server.calls) {
            for (int i = server.calls.size() - 1; i >= 0; i--) {
                if (method.equals(server.calls.get(i).method)) {
                    return server.calls.get(i);
                }
            }
        }
        throw new AssertionError("no call of " + method);
    }

    static String loadedUrl(Activity from) {
        WebContentActivity web = follow(from, WebContentActivity.class);
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void articleGridPagesInWithPullDownAndPullUpAndOpensAnArticle() {
        View info = infoTab();
        GridView grid = (GridView) info.findViewById(R.id.noScrollgridview);
        idleUntil("the first page", () -> grid.getCount() == 10);
        PullToRefreshScrollView pull = (PullToRefreshScrollView) info.findViewById(R.id.pull_refresh_scrollview);
        ScrollView scroll = pull.getRefreshableView();
        // Each pass scrolls to the end and drags up, a pull-up that appends the next page: page 2
        // gives 20 rows, and page 3 gives min(24, 30) = 24, as the server holds only 24 articles.
        for (int page = 2; page <= 3; page++) {
            settle();
            toBottom(scroll);
            drag(pull, -600);
            int rows = Math.min(24, page * 10);
            idleUntil("page " + page, () -> grid.getCount() == rows);
        }
        // Twenty-four distinct titles show that the pages did not repeat any article.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            titles.add(((InfoListEntity) grid.getItemAtPosition(i)).getTitle());
        }
        assertEquals(24, titles.size());
        settle();
        toBottom(scroll);
        drag(pull, -600);
        idleUntil("the end", () -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(24, grid.getCount());

        settle();
        // Back at the top a downward drag is a pull-down, which replaces the three pages with the
        // first one alone.
        scroll.scrollTo(0, 0);
        drag(pull, 600);
        idleUntil("the first page again", () -> grid.getCount() == 10);

        InfoListEntity article = (InfoListEntity) grid.getItemAtPosition(3);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(article.getLinkurl(), loadedUrl(main));
        assertTrue(new String(server.file(article.getLinkurl())).contains(article.getTitle()));
    }

    @Test
    public void anOfflinePullOnTheArticleGridLetsTheIndicatorGo() {
        View info = infoTab();
        GridView grid = (GridView) info.findViewById(R.id.noScrollgridview);
        idleUntil("the first page", () -> grid.getCount() == 10);
        PullToRefreshScrollView pull = (PullToRefreshScrollView) info.findViewById(R.id.pull_refresh_scrollview);
        online(false);
        settle();
        drag(pull, 600);
        settle();
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void headerTilesOpenTheArticleListsOfTheirCategoriesAndTheForum() {
        View info = infoTab();
        int[] tiles = {R.id.rl_pregnancyinfo, R.id.rl_pregnancytail, R.id.rl_pregnancyweek};
        String[] titles = {"怀孕乐趣", "妈妈食谱", "孕周资讯"};
        String[] newest = {"和宝宝做游戏", "山药排骨汤", "孕40周:预产期到了"};
        InfoListActivity[] lists = new InfoListActivity[3];
        for (int i = 0; i < tiles.length; i++) {
            info.findViewById(tiles[i]).performClick();
            InfoListActivity list = lists[i] = follow(main, InfoListActivity.class);
            assertEquals(titles[i], ((TextView) list.findViewById(R.id.top_title)).getText().toString());
            ListView rows = (ListView) list.findViewById(R.id.pregnancyWeekList);
            // The first two categories bring 6 articles and the third a first page of 10; the two
            // extra rows are the list's header and footer.
            int count = i < 2 ? 6 : 10;
            idleUntil(titles[i], () -> rows.getCount() == count + 2);
            // Tiles map to categories in reverse: tile 0 asks for category 3, tile 1 for 2 and
            // tile 2 for 1.
            assertEquals(String.valueOf(3 - i), lastCall("ArticleApi.GetArticleListByCategory").str("categoryid"));
            // Idling lays the rows out, so that child 1, the first article under the header,
            // exists to be read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(newest[i], ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());
        }
        ListView weekRows = (ListView) lists[2].findViewById(R.id.pregnancyWeekList);
        // The third list, category 1, holds 12 articles: load more adds the last 2, and position
        // 12 is the last article since the header sits at 0.
        moreRows(weekRows);
        idleUntil("the rest of category 1", () -> weekRows.getCount() == 12 + 2);
        weekRows.performItemClick(null, 12, 12);
        assertEquals("http://www.kidsite.example/article/1.html", loadedUrl(lists[2]));

        info.findViewById(R.id.rl_fragquanzi).performClick();
        follow(main, ForumActivity.class);
    }

    @Test
    public void anOfflineLoadMoreEndsAndTheNextOneBringsThatPage() {
        InfoListActivity list = launch(InfoListActivity.class, new Intent().putExtra("infoType", 1));
        ListView rows = (ListView) list.findViewById(R.id.pregnancyWeekList);
        idleUntil("the first page", () -> rows.getCount() == 10 + 2);
        online(false);
        moreRows(rows);
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        online(true);
        // Back online, the next tap brings page 2, the remaining two rows, so the failed try did
        // not use that page up.
        moreRows(rows);
        idleUntil("page 2", () -> rows.getCount() == 12 + 2);
    }

    @Test
    public void weeklyTipsShowTheUsersWeekAndOpenATip() {
        WeekNoticeActivity notice = launch(WeekNoticeActivity.class, null);
        TextView week = (TextView) notice.findViewById(R.id.tvWeek);
        idleUntil("the week", () -> week.getText().length() > 0);
        assertEquals("怀孕25周", week.getText().toString());
        assertEquals("离预产期还有100天", ((TextView) notice.findViewById(R.id.tvbirth)).getText().toString());
        assertEquals("宝宝重量约660.0克", ((TextView) notice.findViewById(R.id.tvWeight)).getText().toString());
        ListView tips = (ListView) notice.findViewById(R.id.noticeList);
        Set<String> shown = new HashSet<>();
        // Position 0 is the header, so tips are read from 1; a set compares them without regard to
        // order.
        for (int i = 1; i < tips.getCount(); i++) {
            shown.add(((WeekTipEntity) tips.getItemAtPosition(i)).getTitle());
        }
        assertEquals(new HashSet<>(Arrays.asList("开始监听胎心", "适当运动", "糖耐量筛查")), shown);
        WeekTipEntity tip = (WeekTipEntity) tips.getItemAtPosition(2);
        tips.performItemClick(null, 2, 2);
        assertEquals(tip.getLinkurl(), loadedUrl(notice));
        assertTrue(new String(server.file(tip.getLinkurl())).contains(tip.getTitle()));
    }
}
