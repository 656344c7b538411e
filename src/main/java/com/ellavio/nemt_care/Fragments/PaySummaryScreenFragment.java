/*
 * Fetches the driver's pay summary from the server when the view is created and again on every
 * pull-to-refresh. It reads the "data" object of the JSON reply into PayDetailesDataModel with
 * Gson and writes the current-period, previous-period and last-day figures into text views.
 * onCreateView must bind every view and create the progress dialog before doGetPayDetailes runs,
 * because the response callbacks write to those fields. The progress field is shared by the
 * request callbacks: onStart swaps in a visible dialog, and onFinish dismisses it and ends the
 * refresh gesture.
 */
package com.ellavio.nemt_care.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ellavio.nemt_care.DataModels.PayDetailesDataModel;
import com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel.SchedualListManger;
import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_care.WebserviceManger.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class PaySummaryScreenFragment extends Fragment {


    private SchedualListManger schedualListManger;
    private TextView currentPayPeriodLabel, currentPay_totalHours, currentPay_overTimeHours, currentPay_hourlyRate, currentPay_payableAmount;
    private TextView lastPayPeriodLabel, lastPay_totalHours, lastPay_overTimeHours, lastPay_hourlyRate, lastPay_payableAmount;
    private TextView yesterday_hours, yesterday_overTimeHours, yesterday_amount, yesterday_status;
    private TextView currentPay_cr_runs, currentPay_cr_miles, lastPay_last_runs, lastPay_last_miles, yesterday_pr_runs, yesterday_pr_miles;

    /**
     * One client instance is kept for the fragment's lifetime, so the first load and every refresh
     * go through the same client and its settings.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();

    private ProgressDialog progress;

    int current_check = 0;
    int next_check = 0;

    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_detailes_screen, container, false);
        currentPayPeriodLabel = (TextView) view.findViewById(R.id.currentPayPeriodLabel);
        currentPay_totalHours = (TextView) view.findViewById(R.id.currentPay_totalHours);
        currentPay_overTimeHours = (TextView) view.findViewById(R.id.currentPay_overTimeHours);
        currentPay_hourlyRate = (TextView) view.findViewById(R.id.currentPay_hourlyRate);
        currentPay_payableAmount = (TextView) view.findViewById(R.id.currentPay_payableAmount);

        lastPayPeriodLabel = (TextView) view.findViewById(R.id.lastPayPeriodLabel);
        lastPay_totalHours = (TextView) view.findViewById(R.id.lastPay_totalHours);
        lastPay_overTimeHours = (TextView) view.findViewById(R.id.lastPay_overTimeHours);
        lastPay_hourlyRate = (TextView) view.findViewById(R.id.lastPay_hourlyRate);
        lastPay_payableAmount = (TextView) view.findViewById(R.id.lastPay_payableAmount);

        yesterday_hours = (TextView) view.findViewById(R.id.yesterday_hours);
        yesterday_overTimeHours = (TextView) view.findViewById(R.id.yesterday_overTimeHours);
        yesterday_amount = (TextView) view.findViewById(R.id.yesterday_amount);
        yesterday_status = (TextView) view.findViewById(R.id.yesterday_status);


        /*Views for Runs and miles*/
        currentPay_cr_runs = (TextView) view.findViewById(R.id.currentPay_cr_runs);
        currentPay_cr_miles = (TextView) view.findViewById(R.id.currentPay_cr_miles);
        lastPay_last_runs = (TextView) view.findViewById(R.id.lastPay_last_runs);
        lastPay_last_miles = (TextView) view.findViewById(R.id.lastPay_last_miles);
        yesterday_pr_runs = (TextView) view.findViewById(R.id.yesterday_pr_runs);
        yesterday_pr_miles = (TextView) view.findViewById(R.id.yesterday_pr_miles);


        // Created here so the field is non-null before any request starts. The request's onStart
        // replaces it with a shown dialog, and onFinish calls isShowing on whichever instance the
        // field then holds.
        progress = new ProgressDialog(getActivity());



        //Setup for Fresh Pull View
        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // Each pull gesture starts a new request. The refreshing state is ended in that request's
        // onFinish, not here.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Do work to refresh the list here.
                doGetPayDetailes();
            }
        });

        mScrollView = mPullRefreshScrollView.getRefreshableView();


        // Initial load. It must stay after all the findViewById calls and the dialog creation
        // above, since the handlers read and write those fields.
        doGetPayDetailes();


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }




    /**
     * Only the nested "data" object is mapped onto the model. If "data" is missing or a value
     * can't be converted, the exception is caught here and the views keep their previous text.
     */
    private void updatePayDetailes(final JSONObject response) {



        Gson gson = new Gson();

        try {
            updateTextView(gson.fromJson(response.getJSONObject("data").toString(), PayDetailesDataModel.class));
        }catch (Exception e){e.printStackTrace();
        }


    }


    /**
     * Fields prefixed cr_ fill the current-period rows, pr_ the last-period rows and last_ the
     * yesterday rows. Each value is concatenated into a String, so a null field appears as the
     * text "null", and an hourly rate of 15.5 would show as "$15.5".
     */
    private void updateTextView(PayDetailesDataModel payDetailesDataModel) {

        // With a start value S and end value E, this label reads "Current Pay Period (S to E )",
        // including the space before the closing bracket.
        currentPayPeriodLabel.setText("Current Pay Period (" + payDetailesDataModel.cr_daystart + " to " + payDetailesDataModel.cr_dayend + " )");
        currentPay_totalHours.setText("" + payDetailesDataModel.cr_totalhours);
        currentPay_overTimeHours.setText("" + payDetailesDataModel.cr_totalovetime);
        currentPay_hourlyRate.setText("$" + payDetailesDataModel.cr_hourrate);
        currentPay_payableAmount.setText("$" + payDetailesDataModel.cr_payableamount);


        lastPayPeriodLabel.setText("Last Pay Period (" + payDetailesDataModel.pr_daystart + " to " + payDetailesDataModel.pr_dayend + " )");
        lastPay_totalHours.setText("" + payDetailesDataModel.pr_totalhours);
        lastPay_overTimeHours.setText("" + payDetailesDataModel.pr_totalovetime);
        lastPay_hourlyRate.setText("$" + payDetailesDataModel.pr_hourrate);
        lastPay_payableAmount.setText("$" + payDetailesDataModel.pr_payableamount);

        yesterday_hours.setText("" + payDetailesDataModel.last_totalhours);
        yesterday_overTimeHours.setText("" + payDetailesDataModel.last_totalovetime);
        yesterday_amount.setText("$" + payDetailesDataModel.last_payableamount);
        yesterday_status.setText("" + payDetailesDataModel.last_approval);


        /*Binding for Runs and miles*/
        currentPay_cr_runs.setText("" + payDetailesDataModel.cr_runs);
        currentPay_cr_miles.setText("" + payDetailesDataModel.cr_miles);

        // The view names don't match the prefixes here: the lastPay_last_ views show the pr_
        // fields, and the yesterday_pr_ views below show the last_ fields.
        lastPay_last_runs.setText("" + payDetailesDataModel.pr_runs);
        lastPay_last_miles.setText("" + payDetailesDataModel.pr_miles);

        yesterday_pr_runs.setText("" + payDetailesDataModel.last_runs);
        yesterday_pr_miles.setText("" + payDetailesDataModel.last_miles);


    }


    /**
     * Sends a GET to driver_schedule.php on the user's stored domain, with action and driverID
     * written into the query string and also passed in params. The callbacks run in this order:
     * onStart shows the dialog, then onSuccess or onFailure handles the reply, then onFinish
     * cleans up.
     */
    public void doGetPayDetailes() {
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "getpay_detail");
        params.put("driverID", userDataSingleton.drv_code);
        asHclient.get("https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=getpay_detail" + "&driverID=" + userDataSingleton.drv_code
                , params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // A new dialog is shown only when none is visible, so overlapping
                        // refreshes don't stack dialogs. The final arguments make it indeterminate
                        // and not cancelable, so it stays up until onFinish.
                        if (progress != null) {
                            if (!progress.isShowing()) {
                                progress = ProgressDialog.show(getActivity(), "Updating List",
                                        "Please wait...", true, false);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String responeString = null;
                        try {
                            responeString = new String(response, "UTF-8");
                            Log.d("Webservices", responeString);
                            JSONObject jsonobject_obj = new JSONObject(responeString);
                            // A status other than "true" (compared ignoring case) means there is
                            // no pay data and only shows a toast. A reply with no status key
                            // throws and is caught below, with no toast.
                            if (jsonobject_obj.getString("status").equalsIgnoreCase("true")) {
                                updatePayDetailes(jsonobject_obj);
                            } else {
                                Toast.makeText(getActivity(), "No Payment Deailes Available", Toast.LENGTH_LONG).show();
                            }
                        }

                        catch(Exception e)

                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // getActivity() returns null once the fragment is detached.
                        if (getActivity() != null)
                            Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                        e.printStackTrace(System.out);
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after both success and failure. This is the single place
                        // that hides the dialog and tells the pull-to-refresh view the refresh is
                        // done; without that call the refresh indicator would keep spinning.
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        mPullRefreshScrollView.onRefreshComplete();
                    }

                });

    }
}
