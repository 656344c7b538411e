/*
 * Loads the next day's schedule with a GET to driver_schedule.php. The action is
 * getNextSchedule_List, and the driver code and domain come from UserDataSingleton. The answer is
 * parsed by SchedualListManger, whose trips each provide a ready-made row view that updateCallList
 * puts into the layout. A request goes out from onCreateView, from every onResume and from each
 * pull-to-refresh. When a fragment is first added, onCreateView and onResume both run, so two
 * requests are sent. onFinish always ends the pull-to-refresh indicator, whether the request
 * succeeded or failed.
 */
package com.ellavio.nemt_care.Fragments;

import android.os.Bundle;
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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The next day's trips, read-only, in the order the server sends them.
 */
public class NextScheduleScreenFragment extends Fragment {
    private LinearLayout nextDayScheduleLinearLayout;
    private TextView nextDayNoSchedualTV;
    PullToRefreshScrollView mPullRefreshScrollView;

    private AsyncHttpClient asHclient = new AsyncHttpClient();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_next_schedual_screen, container, false);
        nextDayScheduleLinearLayout = (LinearLayout) view.findViewById(R.id.nextDayScheduleLinearLayout);
        nextDayNoSchedualTV = (TextView) view.findViewById(R.id.nextDayNoSchedualTV);

        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                doGetNextCallList();
            }
        });

        // The first load starts as soon as the views are wired.
        doGetNextCallList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        doGetNextCallList();
    }

    /**
     * Replaces the rows with the answer's trips; the "no schedule" line shows while there is none.
     */
    private void updateCallList(JSONObject jObject) {
        SchedualListManger schedualListManger = new SchedualListManger(jObject, getActivity(), true);
        // After all views are removed, the no-schedule text is put back as the first child, so it
        // sits above any trip rows.
        nextDayScheduleLinearLayout.removeAllViews();
        nextDayScheduleLinearLayout.addView(nextDayNoSchedualTV);
        // With an empty list the text shows. With one or more trips it is GONE and takes no space.
        nextDayNoSchedualTV.setVisibility(schedualListManger.schedualObjectDataModelList.isEmpty() ? View.VISIBLE : View.GONE);
        for (SchedualObjectDataModel trip : schedualListManger.schedualObjectDataModelList) {
            nextDayScheduleLinearLayout.addView(trip.schedualObjectViewModel.schedualRowView);
        }
    }

    public void doGetNextCallList() {
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        // setURLEncodingEnabled(false) is called on every request before the GET is sent.
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "getNextSchedule_List");
        params.put("driverID", userDataSingleton.drv_code);

        asHclient.get("https://" + userDataSingleton.domain + "/android/driver_schedule.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    Log.d("Webservices", str);
                    // Bad JSON or a failure in SchedualListManger is only printed, and the rows
                    // already shown stay as they were.
                    updateCallList(new JSONObject(str));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // getActivity() returns null once the fragment is detached.
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                // Without this call the pull-to-refresh header would stay in its refreshing state
                // after a pull.
                mPullRefreshScrollView.onRefreshComplete();
            }
        });
    }
}
