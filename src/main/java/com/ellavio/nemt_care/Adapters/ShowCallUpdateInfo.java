/*
 * Shows a dialog in which a driver picks a new status for the trip held by CallDetailSingleton,
 * then sends that status to the server as a GET request. showDialog inflates the layout. initView
 * then decides which radio buttons and mileage fields appear, based on the trip's current status
 * string, and initActions wires the radio group to set callUpdateStatus and the buttons to submit
 * or close. doGetUpdateCallStatus builds the request and shows a progress dialog while it runs. On
 * a "true" reply it finishes the activity, first opening SignatureActivity when the status sent
 * was 6. showDialog must run before doGetUpdateCallStatus, because the views, progress dialog and
 * alert that it reads are created there.
 */
package com.ellavio.nemt_care.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavio.nemt_care.Activities.SignatureActivity;
import com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.SingletonClasses.CallDetailSingleton;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_care.WebserviceManger.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShowCallUpdateInfo {

    private Activity activity;
    private View CallStatusView = null;

    private RadioGroup callStatusRadioGroup;
    private LinearLayout pickedStatusOptionsLinearLayout;
    private CheckBox paperWorkCheckBox;
    private CheckBox personalBelongingsCheckBox;
    private CheckBox medicationCheckBox;
    private Button callAcknowledgeButton;
    private Button callCancelButton;
    private EditText etStartmilage;
    /**
     * Heading label for the start-mileage box; its visibility is switched together with
     * etStartmilage in initView.
     */
    TextView startMilage;

    private AlertDialog.Builder alerView;
    public AlertDialog alert;
    private Context context;
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    private ProgressDialog progress;
    private EditText commentsBoxET;

    private RadioButton radio_arrived;
    private RadioButton radio_picked;
    private RadioButton radio_notAtHome;
    private RadioButton radio_notGoing;
    private RadioButton radio_tripCancle;


    /**
     * These yes/no strings go into the request; they are refreshed from the checkboxes only when
     * the driver acknowledges with status 6, and otherwise keep "no" or their last set value.
     */
    private String paperWorkStr = "no";
    private String personalBelonggingsStr = "no";
    private String mediacationStr = "no";

    private CallDetailSingleton callDetailSingleton = CallDetailSingleton.getInstance();
    /**
     * The trip model is read from the singleton once, when this object is constructed, so every
     * later method works on that same trip.
     */
    private SchedualObjectDataModel schedualObjectDataModel = callDetailSingleton.getSchedualObjectDataModel();
    /**
     * The status code to send starts at 10, which matches the arrived option, and is then
     * overwritten by initView or by the radio listener.
     */
    private int callUpdateStatus = 10;

    public ShowCallUpdateInfo(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;
    }

    public void showDialog() {

        //------------------Transferring to custom alert
        LayoutInflater layoutInfalater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CallStatusView = layoutInfalater.inflate(R.layout.call_status_update_alert, null);
        // A progress dialog is created here so that the null check in onStart passes; onStart
        // replaces it with the dialog it actually shows.
        progress = new ProgressDialog(activity);
        initView();
        initActions();

        alerView = new AlertDialog.Builder(activity);
        alerView.setView(CallStatusView);
        alert = alerView.create();
        alert.show();
    }

    //--------------Calling methods to initiate UI Elements and specifying actions
    private void initView() {

        pickedStatusOptionsLinearLayout = (LinearLayout) CallStatusView.findViewById(R.id.pickedStatusOptionsLinearLayout);
        callStatusRadioGroup = (RadioGroup) CallStatusView.findViewById(R.id.callStatusRadioGroup);
        radio_arrived = (RadioButton) CallStatusView.findViewById(R.id.radio_arrived);
        radio_picked = (RadioButton) CallStatusView.findViewById(R.id.radio_picked);
        radio_notAtHome = (RadioButton) CallStatusView.findViewById(R.id.radio_notAtHome);
        radio_notGoing = (RadioButton) CallStatusView.findViewById(R.id.radio_notGoing);
        radio_tripCancle = (RadioButton) CallStatusView.findViewById(R.id.radio_tripCancle);
        commentsBoxET = (EditText) CallStatusView.findViewById(R.id.commentsBoxET);
        etStartmilage = (EditText) CallStatusView.findViewById(R.id.startmilage);
        startMilage = (TextView) CallStatusView.findViewById(R.id.startmilageHeading);

        paperWorkCheckBox = (CheckBox)CallStatusView.findViewById(R.id.paperWorkCheckBox);
        personalBelongingsCheckBox = (CheckBox)CallStatusView.findViewById(R.id.personalBelongingsCheckBox);
        medicationCheckBox = (CheckBox)CallStatusView.findViewById(R.id.medicationCheckBox);

        callAcknowledgeButton = (Button)CallStatusView.findViewById(R.id.callAcknowledgeButton);
        callCancelButton = (Button)CallStatusView.findViewById(R.id.callCancelButton);

        // A trip whose status is "5" may only be marked arrived and needs no mileage. Any other
        // status, for example "10", hides arrived and shows the picked option together with the
        // start-mileage box.
        if (schedualObjectDataModel.status.equalsIgnoreCase("5")) {
            radio_arrived.setVisibility(View.VISIBLE);
            radio_picked.setVisibility(View.GONE);
            etStartmilage.setVisibility(View.GONE);
            startMilage.setVisibility(View.GONE);
        }
        else{
            radio_arrived.setVisibility(View.GONE);
            radio_picked.setVisibility(View.VISIBLE);
            etStartmilage.setVisibility(View.VISIBLE);
            startMilage.setVisibility(View.VISIBLE);
        }


        //---------------Checking for Already Arrived Call
        if(schedualObjectDataModel.status.equalsIgnoreCase("10")){
            // The radio listener is not attached until initActions, so checking picked here does
            // not run it, and the status 6 has to be set by hand.
            radio_arrived.setEnabled(false);
            radio_picked.setChecked(true);
            callUpdateStatus = 6;
        }
        else{
            // For any status other than "10", the pickup checkboxes stay hidden until the driver
            // selects picked.
            pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
        }
    }

    //----------Specifying RadioButton listener and Actions
    private void initActions() {

        callStatusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each option to the code sent as tripstatus: arrived 10, picked 6, not at
                // home 7, not going 8, trip cancelled 3. Only picked reveals the pickup
                // checkboxes.
                switch (checkedId) {

                    case R.id.radio_arrived:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 10;
                        break;

                    case R.id.radio_picked:
                        pickedStatusOptionsLinearLayout.setVisibility(View.VISIBLE);
                        callUpdateStatus = 6;
                        break;

                    case R.id.radio_notAtHome:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 7;
                        break;

                    case R.id.radio_notGoing:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus = 8;
                        break;

                    case R.id.radio_tripCancle:
                        pickedStatusOptionsLinearLayout.setVisibility(View.GONE);
                        callUpdateStatus= 3;
                        break;

                }
            }
        });

        callAcknowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A pickup sends the three checkbox answers and requires a start mileage. If the
                // box is empty, a toast is shown and the dialog stays open so the driver can fill
                // it in.
                if (callUpdateStatus == 6){
                    if (paperWorkCheckBox.isChecked()){
                        paperWorkStr = "yes";
                    }
                    else{
                        paperWorkStr = "no";
                    }
                    if (personalBelongingsCheckBox.isChecked()){
                        personalBelonggingsStr = "yes";
                    }
                    else{
                        personalBelonggingsStr = "no";
                    }
                    if (medicationCheckBox.isChecked()){
                        mediacationStr = "yes";
                    }
                    else{
                        mediacationStr = "no";
                    }

                    // Only emptiness is checked, so whitespace or any other text is accepted as
                    // mileage.
                    if (!etStartmilage.getText().toString().isEmpty()){

                        alert.dismiss();
                        doGetUpdateCallStatus();

                    }
                    else {
                        Toast.makeText(activity, "You must enter start mileage" , Toast.LENGTH_LONG).show();
                    }

                }else {
                    if(callUpdateStatus == 6){

                        if (!etStartmilage.getText().toString().isEmpty()){

                            alert.dismiss();
                            doGetUpdateCallStatus();

                        }
                        else {
                            Toast.makeText(activity, "You must enter start mileage" , Toast.LENGTH_LONG).show();
                        }
                    }
                    // Every status other than 6 closes the dialog and sends at once, with no
                    // mileage check.
                    alert.dismiss();
                    doGetUpdateCallStatus();
                }

            }
        });

        callCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; no request is made and callUpdateStatus keeps its
                // current value.
                alert.dismiss();
            }
        });

    }

    //-------------Setting parameters to be passed for Webservice request
    public void doGetUpdateCallStatus() {

        final UserDataSingleton userDataSingletonObject = UserDataSingleton.getInstance(activity);
        // Automatic URL encoding is turned off because the URL is encoded by hand below.
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", userDataSingletonObject.drv_code);
        params.put("tripID", schedualObjectDataModel.tdid);
        params.put("tripstatus", callUpdateStatus);
        params.put("comments", commentsBoxET.getText().toString());
        // The pickup fields are added to params only for status 6, but the hand-built query string
        // below always carries the three yes/no values.
        if (callUpdateStatus == 6){
            params.put("paperwork", paperWorkStr);
            params.put("personal_belonging", personalBelonggingsStr);
            params.put("medication", mediacationStr);
            params.put("startMilage",etStartmilage.getText().toString());

        }

        // the free-text comment is encoded on its own so '&' or '=' in it cannot add query parameters
        String requestStr = "https://" + userDataSingletonObject.domain + "/android/driver_schedule.php?" + "action=updateCurrentTrip_Status" + "&driverID=" + userDataSingletonObject.drv_code + "&tripID=" + schedualObjectDataModel.tdid + "&tripstatus=" + callUpdateStatus+"&comments="+Uri.encode(commentsBoxET.getText().toString())+"&paperwork="+paperWorkStr+"&personal_belonging="+personalBelonggingsStr+"&medication="+mediacationStr;
        // The allowed-character list keeps URL delimiters and '%' as they are. Because '%' is
        // kept, the comment that was already encoded does not get encoded twice: a comment "a b"
        // becomes "a%20b" and stays that way. Spaces or other characters elsewhere in the string,
        // such as in the domain, are still escaped.
        String url = Uri.encode(requestStr, "@#&=*+-_.,:!?()/~'%");
        asHclient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (progress != null) {
                    // The dialog made in showDialog has not been shown, so the first start
                    // replaces it with a visible, non-cancelable one.
                    if (!progress.isShowing()) {
                        progress = ProgressDialog.show(activity, "Updating List", "Please wait...", true, false);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called on a successful response
                try {
                    // The body is decoded as UTF-8 and parsed as JSON. A missing "status" key or a
                    // reply that is not JSON throws, lands in the catch below, and the driver gets
                    // no toast.
                    String response = new String(responseBody, "UTF-8");
                    Log.d("Webservices", response);
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("true")){

                        Toast.makeText(activity, "Call status updated." , Toast.LENGTH_LONG).show();
                        // The alert was already dismissed before the request, so this second
                        // dismiss only covers the path where it is still open.
                        alert.dismiss();
                        // A successful pickup goes on to capture a signature, with the driver,
                        // domain and trip passed as extras and Status set to "Pick".
                        if (callUpdateStatus == 6){
                            Intent i = new Intent(activity,SignatureActivity.class);
                            i.putExtra("DriverId",userDataSingletonObject.drv_code);
                            i.putExtra("DomainUrl",userDataSingletonObject.domain);
                            i.putExtra("TripId",schedualObjectDataModel.tdid);
                            i.putExtra("Status","Pick");
                            activity.startActivity(i);
                        }
                        // The calling activity is finished after every successful update, whether
                        // or not the signature screen was opened.
                        activity.finish();

                    }
                    else{
                        Toast.makeText(activity, "Call status not updated.Kindly go back and refresh call schedule list" , Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The status dialog is already closed at this point, so after this toast the
                // driver has to reopen it to try again.
                Toast.makeText(activity.getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onFinish() {

                // Runs after success or failure. progress is always non-null here because
                // showDialog created it before any request could start.
                if (progress.isShowing()) {
                    progress.dismiss();

                }

            }
        });

    }
}
