/*
 * Collects the payment and wait-time details for the current trip from the driver and reports them
 * to the server. onCreate reads the billing type, payment mode, wait-time option and amounts from
 * the launching Intent. initViews then fills the labels, shows or hides rows for the billing type
 * and wires the controls. Pressing done calls doCallPaymentDone, which sends a paymentinfo
 * request. Only when the server answers status true does it chain doGetUpdateCallStatus, which
 * sets the trip status to 4 and closes the screen. Both requests share one HTTP client and one
 * progress dialog field, and both take the trip from CallDetailSingleton.
 */
package com.ellavio.nemt_care.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_care.WebserviceManger.RequestParams;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class PaymentScreen extends Activity implements AdapterView.OnItemSelectedListener {
    LinearLayout tv_btypel, tv_modofpaymentl, tv_precollectedamountl, tv_amount_tobe_collectedl;
    /**
     * waittime is the wait-time option from the Intent: it is compared with "No" and picks the
     * spinner entry. payment_mod is the raw payment mode, before it is mapped to a display label.
     */
    String waittime, payment_mod;
    String Str_waittime, billingtype, pre_wait_time = "";
    String Str_Amount = "", biltype;
    EditText amount, checkNo, ed_tip;
    Button doneBtn;
    TextView btype, tv_estimated_prewaittime, tv_precollectedamount, tv_amount_tobe_collected, tv_modofpayment;
    /**
     * Set only by onItemSelected and sent as wait_time_option; it stays empty until the spinner
     * reports a selection.
     */
    private String selectedPayment = "";
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    /**
     * Captured once, when the activity object is built, and both requests read tdid from it, so
     * the singleton must already hold the trip before this screen starts.
     */
    private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();
    /**
     * Created in initViews so that the null check in onStart passes; it is then replaced by the
     * dialog that ProgressDialog.show returns, and onFinish dismisses whichever instance is
     * current.
     */
    private ProgressDialog progress;
    /**
     * paym is the payment mode's display label; it stays empty when payment_mod contains none of
     * the three known words.
     */
    String paym = "", precollectedamount, tobecollectedamoun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment_screen);

        Intent iin = getIntent();
       // The code below calls methods on billingtype, payment_mod and waittime directly, so the
       // launching Intent must supply all three extras.
       billingtype = iin.getStringExtra("billingtype");
        // The label shows the billing type as it comes, and "Private Pay" for Privatepay.
        biltype = billingtype;
        if (billingtype.contains("Privatepay")){
            biltype = "Private Pay";
        }
        payment_mod = iin.getStringExtra("payment_mod");
        // These checks run in order without else, so when the text holds several of the words the
        // last match wins; for example, "Check/Cash" is shown as "Cash".
        if (payment_mod.contains("Creditcard")){
            paym = "Credit Card";
        }
        if (payment_mod.contains("Check")){
            paym = "Check";
        }
        if (payment_mod.contains("Cash")){
            paym="Cash";
        }
        waittime = iin.getStringExtra("waittime");
        tobecollectedamoun = iin.getStringExtra("tobecollectedamount");
        precollectedamount = iin.getStringExtra("precollectedamount");
        pre_wait_time = iin.getStringExtra("pre_wait_time");

        initViews();

        // This runs after initViews returns, so it decides the final visibility of ed_tip and
        // overrides the INVISIBLE that initViews sets for Privatepay and Account billing.
        if (waittime.equalsIgnoreCase("No"))
            ed_tip.setVisibility(View.INVISIBLE);
        else
            ed_tip.setVisibility(View.VISIBLE);
    }

    private void initViews()
    {
        progress = new ProgressDialog(this);

        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        // The spinner only displays the wait-time option passed in; disabling it keeps the driver
        // from changing the value that is sent as wait_time_option.
        spinner.setEnabled(false);


        tv_btypel = (LinearLayout)findViewById(R.id.tv_btypel);
        tv_modofpaymentl = (LinearLayout)findViewById(R.id.tv_modofpaymentl);
        tv_precollectedamountl = (LinearLayout)findViewById(R.id.tv_precollectedamountl);
        tv_amount_tobe_collectedl = (LinearLayout)findViewById(R.id.tv_amount_tobe_collectedl);
        btype = (TextView) findViewById(R.id.tv_btype);
        tv_estimated_prewaittime = (TextView) findViewById(R.id.tv_estimated_prewaittime);
        tv_precollectedamount = (TextView) findViewById(R.id.tv_precollectedamount);
        tv_amount_tobe_collected = (TextView) findViewById(R.id.tv_amount_tobe_collected);
        tv_modofpayment = (TextView) findViewById(R.id.tv_modofpayment);
        amount = (EditText) findViewById(R.id.ammountET);
        ed_tip = (EditText) findViewById(R.id.ed_tip);
        doneBtn = (Button) findViewById(R.id.loginBtn);
        doneBtn.setEnabled(true);

        tv_precollectedamount.setText("$" + precollectedamount);
        tv_amount_tobe_collected.setText("$" + tobecollectedamoun);
        tv_modofpayment.setText("" + paym);
        btype.setText("" + biltype);
        tv_estimated_prewaittime.setText("" + pre_wait_time);

        // ed_tip holds a wait time. Tapping it opens a 24-hour time picker that starts at the
        // current time, and the chosen time is written as zero-padded HH:mm; for example, hour 9
        // and minute 5 become "09:05".
        ed_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(PaymentScreen.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        ed_tip.setText(String.format("%02d:%02d", selectedHour, selectedMinute));

                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();


            }
        });


        // Private pay shows the spinner and the amount-to-be-collected row; the ed_tip visibility
        // set here is later replaced by the one set in onCreate.
        if (billingtype.contains("Privatepay")) {
            spinner.setVisibility(View.VISIBLE);
            tv_amount_tobe_collectedl.setVisibility(View.VISIBLE);
            ed_tip.setVisibility(View.INVISIBLE);

        }

        // Account billing hides the billing-type, payment-mode and amount rows and the amount
        // field, leaving the spinner and the done button.
        if (billingtype.contains("Account")) {
            spinner.setVisibility(View.VISIBLE);

            tv_btypel.setVisibility(View.INVISIBLE);
            tv_modofpaymentl.setVisibility(View.INVISIBLE);
            tv_modofpaymentl.setVisibility(View.INVISIBLE);
            tv_precollectedamountl.setVisibility(View.INVISIBLE);
            tv_amount_tobe_collectedl.setVisibility(View.INVISIBLE);
            ed_tip.setVisibility(View.INVISIBLE);
            amount.setVisibility(View.INVISIBLE);
        }

        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wait time is required only when waittime is not "No". Otherwise the request
                // goes out with whatever ed_tip holds, which may be empty.
                if (waittime.equalsIgnoreCase("No"))
                    doCallPaymentDone();
                else {
                    if (ed_tip.getText().toString().length() > 0)
                        doCallPaymentDone();
                    else
                        Toast.makeText(PaymentScreen.this, "Please enter the wait time", Toast.LENGTH_LONG).show();
                }

            }
        });

        spinner.setOnItemSelectedListener(this);

        // The entries come from R.array.states. Selecting the position of waittime makes the
        // spinner show the option from the Intent, and through onItemSelected it also sets
        // selectedPayment.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.states, R.layout.spinner_gray);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (!waittime.equals(null))
            spinner.setSelection(adapter.getPosition(waittime));
    }

    /**
     * Reads the amount and wait time at the moment done is pressed and sends them, with the driver
     * and trip IDs, as a GET; the same values are also put into params. A reply whose status is
     * true, in any case, moves on to doGetUpdateCallStatus. Any other status, or a body that
     * cannot be parsed, only shows a toast and leaves the screen open, so the driver can press
     * done again.
     */
    private void doCallPaymentDone()
    {
        Str_Amount = amount.getText().toString();
        Str_waittime = ed_tip.getText().toString();
        UserDataSingleton userData = UserDataSingleton.getInstance(this);

        // URL encoding is turned off, so the values joined into the query string are encoded on
        // their own; '&', '=' or spaces in them can't change the query the server receives.
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "paymentinfo");
        params.put("driverID", userData.drv_code);

        params.put("tripID", schedualObjectDataModel.tdid);
        params.put("wait_time_option", selectedPayment);
        params.put("amount_collected_by_driver", Str_Amount);
        params.put("wait_time_by_driver", Str_waittime);




        asHclient.get("https://" + userData.domain + "/android/driver_schedule.php?action=paymentinfo&driverID=" + userData.drv_code + "&tripID=" + schedualObjectDataModel.tdid+"&wait_time_option="+Uri.encode(selectedPayment)+"&amount_collected_by_driver="+Uri.encode(Str_Amount)+"&wait_time_by_driver="+Uri.encode(Str_waittime), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // A new dialog is shown only if none is showing, so dialogs don't stack. The
                // returned dialog replaces the field so that onFinish dismisses the one actually
                // on screen.
                if ((progress != null) && !progress.isShowing()) {
                    progress = ProgressDialog.show(PaymentScreen.this, "Updating", "Please wait...", true, false);
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog closes either way.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8 and must be a JSON object with a status field;
                    // a missing field or malformed JSON ends in the catch below.
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject jobj_main = new JSONObject(response);
                    String status = jobj_main.getString("status");

                    if (status.equalsIgnoreCase("true")) {

                        Toast.makeText(PaymentScreen.this, "Payment Updated", Toast.LENGTH_LONG).show();
                        doGetUpdateCallStatus();
                    } else {
                        Toast.makeText(PaymentScreen.this, "something went wrong please try again or contact support", Toast.LENGTH_LONG).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PaymentScreen.this, "something went wrong please try again or contact support", Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Network errors and non-success HTTP codes arrive here. The request is not sent
                // again; the driver must press done once more.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);


            }
        });
    }

    private boolean validateData(EditText et1, EditText et2)
    {

        if (selectedPayment.equals("check")) {
            if (et1.getText().length() == 0) {
                if (et2.getText().length() == 0)
                    return true;
                else
                    return false;
            } else
                return false;

        } else if (et1.getText().length() == 0) {
            return true;
        } else
            return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id)
    {

        // selectedPayment always ends up as the item's text, because each branch below assigns the
        // same string it matched.
        String item = parent.getItemAtPosition(position).toString();
        selectedPayment = item;
        if (item.equals("Yes"))
            selectedPayment = "Yes";
        if (item.equals("No"))
            selectedPayment = "No";
        if (item.equals("Maybe"))
            selectedPayment = "Maybe";

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * Sets the current trip's status to 4 on the server, and is reached only after a successful
     * payment update. Success closes the activity. Any other reply leaves it open with a toast
     * asking the driver to refresh the schedule list.
     */
    public void doGetUpdateCallStatus()
    {
        UserDataSingleton userData = UserDataSingleton.getInstance(PaymentScreen.this);

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userData.drv_code);

        params.put("tripID", schedualObjectDataModel.tdid);
        params.put("tripstatus", "4");
        asHclient.get("https://" + userData.domain + "/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID=" + userData.drv_code + "&tripID=" + schedualObjectDataModel.tdid + "&tripstatus=4", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // This uses the same shared dialog field as the payment request, with a different
                // title. Because the payment request's onFinish may not have run yet, a dialog
                // that is still showing is reused rather than replaced.
                if ((progress != null) && !progress.isShowing()) {
                    progress = ProgressDialog.show(PaymentScreen.this, "Updating List", "Please wait...", true, false);
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject jobj_main = new JSONObject(response);
                    String status = jobj_main.getString("status");

                    if (status.equalsIgnoreCase("true")) {
                        // The screen closes only after the server has accepted both the payment
                        // details and the trip status change.
                        finish();
                    } else {
                        Toast.makeText(PaymentScreen.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PaymentScreen.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The payment is already recorded at this point, so pressing done again sends
                // paymentinfo once more before it retries this status update.
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);

            }
        });
    }
}
