/*
 * Tests the main screen as a whole: page switching, the map page, the background work that keeps a
 * session running, and requests that fail after the screen is gone. The session test follows one
 * path. Login holds a wake lock, queues a TestServices start and schedules a 15-minute
 * SchedulerJjob. The job and the alarm each start the service again. After logout, neither starts
 * it any more. The last test swaps the stub for a socket holder, so network callbacks arrive only
 * after the activity is destroyed.
 */
package com.ellavio.nemt_care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ellavio.nemt_care.Activities.LoginActivity;
import com.ellavio.nemt_care.Activities.MainFragmentActivity;
import com.ellavio.nemt_care.Receiver.AlarmReceiver;
import com.ellavio.nemt_care.Services.SchedulerJjob;
import com.ellavio.nemt_care.Services.TestServices;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

public class MainScreenTest extends DispatchStubTest {

    @Test
    public void bottomButtonsShowTheSixPages() {
        MainFragmentActivity main = logIn("driver1", "secret1");
        ViewPager pager = main.findViewById(R.id.viewpager);
        int[] buttons = {R.id.homeScreenIB, R.id.schedualScreenIB, R.id.nextSchedualScreenIB, R.id.mapScreenIB,
                R.id.payDetaliesScreenIB, R.id.recipetScreenIB};
        // Pages are visited from the last button back to the first, so every click changes the
        // pager. Page 0 is therefore checked after a real move rather than as the starting page.
        for (int page = buttons.length - 1; page >= 0; page--) {
            click(main, buttons[page]);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Maria Lopez", ((TextView) main.findViewById(R.id.userFullNameTV)).getText().toString());
    }

    @Test
    public void mapPageShowsTheAddressesAndNavigates() {
        MainFragmentActivity main = logIn("driver1", "secret1");
        // Calling the activity method directly switches the pager to page 3, the slot of
        // mapScreenIB in the button order above.
        main.showLocationOnMapFragment("12 Elm St", "900 River Rd");
        // Idles the looper so the page change and the address texts posted by the call take
        // effect.
        shadowOf(main.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        TextView pickup = main.findViewById(R.id.pickupAddressTV);
        TextView drop = main.findViewById(R.id.dropAddressTV);
        assertEquals("12 Elm St", pickup.getText().toString());
        assertEquals("900 River Rd", drop.getText().toString());
        pickup.performClick();
        assertEquals("google.navigation:q=12 Elm St", nextStartedActivity(main).getDataString());
        drop.performClick();
        assertEquals("google.navigation:q=900 River Rd", nextStartedActivity(main).getDataString());
    }

    @Test
    public void servicesKeepTheSessionAliveUntilLogout() {
        MainFragmentActivity main = logIn("driver1", "secret1");
        // The latest wake lock is taken to be the one login acquired. It is checked again after
        // logout.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Each getNextStartedService call takes the next queued start intent, so later calls see
        // only starts made after this one.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("Start", start.getAction());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(SchedulerJjob.class.getName(), job.getService().getClassName());
        // 15 * 60 * 1000 = 900000 ms, a 15-minute period.
        assertEquals(15 * 60 * 1000, job.getIntervalMillis());

        // The service receives the login's Start intent as start id 1. The same controller later
        // receives the Stop intent as start id 2.
        ServiceController<TestServices> service = Robolectric.buildService(TestServices.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification must carry FLAG_ONGOING_EVENT.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The job is run by hand with null parameters and, while logged in, queues another Start.
        Robolectric.buildService(SchedulerJjob.class).create().get().onStartJob(null);
        assertEquals("Start", shadowOf(app).getNextStartedService().getAction());
        main.start();
        // The next scheduled alarm's PendingIntent is unwrapped to its saved intent, which is then
        // delivered to AlarmReceiver by hand.
        Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, alarm);
        assertEquals("Start", shadowOf(app).getNextStartedService().getAction());

        click(main, R.id.logoutIB);
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(wakeLock.isHeld());
        // Pending jobs are checked only after destroy, and the Stop intent is read after it too.
        mainController.destroy();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("Stop", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        // The Stop intent makes the service stop itself and leave the foreground.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        // After logout, running the job and the alarm again queues no start intent.
        Robolectric.buildService(SchedulerJjob.class).create().get().onStartJob(null);
        new AlarmReceiver().onReceive(app, alarm);
        assertNull(shadowOf(app).getNextStartedService());
        // The default of true makes this fail unless the logged-in flag was actually written as
        // false.
        assertFalse(app.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE)
                .getBoolean("QST_DRIVER_LOGGEDIN_STATUS", true));
    }

    @Test
    public void requestsFailingAfterTheScreenClosedCrashNothing() throws Exception {
        installCamera();
        MainFragmentActivity main = logIn("driver1", "secret1");
        settle();
        // Each pull-to-refresh wrapper is captured now, so its refreshing state can still be read
        // after the activity is destroyed.
        PullToRefreshBase<?> pay = refreshPage(main.findViewById(R.id.yesterday_hours));
        PullToRefreshBase<?> schedule = refreshPage(main.findViewById(R.id.currentScheduleLinearLayout));
        PullToRefreshBase<?> nextDay = refreshPage(main.findViewById(R.id.nextDayScheduleLinearLayout));
        stopServer();
        // In the stub's place, a server that holds each request until the screen has closed.
        List<Socket> held = Collections.synchronizedList(new ArrayList<>());
        // Listens on loopback port 443 with a backlog of 50. Try-with-resources closes it before
        // the held sockets are answered.
        try (ServerSocket holder = new ServerSocket(443, 50, InetAddress.getLoopbackAddress())) {
            // Accepts connections until close() makes accept throw; the empty catch then ends the
            // thread.
            new Thread(() -> {
                try {
                    while (true) {
                        held.add(holder.accept());
                    }
                } catch (Exception closed) {
                }
            }).start();
            click(main, R.id.recipetScreenIB);
            type(main, R.id.totalGallonET, "12.4");
            type(main, R.id.pricePerGallonET, "3.59");
            type(main, R.id.currentVehicleMillageET, "48400");
            click(main, R.id.uploadReciptIB);
            Intent capture = nextStartedActivity(main);
            try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The result carries no data, because the photo was already written to the
            // EXTRA_OUTPUT uri.
            shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
            click(main, R.id.submitButton);
            click(main, R.id.payDetaliesScreenIB);
            pullDown(pay);
            click(main, R.id.schedualScreenIB);
            pullDown(schedule);
            click(main, R.id.nextSchedualScreenIB);
            pullDown(nextDay);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // The wait uses >= 5 because more requests than the five listed may arrive while the
            // screen is open.
            waitFor("the receipt, pay, schedule, next-day and message requests", () -> held.size() >= 5);
            // The activity is destroyed while every request is still held, so any reply or failure
            // reaches a closed screen.
            mainController.pause().stop().destroy();
        }
        for (Socket request : held) {
            // Each request gets bytes that are not a TLS handshake, and its output is shut, so the
            // request fails instead of hanging.
            request.getOutputStream().write("no TLS\r\n".getBytes(StandardCharsets.US_ASCII));
            request.shutdownOutput();
        }
        // The refresh indicators must stop even though their screen is gone. settle() then runs
        // the remaining callbacks, and any crash in them fails the test.
        waitFor("the failed refreshes", () -> !pay.isRefreshing() && !schedule.isRefreshing() && !nextDay.isRefreshing());
        settle();
        // The held sockets are closed only after every failure has been handled.
        for (Socket request : held) {
            request.close();
        }
    }
}
