/*
 * Checks how today's trips and the next day's trips are split across the schedule sections, and
 * what a pull-to-refresh does after the stub's trip states change. tripIds reads a section's trip
 * ids in display order.
 */
package com.ellavio.nemt_care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ellavio.nemt_care.Activities.MainFragmentActivity;
import com.ellavio.nemt_care.Activities.SchedualDetailActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScheduleTest extends DispatchStubTest {

    @Test
    public void todaysSectionsComeInStatusThenPickupOrder() throws Exception {
        MainFragmentActivity main = logIn("driver1", "secret1");
        click(main, R.id.schedualScreenIB);
        View current = main.findViewById(R.id.currentScheduleLinearLayout);
        View remaining = main.findViewById(R.id.remainingScheduleLinearLayout);
        View pending = main.findViewById(R.id.pendingScheduleLinearLayout);
        // Once the current section has trips, the other sections are read without waiting.
        waitFor("today's trips", () -> !tripIds(current).isEmpty());
        assertEquals(List.of("1004"), tripIds(current));
        assertEquals(List.of("1005"), tripIds(main.findViewById(R.id.nextScheduleLinearLayout)));
        // 1003 comes before 1002, so order within a section is not by id.
        assertEquals(List.of("1003", "1002"), tripIds(remaining));
        assertEquals(List.of("1001", "1010"), tripIds(pending));
        assertEquals(List.of("1006"), tripIds(main.findViewById(R.id.twoManTeamScheduleLinearLayout)));
        assertEquals(View.GONE, main.findViewById(R.id.currentNoSchedualTV).getVisibility());

        ((LinearLayout) current).getChildAt(1).findViewById(R.id.mapIB).performClick();
        assertEquals("google.navigation:q=22 Maple Ct", nextStartedActivity(main).getDataString());

        // Acknowledging 1001 and giving 1002 status 2 on the stub moves 1001 out of pending and to
        // the front of remaining.
        stub("driver_schedule.php", "action=updateAcknowledge_status&driverID=D100&tripID=1001");
        stub("driver_schedule.php", "action=updateCurrentTrip_Status&driverID=D100&tripID=1002&tripstatus=2");
        pullDown(current);
        waitFor("the refreshed list", () -> tripIds(pending).equals(List.of("1010")));
        assertEquals(List.of("1001", "1003", "1002"), tripIds(remaining));
    }

    @Test
    public void nextDayTripsAreListedReadOnly() throws Exception {
        MainFragmentActivity main = logIn("driver1", "secret1");
        click(main, R.id.nextSchedualScreenIB);
        LinearLayout list = main.findViewById(R.id.nextDayScheduleLinearLayout);
        waitFor("tomorrow's trips", () -> !tripIds(list).isEmpty());
        assertEquals(List.of("1007", "1008"), tripIds(list));
        assertEquals(View.GONE, main.findViewById(R.id.nextDayNoSchedualTV).getVisibility());

        // Child 2 is the second trip row, 1008.
        list.getChildAt(2).findViewById(R.id.callDetailesIM).performClick();
        Intent detail = nextStartedActivity(main);
        SchedualDetailActivity trip = Robolectric.buildActivity(SchedualDetailActivity.class, detail).setup().get();
        for (int button : new int[]{R.id.callAcknowledgeButton, R.id.callCancelButton, R.id.callUpdateButton}) {
            assertEquals(View.GONE, trip.findViewById(button).getVisibility());
        }
        // Opening a next-day trip shows no clock-in toast, unlike today's trips before clock-in.
        assertFalse(ShadowToast.showedToast("You have to ClockIn First, For update call status."));

        // Denying both next-day trips empties the list, and the no-schedule text is shown in its
        // place.
        stub("driver_schedule.php", "action=denytrip_status&driverID=D100&tripID=1007");
        stub("driver_schedule.php", "action=denytrip_status&driverID=D100&tripID=1008");
        pullDown(list);
        waitFor("the emptied list", () -> tripIds(list).isEmpty());
        assertTrue(main.findViewById(R.id.nextDayNoSchedualTV).isShown());
    }
}
