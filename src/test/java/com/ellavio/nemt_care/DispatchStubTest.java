package com.ellavio.nemt_care;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ellavio.nemt_care.Activities.LoginActivity;
import com.ellavio.nemt_care.Activities.MainFragmentActivity;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app in Robolectric against the stub dispatch server, which each test starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DispatchStubTest {
    private Process server;
    protected Application app;
    protected ActivityController<MainFragmentActivity> mainController;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the file paths of the first test that asks for them; each test has its own.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // The singleton is static and outlives a test. Reading the fresh application's preferences
        // keeps a driver from an earlier test from carrying over.
        UserDataSingleton.getInstance(app).updateObjectOnLogin();
        // Tests start with GPS on; a test turns it off through setGps.
        setGps(true);
        // A phone has an Android id; Robolectric's starts empty.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // python3 runs from the working directory, and the server's output is appended to the log
        // across tests.
        server = new ProcessBuilder("python3", "stubs/dispatch_server.py").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log"))).start();
        // Up to 10 seconds for the server to listen, polled every 50 ms with a 200 ms connect
        // timeout.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
                return;
            } catch (Exception e) {
                // A server that has exited fails at once instead of waiting out the 10 seconds.
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the stub dispatch server did not start", e);
                }
                Thread.sleep(50);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    protected void setGps(boolean enabled) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    /** Lets the main looper run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Up to 20 seconds. Each pass drains the main looper, where the HTTP callbacks are posted,
        // then sleeps 10 ms so the client's threads can run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, the system's permission requests left out. */
    protected static Intent nextStartedActivity(Activity activity) {
        // Robolectric records started activities in order, and each call takes the next one off
        // that list.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    protected static Intent waitForStartedActivity(Activity activity) {
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda.
        waitFor("an activity started", () -> (started[0] = nextStartedActivity(activity)) != null);
        return started[0];
    }

    /** Fills the login screen; the first Login press fetches the vehicles, which are shown to pick. */
    protected static LoginActivity fetchVehicles(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userNameET, user);
        type(login, R.id.userPasswordET, password);
        type(login, R.id.userDomainET, "localhost");
        click(login, R.id.loginButton);
        // The vehicle field becomes visible only once the first Login press has fetched the
        // vehicles.
        waitFor("the vehicle list", () -> login.findViewById(R.id.userVehicalET).getVisibility() == View.VISIBLE);
        return login;
    }

    protected static void pickVehicle(LoginActivity login, int which) {
        click(login, R.id.userVehicalET);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(which);
    }

    /** Logs in with the first vehicle and opens the main screen the login starts. */
    protected MainFragmentActivity logIn(String user, String password) {
        LoginActivity login = fetchVehicles(user, password);
        pickVehicle(login, 0);
        click(login, R.id.loginButton);
        // Robolectric records the start but does not run the activity, so the test builds it from
        // the recorded intent.
        Intent main = waitForStartedActivity(login);
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainFragmentActivity.class, main).setup();
        return mainController.get();
    }

    /** Stops the stub server, as when the dispatch service is down. */
    protected void stopServer() throws Exception {
        // Waiting for the exit lets the next test's server bind the port. A second call from
        // tearDown after a test has stopped it is harmless.
        server.destroy();
        server.waitFor();
    }

    /** What another device or the dispatch office asks of the server, as the app would ask it. */
    protected static String stub(String page, String query) throws Exception {
        // Default port 443, the same server the app talks to.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://localhost/android/" + page + "?" + query).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A camera app, granted to the app, that the photo buttons can start. */
    protected void installCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The intent filter needs CATEGORY_DEFAULT, because implicit startActivity calls only
        // resolve to activities that declare it.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** Lets the main looper run for a while of real time, for answers that change nothing in sight. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // One second of real time, with the looper drained throughout.
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    /** The pull-to-refresh page that holds the view. */
    protected static PullToRefreshBase<?> refreshPage(View inside) {
        View page = inside;
        // The view must sit inside a pull-to-refresh page; without one, the walk reaches a null
        // parent and throws.
        while (!(page instanceof PullToRefreshBase)) {
            page = (View) page.getParent();
        }
        return (PullToRefreshBase<?>) page;
    }

    /** A finger pulling the page that holds the view down from its top, and letting go. */
    protected static void pullDown(View inside) {
        View page = refreshPage(inside);
        long time = SystemClock.uptimeMillis();
        // The touch starts at y 10, moves to y 60 through 610 in steps of 50 (12 moves) and lifts
        // at 610: a 600-pixel pull over 700 ms.
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            page.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 50, 610, 0));
        // One second of looper time lets the release animation end and the refresh listener run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of a section's rows, by their trip id, in the order shown. */
    protected static List<String> tripIds(View section) {
        List<String> ids = new ArrayList<>();
        LinearLayout layout = (LinearLayout) section;
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Children without a trip id, such as the "no schedule" line, are skipped.
            TextView id = layout.getChildAt(i).findViewById(R.id.callIdTV);
            if (id != null) {
                ids.add(id.getText().toString());
            }
        }
        return ids;
    }
}
