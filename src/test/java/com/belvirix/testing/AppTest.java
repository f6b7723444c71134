package com.belvirix.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.belvirix.api.request.LoginRequest;
import com.belvirix.api.request.RegisterRequest;
import com.belvirix.api.response.LoginResponse;
import com.belvirix.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubmedia.MediaStoreStandIn;
import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server runs for each test class, and helpers drive the app as a phone
 * would (wait for its background work, follow the screens it starts, log a user in).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The phone: its storage card and media store, and the user's yes to every permission. */
    @Before
    public void setUpPhone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(app()).grantPermissions(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread (its clock moving on) until the condition holds, waiting for real background threads. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** Starts the activity as the system would: created, started, resumed and shown. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type,
                intent == null ? new Intent(app(), type) : intent.setClass(app(), type));
        launched.add(controller);
        return controller.setup().get();
    }

    /** The user leaves: every screen the test opened is closed, as the system would close it. */
    @After
    public void closeScreens() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            try {
                launched.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed by the app
            }
        }
        launched.clear();
        // the process ends: the next test's application sets the image loader up again
        ImageLoader.getInstance().destroy();
    }

    /** The screen the activity started last, checked to be of the type, and started in turn. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** Registers the number with the server (unless known) and logs it in through the app's own requests. */
    protected static void login(String mobile, String nickname) {
        if (server.users.byMobile(mobile) == null) {
            server.users.add(mobile, nickname, LocalDate.of(1990, 6, 1), LocalDate.now().plusDays(100), 1);
        }
        RegisterRequest.getSmsCode(mobile, "1");
        LoginResponse response = LoginRequest.Login2(mobile, server.users.lastCode(mobile, "1"));
        UserUtil.saveLoginInfo(app(), response.getObj());
    }
}
