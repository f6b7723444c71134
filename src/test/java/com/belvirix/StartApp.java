/*
 * Walks the app from its launch screen through every guide page to the login screen, drawing each
 * window into a PNG once the main looper has run. It relies on AppTest's helpers: launch creates
 * and shows the splash, idleUntil runs the looper until the splash has started a screen, and
 * follow checks that started screen's type and launches it. Shots are taken in the order the
 * screens are walked, so the numbered names sort that way.
 */
package com.belvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvirix.activity.GuideActivity;
import com.belvirix.activity.LoginActivity;
import com.belvirix.activity.SplashActivity;
import com.belvirix.testing.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the suite): runs the app as a phone would, with the stand-in server - the application,
 * the launcher SplashActivity and the screens it leads to - and saves what each screen shows as
 * target/screens/*.png. Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, null);
        // Runs the main looper 1.2 s on its clock before the first shot, so the splash is drawn
        // partway into its display time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        save(splash, "1-splash");
        idleUntil("the splash to move on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Three more seconds let work still queued on the splash run out before its started screen
        // is followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        GuideActivity guide = follow(splash, GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Setting pages without animation, then idling, lets each page settle before drawing;
            // a three-page adapter gives guide-1 to guide-3.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            save(guide, "2-guide-" + (page + 1));
        }
        guide.findViewById(R.id.startBtn).performClick();
        LoginActivity login = follow(guide, LoginActivity.class);
        save(login, "3-login");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be shown,
        // as launch and follow ensure.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // The quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }
}
