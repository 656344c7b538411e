/*
 * Turns a finger-drawn signature into a Base64 PNG and posts it, with the driver, trip and status
 * taken from the launching intent, to the signature uploader on the intent's domain. Submit goes
 * ahead only after SignatureView has seen a finger move. The server answers with JSON. When its
 * "status" is "true", the screen finishes, and for the status "Drop" it first starts PaymentScreen
 * with figures read from CallDetailSingleton. Any other answer shows a retry toast and leaves the
 * signature in place.
 */
package com.ellavio.nemt_care.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_care.WebserviceManger.RequestParams;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The patient signs on screen; the signature is uploaded for the trip. After a pick up the screen
 * closes; after a drop it goes on to PaymentScreen with the trip's billing figures.
 */
public class SignatureActivity extends Activity {
    private SignatureView signatureView;
    /**
     * These come from the intent extras in onCreate and are sent unchanged. status is also
     * compared with "Drop" after a successful upload.
     */
    private String driverId, domainUrl, tripId, status;
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * The dialog made in onCreate only lets isShowing be called before the first upload. onStart
     * replaces it with the dialog that ProgressDialog.show returns.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signature);

        Intent intent = getIntent();
        driverId = intent.getStringExtra("DriverId");
        domainUrl = intent.getStringExtra("DomainUrl");
        tripId = intent.getStringExtra("TripId");
        status = intent.getStringExtra("Status");

        // FrameLayout's default layout params are match_parent, so the pad takes the frame's size,
        // and that size becomes the bitmap's size on submit.
        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.signatureFrame)).addView(signatureView);
        progress = new ProgressDialog(this);

        findViewById(R.id.clearSignatureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        findViewById(R.id.submitSignatureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signed becomes true only on a move event, so a single tap with no stroke still
                // counts as unsigned.
                if (signatureView.signed) {
                    doPostSignature();
                } else {
                    Toast.makeText(SignatureActivity.this, "Please sign first", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void doPostSignature() {
        Bitmap signature = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(signature);
        // The view paints only black strokes, so the white fill keeps the PNG from having a
        // transparent background.
        canvas.drawColor(Color.WHITE);
        signatureView.draw(canvas);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect here.
        signature.compress(Bitmap.CompressFormat.PNG, 100, stream);

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("driverID", driverId);
        params.put("tripID", tripId);
        params.put("Status", status);
        // Base64.DEFAULT wraps its output with line breaks, and the encoded image travels as an
        // ordinary text field named "myFile".
        params.put("myFile", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));

        asHclient.post("https://" + domainUrl + "/android/signatureuploader.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // show(..., true, false) gives an indeterminate dialog that the back key cannot
                // cancel while the upload runs.
                if (!progress.isShowing()) {
                    progress = ProgressDialog.show(SignatureActivity.this, "Uploading Signature", "Please wait...", true, false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    // A body that isn't JSON or has no "status" throws. The catch below only
                    // prints it, so no toast appears and the screen stays open.
                    if (new JSONObject(response).getString("status").equalsIgnoreCase("true")) {
                        // The match is exact and case-sensitive, so only "Drop" leads to payment.
                        // Every other status just closes the screen.
                        if (status.equals("Drop")) {
                            openPaymentScreen();
                        }
                        // Finishing after startActivity means the back key from PaymentScreen does
                        // not return to this pad.
                        finish();
                    } else {
                        Toast.makeText(SignatureActivity.this, "Signature not uploaded. Try again!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog is dismissed either
                // way.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    private void openPaymentScreen() {
        // This relies on the trip having been stored in CallDetailSingleton before this screen
        // opened.
        SchedualObjectDataModel trip = CallDetailSingleton.getInstance().getSchedualObjectDataModel();
        Intent intent = new Intent(this, PaymentScreen.class);
        intent.putExtra("billingtype", trip.billingtype);
        intent.putExtra("payment_mod", trip.payment_mod);
        intent.putExtra("waittime", trip.WaitTime);
        intent.putExtra("tobecollectedamount", trip.Tobecollectedamount);
        intent.putExtra("precollectedamount", trip.precollectedamount);
        intent.putExtra("pre_wait_time", trip.pre_wait_time);
        startActivity(intent);
    }

    /**
     * Draws the strokes of a finger as they are made.
     */
    static class SignatureView extends View {
        /**
         * One path holds every stroke until clear(). Each new touch-down starts a subpath with
         * moveTo, so strokes are not joined.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean signed = false;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only down and move are handled. Lifting the finger just redraws the view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            // Returning true for the down event is what makes Android deliver the rest of that
            // gesture's move events.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }
    }
}
