/*
 * Drives the home screen's clock dialog and the dispatch chat against the stub server, using
 * helpers inherited from DispatchStubTest. Each test logs in first, acts on views by id, and uses
 * waitFor wherever a server reply has to reach the screen. The checkInTimeTV label reads "Clock
 * In" while clocked out and "Clock Out" while clocked in. A clock change is confirmed both on that
 * label and in the stub's GetMessages reply for driver D100. Pushed chat messages enter through
 * MessagingService and show up only after the main looper has run for a while.
 */
package com.ellavio.nemt_care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavio.nemt_care.Activities.MainFragmentActivity;
import com.ellavio.nemt_care.fcm.MessagingService;
import com.ellavio.nemt_care.fcm.UserSessionManager;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenTest extends DispatchStubTest {

    /**
     * Presses the clock button and clicks the given answer radio, then returns the dialog so
     * callers can fill its fields. With radioNo, callers only wait for the label to flip and never
     * press update, so that click alone sends the clock change.
     */
    private static Dialog openClockDialog(Activity main, int answer) {
        click(main, R.id.checkInCheckOutButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(answer).performClick();
        return dialog;
    }

    @Test
    public void clocksInWithMileageAndOdometerPhotoThenOut() throws Exception {
        // installCamera has to come before the camera press. In PayAndReceiptTest, a press without
        // it only requests the CAMERA permission.
        installCamera();
        MainFragmentActivity main = logIn("driver1", "secret1");
        assertEquals("Clock In", text(main, R.id.checkInTimeTV));

        Dialog dialog = openClockDialog(main, R.id.radioYes);
        assertEquals("Is this your first clock in ?", ((TextView) dialog.findViewById(R.id.tv_question)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pic_layout).getVisibility());
        ((EditText) dialog.findViewById(R.id.edin_or)).setText("48210");
        ImageButton camera = dialog.findViewById(R.id.uploadReciptIB);
        camera.performClick();
        // The capture intent is answered below with a 64x48 bitmap in the "data" extra, which is
        // the thumbnail form of a camera result.
        Intent capture = nextStartedActivity(main);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Update is pressed only once both the mileage and the photo are in.
        // firstClockInNeedsMileageAndPhoto shows that a missing one keeps the dialog open.
        click(dialog.getWindow().getDecorView(), R.id.upadte);

        waitFor("the clock-in", () -> text(main, R.id.checkInTimeTV).equals("Clock Out"));
        // The upload counts as finished once the camera button's drawable has been set from
        // recipt_pic again.
        waitFor("the odometer upload", () -> shadowOf(camera.getDrawable()).getCreatedFromResId() == R.drawable.recipt_pic);
        // Reads the stub's GetMessages reply for D100, which must carry the in status after the
        // clock-in.
        assertTrue(stub("driver_schedule.php", "action=GetMessages&driverID=D100").contains("\"clockstatus\": \"in\""));

        openClockDialog(main, R.id.radioNo);
        waitFor("the clock-out", () -> text(main, R.id.checkInTimeTV).equals("Clock In"));
        assertTrue(stub("driver_schedule.php", "action=GetMessages&driverID=D100").contains("\"clockstatus\": \"out\""));
    }

    @Test
    public void firstClockInNeedsMileageAndPhoto() {
        MainFragmentActivity main = logIn("driver1", "secret1");
        Dialog dialog = openClockDialog(main, R.id.radioYes);
        click(dialog.getWindow().getDecorView(), R.id.upadte);
        // The toast text has a double space and must match exactly.
        assertTrue(ShadowToast.showedToast("Please enter the  mileage "));
        ((EditText) dialog.findViewById(R.id.edin_or)).setText("48210");
        click(dialog.getWindow().getDecorView(), R.id.upadte);
        assertTrue(ShadowToast.showedToast("Please Take a Picture "));
        assertTrue(dialog.isShowing());
        assertEquals("Clock In", text(main, R.id.checkInTimeTV));
    }

    @Test
    public void updateWithNoAnswerClocksInAndOutAsNotTheFirst() throws Exception {
        MainFragmentActivity main = logIn("driver1", "secret1");
        click(main, R.id.checkInCheckOutButton);
        // Update is pressed with neither radio chosen. It still clocks in, and the label flips
        // just as it does for a not-first answer.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.upadte);
        waitFor("the clock-in", () -> text(main, R.id.checkInTimeTV).equals("Clock Out"));
        click(main, R.id.checkInCheckOutButton);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.upadte);
        waitFor("the clock-out", () -> text(main, R.id.checkInTimeTV).equals("Clock In"));
        assertTrue(stub("driver_schedule.php", "action=GetMessages&driverID=D100").contains("\"clockstatus\": \"out\""));
    }

    @Test
    public void sendsAMessageToDispatch() {
        MainFragmentActivity main = logIn("driver1", "secret1");
        type(main, R.id.userEnterdMessageTV, "Running 5 minutes late");
        click(main, R.id.messageSendButton);
        // The bubble view does not exist until the send comes back, so the wait tests for the id
        // before the text is read.
        waitFor("the message bubble", () -> main.findViewById(R.id.userMessageTV) != null);
        assertEquals("Running 5 minutes late", ((TextView) main.findViewById(R.id.userMessageTV)).getText().toString());
        // A sent message clears the input field.
        assertEquals("", ((EditText) main.findViewById(R.id.userEnterdMessageTV)).getText().toString());

        LinearLayout chat = main.findViewById(R.id.chatMessagesLinearLayout);
        type(main, R.id.userEnterdMessageTV, "At door #2 & waiting");
        click(main, R.id.messageSendButton);
        // The chat layout holds one child before the first bubble, so two messages make three
        // children and the second message sits at index 2.
        waitFor("the second bubble", () -> chat.getChildCount() == 3);
        assertEquals("At door #2 & waiting", ((TextView) chat.getChildAt(2).findViewById(R.id.userMessageTV)).getText().toString());
    }

    @Test
    public void pollShowsPushedMessagesOnceAndSyncsTheClock() throws Exception {
        MainFragmentActivity main = logIn("driver1", "secret1");
        LinearLayout chat = main.findViewById(R.id.chatMessagesLinearLayout);
        // The service is built directly, so onMessageReceived can be called with hand-made
        // RemoteMessages and no real push delivery.
        MessagingService push = Robolectric.buildService(MessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("dispatch").addData("message", "Call the office").build());
        push.onMessageReceived(new RemoteMessage.Builder("dispatch").addData("message", "Trip 1002 moved to 11:45").build());
        // Sends a clock-in for D100 straight to the stub instead of through the dialog, so a
        // "Clock Out" label afterwards can only come from the poll.
        stub("driver_login.php", "action=clockin&driverID=D100&mileage=&selected_value=No");

        // Five seconds of main-looper time let the poll run. The waitFor below covers work that
        // finishes off the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("the pushed messages", () -> chat.getChildCount() == 3);
        assertEquals("Call the office", ((TextView) chat.getChildAt(1)).getText().toString());
        assertEquals("Trip 1002 moved to 11:45", ((TextView) chat.getChildAt(2)).getText().toString());
        assertEquals("Clock Out", text(main, R.id.checkInTimeTV));
        // Once shown, the stored gcmmsg entry is empty, which is why a later poll has nothing left
        // to add.
        assertEquals("", new UserSessionManager().getmsg(app, "gcmmsg"));

        // A second five-second period plus settle() checks that the two messages are not shown a
        // second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(3, chat.getChildCount());
    }
}
