/*
 * Checks the pay page's figures for the last day worked, and the fuel-receipt form's checks and
 * upload. The receipt test meets the form's checks in order: empty fields, then a missing photo,
 * then the camera permission. A photo is written to the capture intent's EXTRA_OUTPUT uri before
 * the result is returned. A second receipt shows that an accepted photo is not reused.
 */
package com.ellavio.nemt_care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.ellavio.nemt_care.Activities.MainFragmentActivity;

import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayAndReceiptTest extends DispatchStubTest {

    @Test
    public void paySummaryShowsTheLastDayWorked() {
        MainFragmentActivity main = logIn("driver1", "secret1");
        click(main, R.id.payDetaliesScreenIB);
        // Only the hours are waited for; the other figures are read once they appear.
        waitFor("the pay figures", () -> text(main, R.id.yesterday_hours).equals("8.00"));
        assertEquals("$159.25", text(main, R.id.yesterday_amount));
        assertEquals("1", text(main, R.id.yesterday_pr_runs));
        assertEquals("12.5", text(main, R.id.yesterday_pr_miles));
        assertEquals("Approved", text(main, R.id.yesterday_status));
        assertEquals("$18.50", text(main, R.id.currentPay_hourlyRate));
        // Only the label's prefix is checked, since the rest depends on the date.
        assertTrue(text(main, R.id.lastPayPeriodLabel).startsWith("Last Pay Period (20"));
    }

    @Test
    public void fuelReceiptIsUploadedWithItsPhoto() throws Exception {
        MainFragmentActivity main = logIn("driver1", "secret1");
        click(main, R.id.recipetScreenIB);
        click(main, R.id.submitButton);
        assertTrue(ShadowToast.showedToast("Kindly enter valid text is Required feilds"));
        type(main, R.id.totalGallonET, "12.4");
        type(main, R.id.pricePerGallonET, "3.59");
        type(main, R.id.currentVehicleMillageET, "48400");
        click(main, R.id.submitButton);
        assertTrue(ShadowToast.showedToast("Kindly select Receipt Image"));

        click(main, R.id.uploadReciptIB);
        // Without installCamera, the first camera press only asks for the CAMERA permission.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        installCamera();
        click(main, R.id.uploadReciptIB);
        Intent capture = nextStartedActivity(main);
        Uri photoFile = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap receipt = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        receipt.eraseColor(Color.WHITE);
        // Writes a 120x200 white JPEG at quality 90 into the uri that the capture intent named.
        try (OutputStream out = app.getContentResolver().openOutputStream(photoFile)) {
            receipt.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        click(main, R.id.submitButton);
        // Cleared fields are the sign that the receipt was accepted.
        waitFor("the accepted receipt", () -> text(main, R.id.totalGallonET).isEmpty());
        assertEquals("", text(main, R.id.currentVehicleMillageET));

        type(main, R.id.totalGallonET, "9.1");
        type(main, R.id.pricePerGallonET, "3.61");
        type(main, R.id.currentVehicleMillageET, "48650");
        // The toast count proves that exactly one toast follows the submit, and that it is the
        // missing-photo one.
        int toasts = ShadowToast.shownToastCount();
        click(main, R.id.submitButton);
        assertEquals("the next receipt needs its own photo", toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Kindly select Receipt Image", ShadowToast.getTextOfLatestToast());
    }
}
