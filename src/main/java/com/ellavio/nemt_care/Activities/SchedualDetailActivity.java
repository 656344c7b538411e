/*
 * Shows one scheduled trip taken from the shared call-detail singleton and lets the driver act on
 * it. onCreate binds the views, wires the listeners, fills the labels and then shows or hides the
 * action buttons from the trip status and the clock-in flag. The buttons send GET requests to the
 * domain held in the user singleton: acknowledge and deny finish the screen when the server
 * answers true. For status "6", update opens a dialog that asks for end mileage, posts a drop
 * status and then opens the signature screen. A single progress dialog field is shared by both
 * requests.
 */
package com.ellavio.nemt_care.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_care.Adapters.ShowCallUpdateInfo;
import com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_care.WebserviceManger.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SchedualDetailActivity extends Activity {


    private TextView sd_callIdTV,sd_loadedMilesTV,sd_tripTypeTV,sd_tripDateTV,sd_clientNameTV,sd_pickupTimeTV,sd_clientLocationTV;
    private TextView sd_clientAddressTV,sd_pickupPhoneTV,pickupInstrTV,sd_dropTimeTV,sd_dropLocationTV,sd_dropAddressTV;
    private TextView sd_destinationPhoneTV, sd_dropInstrTV, sd_weightTV, sd_vehiclePrefTV,sd_clientPhoneTV,sd_tripremarksTV;
    private TextView appointment_TimeTV,billingtypev,bev,tripnumberv,swcv,onv,wcnv,payment_modv,itemsv,teamv,calbacknov,crew_teamv,waittimev,precollectedamountvv,precollectedamountv,patient_heightv;
    private TextView relationshipv,callernamev;
    private Button callAcknowledgeButton, callCancelButton, callUpdateButton;
    LinearLayout patient_heightv_layout,sd_weightTV_layout,layout_swcv,layout_precollectedamountvv,layout_precollectedamountv,layout_payment_modv;
    /**
     * The trip model is read from the singleton once, when the activity object is constructed, so
     * the singleton must already hold the selected trip before this screen starts; later changes
     * to the singleton are not seen here.
     */
    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Created at the end of onCreate and replaced by the dialog that each request's onStart shows;
     * onFinish dismisses whichever instance the field holds at that point.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedual_detail_screen);
        // The order matters: initActions, updateView and checkCallStatus all dereference the views
        // found here, so calling any of them first would throw a NullPointerException.
        initView();
        initActions();
        updateView();
        checkCallStatus();
        // Requests start only from button clicks, which come after onCreate returns, so progress
        // is non-null by the time any onStart or onFinish runs.
        progress = new ProgressDialog(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause(); // Always call the superclass method first
    }


    private void initView(){
        precollectedamountvv       = (TextView) findViewById(R.id.precollectedamountvv);
        bev          = (TextView) findViewById(R.id.bev);
        tripnumberv       = (TextView) findViewById(R.id.tripnumberv);
        itemsv       = (TextView) findViewById(R.id.itemsv);
        payment_modv       = (TextView) findViewById(R.id.payment_modv);
        precollectedamountv       = (TextView) findViewById(R.id.precollectedamountv);
        billingtypev       = (TextView) findViewById(R.id.billingtypev);
        patient_heightv       = (TextView) findViewById(R.id.patient_heightv);
        teamv       = (TextView) findViewById(R.id.teamv);
        waittimev       = (TextView) findViewById(R.id.waittimev);
        crew_teamv       = (TextView) findViewById(R.id.crew_teamv);

        sd_callIdTV = (TextView) findViewById(R.id.sd_callIdTV);
        sd_loadedMilesTV = (TextView) findViewById(R.id.sd_loadedMilesTV);
        sd_tripTypeTV = (TextView) findViewById(R.id.sd_tripTypeTV);
        sd_tripDateTV = (TextView) findViewById(R.id.sd_tripDateTV);
        sd_clientNameTV = (TextView) findViewById(R.id.sd_clientNameTV);
        sd_pickupTimeTV = (TextView) findViewById(R.id.sd_pickupTimeTV);
        sd_clientLocationTV = (TextView) findViewById(R.id.sd_clientLocationTV);
        sd_clientAddressTV = (TextView) findViewById(R.id.sd_clientAddressTV);
        sd_clientPhoneTV = (TextView) findViewById(R.id.sd_clientPhoneTV);
        sd_pickupPhoneTV = (TextView) findViewById(R.id.sd_pickupPhoneTV);
        pickupInstrTV = (TextView) findViewById(R.id.pickupInstrTV);
        appointment_TimeTV = (TextView) findViewById(R.id.appointment_TimeTV);
        sd_dropTimeTV = (TextView) findViewById(R.id.sd_dropTimeTV);
        sd_dropLocationTV = (TextView) findViewById(R.id.sd_dropLocationTV);
        sd_dropAddressTV = (TextView) findViewById(R.id.sd_dropAddressTV);
        sd_destinationPhoneTV = (TextView) findViewById(R.id.sd_destinationPhoneTV);
        sd_dropInstrTV = (TextView) findViewById(R.id.sd_dropInstrTV);
        sd_weightTV = (TextView) findViewById(R.id.sd_weightTV);
        sd_vehiclePrefTV = (TextView) findViewById(R.id.sd_vehiclePrefTV);
        sd_tripremarksTV = (TextView) findViewById(R.id.sd_tripremarksTV);
        swcv= (TextView )findViewById(R.id.swcv);
        onv= (TextView )findViewById(R.id.onv);
        wcnv= (TextView )findViewById(R.id.wcnv);

        callAcknowledgeButton = (Button) findViewById(R.id.callAcknowledgeButton);
        callCancelButton = (Button) findViewById(R.id.callCancelButton);
        callUpdateButton = (Button) findViewById(R.id.callUpdateButton);

        patient_heightv_layout=(LinearLayout)findViewById(R.id.patient_heightv_layout);
        sd_weightTV_layout=(LinearLayout)findViewById(R.id.sd_weightTV_layout);
        layout_payment_modv=(LinearLayout)findViewById(R.id.layout_payment_modv);
        layout_precollectedamountv=(LinearLayout)findViewById(R.id.layout_precollectedamountv);
        layout_precollectedamountvv=(LinearLayout)findViewById(R.id.layout_precollectedamountvv);
        layout_swcv=(LinearLayout)findViewById(R.id.layout_swcv);


    }

    private void initActions(){
        // Acknowledge and deny share one request method and differ only in the action string sent
        // to the server.
        callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGetUpdateCallAckDeny("updateAcknowledge_status");
            }
        });

        callCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGetUpdateCallAckDeny("denytrip_status");
            }
        });

        callUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status "5", "2" or "10" opens the update-info dialog, and status "6" opens the
                // end-mileage dialog; any other status makes the button do nothing, though
                // checkCallStatus may already have hidden it.
                if (schedualObjectDataModel.status.equalsIgnoreCase("5")|| schedualObjectDataModel.status.equalsIgnoreCase("2")
                        || schedualObjectDataModel.status.equalsIgnoreCase("10")){
                    new ShowCallUpdateInfo(SchedualDetailActivity.this,SchedualDetailActivity.this). showDialog();
                }else if (schedualObjectDataModel.status.equalsIgnoreCase("6")){
                  DropODOMeterDialog();
                }
            }
        });

        sd_clientAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a navigation URI from the pickup address without its room part; if no
                    // installed app handles the intent, startActivity throws, and the exception is
                    // only printed.
                    Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q="+schedualObjectDataModel.pck_add_withoutroom));
                    startActivity(navigation);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        sd_dropAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    //navigation code for goggle map
                    Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q="+schedualObjectDataModel.drp_add_withoutroom));
                    startActivity(navigation);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        sd_clientPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call;
                    // any failure to start it is ignored without a log.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+schedualObjectDataModel.trip_tel));
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });

        sd_pickupPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+schedualObjectDataModel.pickup_tel));
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * Every field used with contains or isEmpty below (wchair, oxygen, billingtype, payment_mod,
     * Team) must be non-null, or this method throws before the remaining labels are filled.
     */
    private void updateView(){
        precollectedamountvv.setText(schedualObjectDataModel.precollectedamount);
        bev.setText(schedualObjectDataModel.bev);
        patient_heightv.setText(schedualObjectDataModel.patient_height);
        billingtypev.setText(schedualObjectDataModel.account_name);
        wcnv.setText(schedualObjectDataModel.wchair);
        onv.setText(schedualObjectDataModel.oxygen);
        swcv.setText(schedualObjectDataModel.dwchair);
        // A wheelchair value containing "Yes" shows the weight row and hides the height row; an
        // empty value is shown as "No"; any other value keeps the default visibility of both rows.
        if(schedualObjectDataModel.wchair.contains("Yes")){
            sd_weightTV_layout.setVisibility(View.VISIBLE);
            patient_heightv_layout.setVisibility(View.GONE);


        }else if(schedualObjectDataModel.wchair.isEmpty()){
            wcnv.setText("No");
        }
        // An oxygen value containing "Yes" hides the row that holds swcv; an empty value is
        // displayed as "No".
        if(schedualObjectDataModel.oxygen.contains("Yes")){
            layout_swcv.setVisibility(View.GONE);
        }else if(schedualObjectDataModel.oxygen.isEmpty()){
            onv.setText("No");
        }
        // Account billing hides the to-be-collected, precollected and payment-mode rows; any other
        // billing type leaves them as the layout defines.
        if(schedualObjectDataModel.billingtype.contains("Account")){
            layout_precollectedamountvv.setVisibility(View.GONE);
            layout_precollectedamountv.setVisibility(View.GONE);
            layout_payment_modv.setVisibility(View.GONE);

        }
        precollectedamountv.setText(schedualObjectDataModel.Tobecollectedamount);
        String paymentM=schedualObjectDataModel.payment_mod;
        // A payment mode that contains "Creditcard" anywhere is replaced as a whole by "Credit
        // Card", so "Creditcard-xyz" also shows as "Credit Card".
        if(paymentM.contains("Creditcard"))
        {
            paymentM="Credit Card";
        }
        payment_modv.setText(""+paymentM);
        itemsv.setText(schedualObjectDataModel.items);
        // This second setText replaces the text set at the top of the method, so the height label
        // always ends in " cm".
        patient_heightv.setText(schedualObjectDataModel.patient_height+" cm");
        tripnumberv.setText(schedualObjectDataModel.ccode);
        crew_teamv.setText(schedualObjectDataModel.Crew_team);
        waittimev.setText(schedualObjectDataModel.WaitTime);
        String teamAssinG=schedualObjectDataModel.Team;
        String team="";

        // The checks run in order and each match overwrites the last, so the highest digit found
        // wins: "2" gives "Two men team", "30" matches both "0" and "3" and gives "Three men
        // team", and a value with none of these digits leaves the label empty.
        if(teamAssinG.contains("0"))
        {
            team="No team";
        }
        if(teamAssinG.contains("2"))
        {
            team="Two men team";
        }
        if(teamAssinG.contains("3"))
        {
            team="Three men team";
        }
        teamv.setText(""+team);


        sd_callIdTV.setText(schedualObjectDataModel.tdid);
        sd_loadedMilesTV.setText(schedualObjectDataModel.trip_miles);
        sd_tripTypeTV.setText(schedualObjectDataModel.type);
        sd_tripDateTV.setText(schedualObjectDataModel.date);
        sd_clientNameTV.setText(schedualObjectDataModel.trip_user);
        sd_pickupTimeTV.setText(schedualObjectDataModel.pck_time);
        sd_clientLocationTV.setText(schedualObjectDataModel.picklocation);
        sd_clientAddressTV.setText(schedualObjectDataModel.pck_add);
        sd_pickupPhoneTV.setText(schedualObjectDataModel.pickup_tel);
        sd_clientPhoneTV.setText(schedualObjectDataModel.trip_tel);
        pickupInstrTV.setText(schedualObjectDataModel.pickup_instruction);


        sd_dropTimeTV.setText(schedualObjectDataModel.drp_time);
        sd_dropLocationTV.setText(schedualObjectDataModel.droplocation);
        sd_dropAddressTV.setText(schedualObjectDataModel.drp_add);
        sd_destinationPhoneTV.setText(schedualObjectDataModel.d_phnum);
        sd_dropInstrTV.setText(schedualObjectDataModel.destination_instruction);
        sd_weightTV.setText(schedualObjectDataModel.patient_weight+" lbs");
        sd_vehiclePrefTV.setText(schedualObjectDataModel.v_pref);
        sd_tripremarksTV.setText(schedualObjectDataModel.trip_remarks);
       appointment_TimeTV.setText(schedualObjectDataModel.org_apptime);

    }

    /**
     * The rules apply in sequence and only hide buttons, never show them. For example, status "6"
     * with the driver clocked in and the trip not next-day hides acknowledge and deny, leaving
     * update to open the mileage dialog.
     */
    private void checkCallStatus(){

        if(schedualObjectDataModel.status.equalsIgnoreCase("9")){
            callUpdateButton.setVisibility(View.GONE);
        }

        if(schedualObjectDataModel.status.equalsIgnoreCase("5")|| schedualObjectDataModel.status.equalsIgnoreCase("10")|| schedualObjectDataModel.status.equalsIgnoreCase("6")|| schedualObjectDataModel.status.equalsIgnoreCase("2")){
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
        }

        // The clock-in flag is read from a private preferences file and defaults to false, so a
        // driver with no saved flag is treated as clocked out.
        boolean isClockIn = getSharedPreferences("com.ellavio.nemt_disptach_hospic", MODE_PRIVATE).getBoolean("UserClockIn", false);
        // Next-day trips and clocked-out drivers get no action buttons at all, whatever the status
        // is.
        if (schedualObjectDataModel.nextDayTrip || !isClockIn){
            callUpdateButton.setVisibility(View.GONE);
            callAcknowledgeButton.setVisibility(View.GONE);
            callCancelButton.setVisibility(View.GONE);
        }

        // The toast appears only for a clocked-out driver on a same-day trip, so next-day trips
        // hide their buttons without any message.
        if (!isClockIn && !schedualObjectDataModel.nextDayTrip){
            Toast.makeText(this,"You have to ClockIn First, For update call status." ,Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The action string goes to the server unchanged; the two callers pass
     * "updateAcknowledge_status" and "denytrip_status".
     */
    public  void doGetUpdateCallAckDeny(String action){
        final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(this);
        // With URL encoding turned off, the client sends the hand-built URL as it is, so the
        // domain, driver code and trip id must already be valid URL text.
        asHclient.setURLEncodingEnabled(false);
         RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);

         // The same action, driver and trip values appear both in this query string and in params,
         // and both are passed to get.
         String trackURL ="https://"+ userDataSingleton.domain + "/android/driver_schedule.php?action="+action+"&driverID="+userDataSingleton.drv_code+"&tripID="+schedualObjectDataModel.tdid;

        asHclient.get(trackURL, params, new AsyncHttpResponseHandler() {
             @Override
             public void onStart() {
                 // A new dialog is shown only if none is visible, so a second tap while a request
                 // is running does not stack progress dialogs.
                 if (progress != null && !progress.isShowing()) {
                     progress = ProgressDialog.show(SchedualDetailActivity.this, "Updating List", "Please wait...",
                             true, false);
                 }
             }

             @Override
             public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                 try {
                     String responseString = new String(responseBody, "UTF-8");
                     Log.d("Webservices", responseString);
                     // The body must be a JSON object with a string "status"; missing keys or
                     // non-JSON text throw inside the try, are printed, and show no message to the
                     // driver.
                     JSONObject response = new JSONObject(responseString);
                     String status = response.getString("status");
                     // Only the value "true", in any letter case, counts as success, which closes
                     // this screen; any other value keeps the screen open and tells the driver to
                     // refresh the list.
                     if (status.equalsIgnoreCase("true")) {
                         // go back to the schedule list
                         Toast.makeText(SchedualDetailActivity.this, "Call status updated.", Toast.LENGTH_LONG).show();
                         SchedualDetailActivity.this.finish();
                     } else {
                         Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }

             @Override
             public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                 // The application context is used for this toast, so it can show even if the
                 // activity is closing.
                 Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                 error.printStackTrace(System.out);
             }

             @Override
             public void onRetry(int retryNo) {

             }

             @Override
             public void onProgress(int bytesWritten, int totalSize) {

             }

             @Override
             public void onFinish() {
                 // Runs after both success and failure, so the progress dialog is dismissed
                 // whatever the request's outcome.
                 if (progress.isShowing()) {
                     progress.dismiss();
                 }
             }
         });

    }

    /**
     * These fields are created anew each time the mileage dialog opens; doGetUpdateCallStatus
     * reads endMilage, so it may only run after this dialog has been built.
     */
    Dialog Dropdialog;
    Button cancel, update;
    EditText endMilage;

    public void DropODOMeterDialog() {

        Dropdialog = new Dialog(this);
        Dropdialog.setContentView(R.layout.drop_dialog);
        cancel = (Button) Dropdialog.findViewById(R.id.cancel);
        update = (Button) Dropdialog.findViewById(R.id.upadte);
        endMilage = (EditText) Dropdialog.findViewById(R.id.endmilage);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dropdialog.dismiss();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empty input is refused; the text is not trimmed or parsed, so spaces or any
                // other characters pass and are sent as entered.
                if (endMilage.getText().toString().length() > 0){
                    // The dialog is dismissed before the request starts, so the mileage text is
                    // read from the EditText after the dialog has already closed.
                    Dropdialog.dismiss();
                   doGetUpdateCallStatus();
                }
                else {
                    Toast.makeText(SchedualDetailActivity.this, "You must enter end mileage", Toast.LENGTH_LONG).show();
                }

            }
        });

        Dropdialog.show();
    }

    /**
     * Sends trip status "4" together with the entered end mileage for the trip currently held in
     * the model.
     */
    public void doGetUpdateCallStatus() {
        final UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(this);
        asHclient.setURLEncodingEnabled(false);
         RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        params.put("endMilage",endMilage.getText().toString());
        params.put("tripstatus","4");//Send the status for drop
        // The mileage text is appended raw to the query string and only made URL-safe by the
        // encode call that follows.
        String trackURL = "https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=updateCurrentTrip_Status&driverID="+userDataSingleton.drv_code+"&tripID="+schedualObjectDataModel.tdid+"&tripstatus=4&endMilage="+endMilage.getText().toString();
        // Characters outside the allowed set are percent-encoded, so a space in the mileage
        // becomes %20; '%' is kept as it is, so escapes already in the text are not encoded twice.
        // Encoding is off on the client, so this string is what is sent.
        String urlEncoded = Uri.encode(trackURL, "@#&=*+-_.,:!?()/~'%");
        asHclient.get(urlEncoded, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (progress != null && !progress.isShowing()) {
                    progress = ProgressDialog.show(SchedualDetailActivity.this, "Updating List", "Please wait...",
                            true, false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    Log.d("Webservices", responseString);
                    JSONObject response = new JSONObject(responseString);
                    String status = response.getString("status");
                    // On success the driver goes on to the signature screen, which receives the
                    // driver code, domain, trip id and the fixed status "Drop"; this screen then
                    // finishes, so going back does not return here.
                    if (status.equalsIgnoreCase("true")){
                        Intent i= new Intent(SchedualDetailActivity.this,SignatureActivity.class);
                        i.putExtra("DriverId", userDataSingleton.drv_code);
                        i.putExtra("DomainUrl", userDataSingleton.domain);
                        i.putExtra("TripId", schedualObjectDataModel.tdid);
                        i.putExtra("Status","Drop");
                        startActivity(i);
                        SchedualDetailActivity.this.finish();
                    }
                    else{
                        // Failure leaves this screen open; the mileage dialog is already gone, so
                        // the driver has to tap update again to reopen it and resend.
                        Toast.makeText(SchedualDetailActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(),"Internet/Domain Issue.Try Again! " , Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }

            @Override
            public void onFinish() {
                // Dismisses the dialog that onStart showed, on both the success path and the
                // failure path.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

    }


}
