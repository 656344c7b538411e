/*
 * Walks single trips through the detail screen. It covers the read-only view before clock-in,
 * acknowledge and deny for pending trips, arrived and not-at-home, pick-up with start mileage and
 * a signature, and drop-off with end mileage, a signature and payment. Helpers clock in through
 * the dialog, open a trip's detail activity from its row, and return to the main screen with pause
 * and resume so it fetches again. After each change, the test states the full expected order of
 * today's trips across the sections in SECTIONS, which shows where each trip moved.
 */
package com.ellavio.nemt_care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellavio.nemt_care.Activities.MainFragmentActivity;
import com.ellavio.nemt_care.Activities.PaymentScreen;
import com.ellavio.nemt_care.Activities.SchedualDetailActivity;
import com.ellavio.nemt_care.Activities.SignatureActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TripTest extends DispatchStubTest {
    /**
     * shownTrips joins these sections in this order. The two-man team section is not in the list,
     * so its trips never appear in these lists.
     */
    private static final int[] SECTIONS = {R.id.currentScheduleLinearLayout, R.id.nextScheduleLinearLayout,
            R.id.remainingScheduleLinearLayout, R.id.pendingScheduleLinearLayout};

    /** Logs in, clocks in (not the first clock-in of the day) and shows today's trips. */
    private MainFragmentActivity clockedIn() {
        MainFragmentActivity main = logIn("driver1", "secret1");
        click(main, R.id.checkInCheckOutButton);
        // Clicking radioNo alone sends the clock-in; update is not pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.radioNo).performClick();
        waitFor("the clock-in", () -> text(main, R.id.checkInTimeTV).equals("Clock Out"));
        click(main, R.id.schedualScreenIB);
        return main;
    }

    /** Today's trips in the order shown, section by section. */
    private static List<String> shownTrips(Activity main) {
        List<String> ids = new ArrayList<>();
        for (int section : SECTIONS) {
            ids.addAll(tripIds(main.findViewById(section)));
        }
        return ids;
    }

    /** Back on the main screen after a trip screen closed: it resumes and fetches the trips again. */
    private List<String> backOnSchedule(List<String> expected) {
        // Pausing and resuming makes the activity fetch its trips again. The wait compares the
        // whole list, so a missing or extra trip also fails.
        mainController.pause().resume();
        waitFor("the trips " + expected, () -> shownTrips(mainController.get()).equals(expected));
        return expected;
    }

    private static SchedualDetailActivity openTrip(MainFragmentActivity main, String tripId) {
        // Waits until the trip is shown, so the row search below does not run on an empty screen.
        waitFor("trip " + tripId, () -> shownTrips(main).contains(tripId));
        for (int section : SECTIONS) {
            LinearLayout rows = main.findViewById(section);
            // Index 0 of each section is skipped, since trip rows start at 1.
            for (int i = 1; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (((TextView) row.findViewById(R.id.callIdTV)).getText().toString().equals(tripId)) {
                    row.findViewById(R.id.callDetailesIM).performClick();
                    // The recorded detail intent is used to build the activity, because started
                    // activities are only recorded and not launched.
                    return Robolectric.buildActivity(SchedualDetailActivity.class, nextStartedActivity(main)).setup().get();
                }
            }
        }
        throw new AssertionError("no row for trip " + tripId);
    }

    private static View statusDialog(SchedualDetailActivity trip) {
        click(trip, R.id.callUpdateButton);
        // Returns the status dialog's decor view, so callers can find its radios and fields.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private static void sign(SignatureActivity signature) {
        ViewGroup frame = signature.findViewById(R.id.signatureFrame);
        View pad = frame.getChildAt(0);
        long time = SystemClock.uptimeMillis();
        // One stroke from (20,20) through (120,60) to (160,40) over 100 ms. All three events share
        // the same down time, which is what a signature requires here.
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 160, 40, 0));
    }

    @Test
    public void detailShowsEveryFieldAndIsReadOnlyUntilClockIn() {
        MainFragmentActivity main = logIn("driver1", "secret1");
        click(main, R.id.schedualScreenIB);
        SchedualDetailActivity notYet = openTrip(main, "1004");
        // Before clock-in, update is hidden and the clock-in toast is shown.
        assertEquals(View.GONE, notYet.findViewById(R.id.callUpdateButton).getVisibility());
        assertTrue(ShadowToast.showedToast("You have to ClockIn First, For update call status."));

        // clockedIn logs in again and returns a new main activity.
        main = clockedIn();
        SchedualDetailActivity trip = openTrip(main, "1004");
        assertEquals("1004", text(trip, R.id.sd_callIdTV));
        assertEquals("C1004", text(trip, R.id.tripnumberv));
        assertEquals("3.4", text(trip, R.id.sd_loadedMilesTV));
        assertEquals("Dan Price", text(trip, R.id.sd_clientNameTV));
        assertEquals("13:00:00", text(trip, R.id.sd_pickupTimeTV));
        assertEquals("22 Maple Ct, Apt 9", text(trip, R.id.sd_clientAddressTV));
        assertEquals("15 Lake Dr", text(trip, R.id.sd_dropAddressTV));
        assertEquals("180 lbs", text(trip, R.id.sd_weightTV));
        assertTrue(trip.findViewById(R.id.sd_weightTV_layout).isShown());
        assertEquals("No team", text(trip, R.id.teamv));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.callUpdateButton).getVisibility());
        // The acknowledge button is hidden for this trip, since it is not pending.
        assertEquals(View.GONE, trip.findViewById(R.id.callAcknowledgeButton).getVisibility());

        click(trip, R.id.sd_clientAddressTV);
        assertEquals("google.navigation:q=22 Maple Ct", nextStartedActivity(trip).getDataString());
        click(trip, R.id.sd_dropAddressTV);
        assertEquals("google.navigation:q=15 Lake Dr", nextStartedActivity(trip).getDataString());
        click(trip, R.id.sd_clientPhoneTV);
        assertEquals("tel:555-0104", nextStartedActivity(trip).getDataString());
        click(trip, R.id.sd_pickupPhoneTV);
        assertEquals("tel:555-0204", nextStartedActivity(trip).getDataString());
    }

    @Test
    public void pendingTripsAreAcknowledgedOrDenied() {
        MainFragmentActivity main = clockedIn();
        SchedualDetailActivity pending = openTrip(main, "1001");
        // Acknowledging finishes the detail screen after the server replies.
        click(pending, R.id.callAcknowledgeButton);
        waitFor("the acknowledgement", pending::isFinishing);
        assertTrue(ShadowToast.showedToast("Call status updated."));
        // 1001 leaves pending and now comes right after 1005.
        backOnSchedule(List.of("1004", "1005", "1001", "1003", "1002", "1010"));

        SchedualDetailActivity denied = openTrip(main, "1010");
        click(denied, R.id.callCancelButton);
        waitFor("the denial", denied::isFinishing);
        backOnSchedule(List.of("1004", "1005", "1001", "1003", "1002"));
        // With 1010 denied, pending is empty and its no-schedule text shows.
        assertTrue(main.findViewById(R.id.pendingNoSchedualTV).isShown());
    }

    @Test
    public void arrivedAndNotAtHomeAreSent() {
        MainFragmentActivity main = clockedIn();
        SchedualDetailActivity assigned = openTrip(main, "1002");
        View dialog = statusDialog(assigned);
        // Picked-up is not offered for a trip that has not yet been marked arrived.
        assertEquals(View.GONE, dialog.findViewById(R.id.radio_picked).getVisibility());
        dialog.findViewById(R.id.radio_arrived).performClick();
        click(dialog, R.id.callAcknowledgeButton);
        waitFor("the arrival", assigned::isFinishing);

        SchedualDetailActivity absent = openTrip(main, "1003");
        dialog = statusDialog(absent);
        dialog.findViewById(R.id.radio_notAtHome).performClick();
        ((EditText) dialog.findViewById(R.id.commentsBoxET)).setText("Nobody answered & door locked");
        click(dialog, R.id.callAcknowledgeButton);
        waitFor("the not-at-home", absent::isFinishing);
        // 1002 now leads the list, and 1003 is no longer shown.
        backOnSchedule(List.of("1002", "1004", "1005", "1001", "1010"));
    }

    @Test
    public void pickedUpNeedsStartMileageThenTheSignature() {
        MainFragmentActivity main = clockedIn();
        SchedualDetailActivity arrived = openTrip(main, "1004");
        View dialog = statusDialog(arrived);
        // Without a start mileage, submit shows a toast and the dialog stays open.
        click(dialog, R.id.callAcknowledgeButton);
        assertTrue(ShadowToast.showedToast("You must enter start mileage"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((EditText) dialog.findViewById(R.id.startmilage)).setText("48300");
        dialog.findViewById(R.id.paperWorkCheckBox).performClick();
        click(dialog, R.id.callAcknowledgeButton);

        // The signature screen receives the status "Pick" and the trip id.
        Intent signing = waitForStartedActivity(arrived);
        assertEquals("Pick", signing.getStringExtra("Status"));
        assertEquals("1004", signing.getStringExtra("TripId"));
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, signing).setup().get();
        // Submitting before drawing shows "Please sign first".
        click(signature, R.id.submitSignatureButton);
        assertTrue(ShadowToast.showedToast("Please sign first"));
        sign(signature);
        click(signature, R.id.submitSignatureButton);
        waitFor("the signature upload", signature::isFinishing);
        // After a pick-up signature no other screen opens, unlike a drop-off, which goes on to
        // payment.
        assertNull(nextStartedActivity(signature));
        // 1005 is now first and 1004 second.
        backOnSchedule(List.of("1005", "1004", "1003", "1002", "1001", "1010"));
    }

    @Test
    public void droppedTripIsSignedThenPaid() throws Exception {
        MainFragmentActivity main = clockedIn();
        SchedualDetailActivity picked = openTrip(main, "1005");
        click(picked, R.id.callUpdateButton);
        View drop = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Without an end mileage, update only shows the toast.
        click(drop, R.id.upadte);
        assertTrue(ShadowToast.showedToast("You must enter end mileage"));
        ((EditText) drop.findViewById(R.id.endmilage)).setText("48350");
        click(drop, R.id.upadte);

        Intent signing = waitForStartedActivity(picked);
        assertEquals("Drop", signing.getStringExtra("Status"));
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, signing).setup().get();
        sign(signature);
        click(signature, R.id.submitSignatureButton);
        // The drop-off signature starts PaymentScreen and finishes itself.
        Intent paying = waitForStartedActivity(signature);
        assertTrue(signature.isFinishing());

        PaymentScreen payment = Robolectric.buildActivity(PaymentScreen.class, paying).setup().get();
        assertEquals("Private Pay", text(payment, R.id.tv_btype));
        assertEquals("Cash", text(payment, R.id.tv_modofpayment));
        assertEquals("$10.00", text(payment, R.id.tv_precollectedamount));
        assertEquals("$45.00", text(payment, R.id.tv_amount_tobe_collected));
        assertEquals("00:15", text(payment, R.id.tv_estimated_prewaittime));
        assertEquals("Yes", ((Spinner) payment.findViewById(R.id.spinner)).getSelectedItem().toString());
        // Payment is refused until a wait time is set.
        click(payment, R.id.loginBtn);
        assertTrue(ShadowToast.showedToast("Please enter the wait time"));

        click(payment, R.id.ed_tip);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 0 h 20 min is shown as "00:20" once the positive button is pressed.
        picker.updateTime(0, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("00:20", text(payment, R.id.ed_tip));
        type(payment, R.id.ammountET, "45.00");
        click(payment, R.id.loginBtn);
        waitFor("the payment and the completed trip", payment::isFinishing);
        assertTrue(ShadowToast.showedToast("Payment Updated"));
        backOnSchedule(List.of("1004", "1003", "1002", "1001", "1010"));
        // The stub's pending list no longer contains 1005.
        assertFalse(stub("driver_schedule.php", "action=getPendingSchedule_List&driverID=D100").contains("\"1005\""));
    }
}
