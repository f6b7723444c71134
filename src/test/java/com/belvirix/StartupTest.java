/*
 * Checks that a fresh start goes from splash to guide to login, and a later start goes from splash
 * straight to login. The splash helper launches the splash, runs the looper until it has started a
 * screen, then three more seconds. follow takes that started intent and launches it.
 */
package com.belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvirix.activity.GuideActivity;
import com.belvirix.activity.LoginActivity;
import com.belvirix.activity.SplashActivity;
import com.belvirix.testing.AppTest;

import java.time.Duration;

import org.junit.Test;

public class StartupTest extends AppTest {

    /** Splash until it moves on; the update check answers during the fade-in, and only one screen may follow. */
    static SplashActivity splash() {
        SplashActivity splash = launch(SplashActivity.class, null);
        idleUntil("the splash to move on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // This extra time lets any second start queue, so the later null checks on
        // getNextStartedActivity can catch it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void firstStartShowsTheGuideThenLaterStartsGoToLogin() {
        SplashActivity first = splash();
        GuideActivity guide = follow(first, GuideActivity.class);
        // follow has already taken the first started intent, so any further one is a second
        // screen.
        assertNull("a second screen was started", shadowOf(first).getNextStartedActivity());
        assertTrue(first.isFinishing());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        View start = guide.findViewById(R.id.startBtn);
        assertEquals(3, pager.getAdapter().getCount());
        // The start button stays hidden until the last page, index 2, is shown.
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        follow(guide, LoginActivity.class);

        // Still in the same test, so the app's state from the first run remains, and this splash
        // is expected to skip the guide.
        SplashActivity later = splash();
        follow(later, LoginActivity.class);
        assertNull(shadowOf(later).getNextStartedActivity());
    }
}
