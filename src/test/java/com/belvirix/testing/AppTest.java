package com.belvirix.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;
import com.belvirix.R;
import com.belvirix.activity.MainActivity;
import com.belvirix.api.request.LoginRequest;
import com.belvirix.api.request.RegisterRequest;
import com.belvirix.api.response.LoginResponse;
import com.belvirix.module.detect.IMp3RecorderCallback;
import com.belvirix.module.detect.MP3Recorder;
import com.belvirix.service.upload.RecordUploadService;
import com.belvirix.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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

    /** Runs a detecting MP3Recorder on the microphone, handing on each converted block, until done holds. */
    protected static void detect(String what, Consumer<int[]> blocks, BooleanSupplier done) throws Exception {
        MP3Recorder.registerRecorderCallback(new IMp3RecorderCallback() {
            @Override
            public void showDataConverted(int[] data) {
                blocks.accept(data);
            }

            @Override
            public void setBpm(int hr) {
            }
        });
        MP3Recorder recorder = new MP3Recorder(app(), new File(app().getFilesDir(), "detect.mp3"));
        recorder.setmIsHeadsetPlugin(true);
        recorder.setmIsDetecting(true);
        recorder.start();
        idleUntil(what, done);
        recorder.stop();
        MP3Recorder.unregisterRecorderCallback();
    }

    /** Opens a list whose first load waits on the slow stand-in server, and cancels its loading dialog; the list loads all the same. */
    protected static <T extends Activity> ActivityController<T> firstLoadCancelled(Class<T> type) {
        synchronized (server.records) {
            ActivityController<T> list = Robolectric.buildActivity(type).setup();
            ShadowDialog.getLatestDialog().cancel();
            return list;
        }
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

    protected static SmkConfig config() {
        return PreferenceConfig.getPreferenceConfig(app());
    }

    protected static int userid() {
        return PreferenceConfig.getPreferenceConfig(app()).getInt("USER_ID", 0);
    }

    protected static FinalDb db() {
        return FinalDb.create(app(), "babyfun.db");
    }

    protected static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The main screen, with the phone running the upload service it binds. */
    protected static MainActivity main() {
        RecordUploadService service = Robolectric.buildService(RecordUploadService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RecordUploadService.class), service.onBind(null));
        return launch(MainActivity.class, null);
    }

    protected static View tab(MainActivity main, String tag) {
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        host.setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        return next.getComponent().getClassName();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks the date in the dialog the field opens. */
    protected static void pickDate(Activity activity, int field, LocalDate date) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the title bar's menu and taps the item with the title. */
    protected static void menu(Activity screen, String title) {
        screen.findViewById(R.id.top_right).performClick();
        ViewGroup items = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Taps the confirm dialog's yes. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
