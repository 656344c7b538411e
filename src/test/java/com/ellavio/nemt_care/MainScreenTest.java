package com.ellavio.nemt_care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ellavio.nemt_care.Activities.LoginActivity;
import com.ellavio.nemt_care.Activities.MainFragmentActivity;
import com.ellavio.nemt_care.Receiver.AlarmReceiver;
import com.ellavio.nemt_care.Services.SchedulerJjob;
import com.ellavio.nemt_care.Services.TestServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class MainScreenTest extends DispatchStubTest {

    @Test
    public void bottomButtonsShowTheSixPages() {
        MainFragmentActivity main = logIn("driver1", "secret1");
        ViewPager pager = main.findViewById(R.id.viewpager);
        int[] buttons = {R.id.homeScreenIB, R.id.schedualScreenIB, R.id.nextSchedualScreenIB, R.id.mapScreenIB,
                R.id.payDetaliesScreenIB, R.id.recipetScreenIB};
        for (int page = buttons.length - 1; page >= 0; page--) {
            click(main, buttons[page]);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Maria Lopez", ((TextView) main.findViewById(R.id.userFullNameTV)).getText().toString());
    }

    @Test
    public void mapPageShowsTheAddressesAndNavigates() {
        MainFragmentActivity main = logIn("driver1", "secret1");
        main.showLocationOnMapFragment("12 Elm St", "900 River Rd");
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
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("Start", start.getAction());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(SchedulerJjob.class.getName(), job.getService().getClassName());
        assertEquals(15 * 60 * 1000, job.getIntervalMillis());

        ServiceController<TestServices> service = Robolectric.buildService(TestServices.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Robolectric.buildService(SchedulerJjob.class).create().get().onStartJob(null);
        assertEquals("Start", shadowOf(app).getNextStartedService().getAction());
        main.start();
        Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, alarm);
        assertEquals("Start", shadowOf(app).getNextStartedService().getAction());

        click(main, R.id.logoutIB);
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("Stop", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        Robolectric.buildService(SchedulerJjob.class).create().get().onStartJob(null);
        new AlarmReceiver().onReceive(app, alarm);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(app.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE)
                .getBoolean("QST_DRIVER_LOGGEDIN_STATUS", true));
    }
}
