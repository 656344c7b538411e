/*
 * Shows a driver's schedule, fetched over HTTPS, as five sections of row views: pending, current,
 * next, remaining and two-man team. onCreateView binds the section layouts and their "no schedule"
 * placeholders, starts the first fetch and a 30-second repeat, and wires pull-to-refresh to the
 * same fetch. doGetCallList hands each parsed response to updateCallList, which rebuilds the
 * SchedualListManger and then runs reInitLinearLayouts and addCallsInViews in that order.
 * handelrCheck, set in onResume and cleared in onPause, gates the repeated fetch. Nulling
 * handlerForcalls in onDestroy ends the repeat.
 */
package com.ellavio.nemt_care.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel.SchedualListManger;
import com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;
import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_care.WebserviceManger.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ScheduleScreenFragment extends Fragment {
    private LinearLayout currentScheduleLinearLayout;
    private LinearLayout pendingScheduleLinearLayout;
    private LinearLayout nextScheduleLinearLayout;
    private LinearLayout remainingScheduleLinearLayout;
    private LinearLayout twoManTeamScheduleLinearLayout;
    /**
     * Placeholder labels, one per section. reInitLinearLayouts shows all of them, and
     * addCallsInViews hides one as soon as its section gets a row.
     */
    private TextView currentNoSchedualTV;
    private TextView nextNoSchedualTV;
    private TextView remainingNoSchedualTV;
    private TextView twoManTeamNoSchedualTV;
    private TextView pendingNoSchedualTV;
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;

    private SchedualListManger schedualListManger;
    private ProgressDialog progress;
    /**
     * One client instance is shared by every fetch: the initial one, the resume fetch,
     * pull-to-refresh and the timer.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Flags that are only ever 0 or 1. They record whether the current and next sections are
     * filled while one rebuild runs, and reInitLinearLayouts sets them back to 0.
     */
    int current_check = 0;
    int next_check = 0;

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * fragment. onDestroy sets it to null, which stops the loop.
     */
    Handler handlerForcalls = new Handler();
    /**
     * While false, the timer keeps rescheduling itself but makes no request. onResume sets it true
     * and onPause sets it false.
     */
    private boolean handelrCheck = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_schedual_screen, container, false);
        currentScheduleLinearLayout = (LinearLayout) view.findViewById(R.id.currentScheduleLinearLayout);
        nextScheduleLinearLayout = (LinearLayout) view.findViewById(R.id.nextScheduleLinearLayout);
        twoManTeamScheduleLinearLayout = (LinearLayout) view.findViewById(R.id.twoManTeamScheduleLinearLayout);
        remainingScheduleLinearLayout = (LinearLayout) view.findViewById(R.id.remainingScheduleLinearLayout);
        pendingScheduleLinearLayout = (LinearLayout) view.findViewById(R.id.pendingScheduleLinearLayout);

        currentNoSchedualTV = (TextView) view.findViewById(R.id.currentNoSchedualTV);
        nextNoSchedualTV = (TextView) view.findViewById(R.id.nextNoSchedualTV);
        twoManTeamNoSchedualTV = (TextView) view.findViewById(R.id.twoManTeamNoSchedualTV);
        remainingNoSchedualTV = (TextView) view.findViewById(R.id.remainingNoSchedualTV);
        pendingNoSchedualTV = (TextView) view.findViewById(R.id.pendingNoSchedualTV);


        progress = new ProgressDialog(getActivity());

        // Each call to loopForUpdateCalls posts its own self-repeating runnable. This call and the
        // one in onResume both start one.
        loopForUpdateCalls();

        // Only this first fetch checks connectivity. The listener below is attached after the
        // fetch starts, so the onFinish callback depends on mPullRefreshScrollView having been set
        // by the time the response is delivered.
        if (isInternetAvailable(getActivity())) {
            doGetCallList();
        }

        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // A pull runs the same fetch. The spinner is stopped in the request's onFinish,
                // not here.
                doGetCallList();
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume follows onCreateView in the fragment lifecycle, so the first display can start
        // two requests. This one makes no connectivity check, so with no network it ends in
        // onFailure.
        doGetCallList();
        handelrCheck = true;
        loopForUpdateCalls();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only stops the timed fetch. The runnable stays posted and keeps rescheduling every 30
        // seconds.
        handelrCheck = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The runnable checks this field before reposting, so an already-posted run fires once
        // more and then stops.
        handlerForcalls = null;

    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }


    //-- Update the UI ,called after a call same or new is come --//

    private void updateCallList(JSONObject jObject, boolean isResult) {
        // The flag does not change how the manager is built, because both branches pass the same
        // arguments. A false status still rebuilds the sections from that response.
        if (isResult) {
            //-- If result arrived update the list --///
            schedualListManger = new SchedualListManger(jObject, getActivity(), false);

        } else {
            //-- If no result arrived update the list --///
            schedualListManger = new SchedualListManger(jObject, getActivity(), false);
        }

        // The order matters. Clearing first resets the placement flags and placeholders, and
        // addCallsInViews relies on both.
        reInitLinearLayouts();
        addCallsInViews();

    }

    /**
     * Delect all views and fresh apply all views into linear Layout
     **/
    private void reInitLinearLayouts() {
        current_check = 0;
        next_check = 0;
        // The InLayout variant skips a layout request. The addView calls that follow request
        // layout anyway.
        currentScheduleLinearLayout.removeAllViewsInLayout();
        nextScheduleLinearLayout.removeAllViewsInLayout();
        twoManTeamScheduleLinearLayout.removeAllViewsInLayout();
        remainingScheduleLinearLayout.removeAllViewsInLayout();
        pendingScheduleLinearLayout.removeAllViewsInLayout();

        // Removing every child also takes out a placeholder that sits in the section, so it is
        // added back and shown. An empty section then reads as having no calls.
        currentScheduleLinearLayout.addView(currentNoSchedualTV);
        nextScheduleLinearLayout.addView(nextNoSchedualTV);
        twoManTeamScheduleLinearLayout.addView(twoManTeamNoSchedualTV);
        remainingScheduleLinearLayout.addView(remainingNoSchedualTV);
        pendingScheduleLinearLayout.addView(pendingNoSchedualTV);

        currentNoSchedualTV.setVisibility(View.VISIBLE);
        nextNoSchedualTV.setVisibility(View.VISIBLE);
        twoManTeamNoSchedualTV.setVisibility(View.VISIBLE);
        remainingNoSchedualTV.setVisibility(View.VISIBLE);
        pendingNoSchedualTV.setVisibility(View.VISIBLE);

    }

    /**
     * Here newly call is added the list as well as change the layout
     **/
    private void addCallsInViews() {
        try {
            // Add data into schedual list

            String sStatus;

            // Status "9" rows go to the pending section in list order. They are not sorted by
            // pickup time.
            for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {
                sStatus = schedualListManger.schedualObjectDataModelList.get(i).status;
                Log.i("runing", "status : " + sStatus);
                if (sStatus.equals("9")) {
                    pendingScheduleLinearLayout.addView(schedualListManger.schedualObjectDataModelList.get(i).schedualObjectViewModel.schedualRowView);
                    pendingNoSchedualTV.setVisibility(View.GONE);
                }
            }


            for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {
                sStatus = schedualListManger.schedualObjectDataModelList.get(i).status;

                if (sStatus.equals("5") || sStatus.equals("6") || sStatus.equals("2")) {

                } else if (sStatus.equals("10")) {
                }
            }
            // Collects the rows for the current, next and remaining sections (statuses 5, 6, 2 and
            // 10). Statuses not tested anywhere in this method are not shown. count always equals
            // temp.size().
            List<SchedualObjectDataModel> temp = new ArrayList<>();
            int count = 0;
            for (int i = 0; i < schedualListManger.schedualObjectDataModelList.size(); i++) {
                sStatus = schedualListManger.schedualObjectDataModelList.get(i).status;
                if (sStatus.equals("5") || sStatus.equals("6") || sStatus.equals("2") || sStatus.equals("10")) {
                    temp.add(schedualListManger.schedualObjectDataModelList.get(i));
                    count++;
                }
            }

            // An exchange sort on pickup time, in ascending order. For each i, every later j is
            // compared and swapped in if earlier, so position i ends up holding the minimum. The
            // first time is recomputed on each comparison because a swap replaces temp.get(i).
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    for (int j = i + 1; j < count; j++) {
                        String first = temp.get(i).pck_time;
                        String second = temp.get(j).pck_time;

                        // Reads characters 0-1, 3-4 and 6-7 as hours, minutes and seconds, so
                        // "08:30:15" becomes 8*10000 + 30*100 + 15 = 83015. A time shorter than 8
                        // characters or with non-digits throws, and the catch below then skips all
                        // remaining placement.
                        int val1 = (Integer.parseInt(first.substring(0, 2)) * 10000) + (Integer.parseInt(first.substring(3, 5)) * 100) + (Integer.parseInt(first.substring(6, 8)));
                        int val2 = (Integer.parseInt(second.substring(0, 2)) * 10000) + (Integer.parseInt(second.substring(3, 5)) * 100) + (Integer.parseInt(second.substring(6, 8)));
                        if (val1 > val2) {
                            SchedualObjectDataModel temp1 = temp.get(i);
                            temp.set(i, temp.get(j));
                            temp.set(j, temp1);
                        }
                    }
                }
            }
            // Rows are placed in status order: all "10" rows first, then "6", then "5" and "2". The
            // first row placed overall goes to "current", the second to "next", and every later one
            // to "remaining". current_check and next_check carry across the three loops.
            for (int i = 0; i < temp.size(); i++) {
                // The rows are sorted, so ties within a status go to the earliest pickup. Example:
                // sorted [A "5" 07:00, B "10" 08:00, C "6" 09:00, D "10" 10:00] gives B to
                // current, D to next, then C and A to remaining.
                sStatus = temp.get(i).status;
                if (sStatus.equals("10")) {
                    if (current_check == 0) {
                        currentScheduleLinearLayout.addView(temp.get(i).schedualObjectViewModel.schedualRowView);
                        currentNoSchedualTV.setVisibility(View.GONE);
                        current_check = 1;
                    } else {

                        if (next_check == 0) {
                            nextScheduleLinearLayout.addView(temp.get(i).schedualObjectViewModel.schedualRowView);
                            nextNoSchedualTV.setVisibility(View.GONE);
                            next_check = 1;
                        } else {
                            remainingScheduleLinearLayout.addView(temp.get(i).schedualObjectViewModel.schedualRowView);
                            remainingNoSchedualTV.setVisibility(View.GONE);
                        }

                    }
                }

            }

            for (int i = 0; i < temp.size(); i++) {
                sStatus = temp.get(i).status;
                if (sStatus.equals("6")) {
                    if (current_check == 0) {
                        currentScheduleLinearLayout.addView(temp.get(i).schedualObjectViewModel.schedualRowView);
                        currentNoSchedualTV.setVisibility(View.GONE);
                        current_check = 1;
                    } else {
                        if (next_check == 0) {
                            nextScheduleLinearLayout.addView(temp.get(i).schedualObjectViewModel.schedualRowView);
                            nextNoSchedualTV.setVisibility(View.GONE);
                            next_check = 1;
                        } else {
                            remainingScheduleLinearLayout.addView(temp.get(i).schedualObjectViewModel.schedualRowView);
                            remainingNoSchedualTV.setVisibility(View.GONE);
                        }
                    }

                }

            }

            for (int i = 0; i < temp.size(); i++) {
                sStatus = temp.get(i).status;
                if (sStatus.equals("5") || sStatus.equals("2")) {
                    if (current_check == 0) {
                        currentScheduleLinearLayout.addView(temp.get(i).schedualObjectViewModel.schedualRowView);
                        currentNoSchedualTV.setVisibility(View.GONE);
                        current_check = 1;
                    } else {
                        if (next_check == 0) {
                            nextScheduleLinearLayout.addView(temp.get(i).schedualObjectViewModel.schedualRowView);
                            nextNoSchedualTV.setVisibility(View.GONE);
                            next_check = 1;
                        } else {
                            remainingScheduleLinearLayout.addView(temp.get(i).schedualObjectViewModel.schedualRowView);
                            remainingNoSchedualTV.setVisibility(View.GONE);
                        }
                    }
                }
            }


            // Every row from the separate two-man list is added, whatever its status. The status
            // groups above do not affect this section.
            for (int i = 0; i < schedualListManger.schedualObjectTwoManDataModelList.size(); i++) {
                twoManTeamScheduleLinearLayout.addView(schedualListManger.schedualObjectTwoManDataModelList.get(i).schedualObjectViewModel.schedualRowView);
                twoManTeamNoSchedualTV.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // An exception leaves whatever was already added in place. That includes a null
            // status, a bad time, or a failure in a row-view lookup. The sections after the
            // failing point keep their placeholders.
            e.printStackTrace();
        }
    }

    public void doGetCallList() {

        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());


        // Encoding is turned off on the shared client before the request is built, and the setting
        // stays for its later requests.
        asHclient.setURLEncodingEnabled(false);

        // action and driverID are put in the query string here and again in params below.
        String url = "https://" + userDataSingleton.domain + "/android/driver_schedule.php?action=getPendingSchedule_List&driverID=" + userDataSingleton.drv_code;

        RequestParams params = new RequestParams();

        params.put("action", "getPendingSchedule_List");


        params.put("driverID", userDataSingleton.drv_code);

        asHclient.get(url,
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        // Stops the pull-to-refresh spinner after either success or failure,
                        // including fetches that did not start from a pull.
                        mPullRefreshScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] responseBody) {
                        try {
                            String str = new String(responseBody, "UTF-8");
                            Log.d("Webservices", str);

                            JSONObject jObject = new JSONObject(str);
                            // A missing "status" key or a body that is not JSON throws into the
                            // catch below. The sections then keep their previous contents.
                            if (jObject.getString("status").equalsIgnoreCase("true")) {
                                updateCallList(jObject, true);
                            } else {

                                Toast.makeText(getActivity(), "No Call Assigned",
                                        Toast.LENGTH_LONG).show();
                                // The toast is shown first, then the sections are rebuilt from the
                                // same response.
                                updateCallList(jObject, false);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    //---An error occurred--//
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        // getActivity() returns null once the fragment is detached, so a late
                        // failure shows no toast.
                        if (getActivity() != null)
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG)
                                    .show();
                        error.printStackTrace(System.out);
                        // Clears every section to its placeholder, so a failed fetch shows no rows
                        // at all.
                        reInitLinearLayouts();
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }
                });
    }

    /**
     * Refreshes the call list every 30 seconds while the fragment is resumed
     * and the network is available.
     */
    public void loopForUpdateCalls() {

        try {
            Runnable MyRun = new Runnable() {
                @Override
                public void run() {

                    // The check short-circuits, so connectivity is only queried while handelrCheck
                    // is true.
                    if (handelrCheck && isInternetAvailable(getActivity())) {
                        doGetCallList();
                    }
                    // Rescheduling is independent of the fetch condition, so the runnable keeps
                    // running while paused until onDestroy clears the handler.
                    if (handlerForcalls != null) {
                        handlerForcalls.postDelayed(this, 30000);
                    }
                }
            };
            // The first run happens 30 seconds after this call, not immediately.
            handlerForcalls.postDelayed(MyRun, 30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the devices is connected to the network
     **/

    public static boolean isInternetAvailable(Context ctx) {
        // Needs a non-null context. The result is true only when there is an active network that
        // is connected or connecting.
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
