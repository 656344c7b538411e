/*
 * Parses one schedule entry from JSON into string fields, then builds its list-row view and wires
 * the row's buttons. The constructor fills every field with getString, creates a
 * SchedualObjectViewModel, writes key fields into its text views and attaches click handlers. The
 * handlers read fields through the enclosing instance when clicked. Tapping the details button
 * hands this object to CallDetailSingleton and opens SchedualDetailActivity, while tapping the
 * address or the map button asks for navigation to pck_add_withoutroom.
 */
package com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ellavio.nemt_care.Activities.SchedualDetailActivity;
import com.ellavio.nemt_care.SingletonClasses.CallDetailSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedualObjectDataModel {
    /**
     * Set from the constructor's next flag; SchedualListManger passes true for every second-group
     * entry.
     */
    public boolean nextDayTrip = false;
    public String ccode = "";
    public String trip_user = "";// patient name
    public String trip_clinic = "";
    public String trip_tel = "";
    /**
     * Key under which SchedualListManger stores this entry in its maps.
     */
    public String tdid = "";//call id
    public String drv_id = "";//driver id
    public String date = "";//call date
    public String pck_add = "";// pickup address
    public String pck_time = "";//pick up time
    public String pickStatus = "";
    public String dropStatus = "";
    public String trip_remarks = "";
    public String startmilage = "";
    public String reqid = "";
    public String pickup_instruction = "";
    public String destination_instruction = "";
    public String d_phnum = "";
    public String p_phnum = "";// pick up Contact
    public String picklocation = "";
    public String droplocation = "";
    public String drp_add = "";// drop address
    public String drp_time = "";
    public String trip_miles = "";
    public String wc = "";
    public String type = "";
    public String status = "";
    public String acknowledge_status = "";
    public String add_current = "";
    public String v_pref = "";
    public String clinic_tel = "";
    public String pickup_tel = "";
    public String patient_weight = "";
    public String stretcher = "";
    public String dstretcher = "";
    public String bar_stretcher = "";
    public String escort = "";
    public String wchair = "";
    public String dwchair = "";
    public String oxygen = "";
    public String pck_add_withoutroom = "";// pickup address
    public String drp_add_withoutroom = "";// drop address
    public String mod = "";
    public String tripnumber = "";
    public String items = "";
    public String payment_mod = "";
    public String precollectedamount = "";
    public String billingtype = "";
    public String bev = "";
    public String securedwc = "";
    public String patient_height = "";
    public String samecaller = "";
    public String callername = "";
    public String relationship = "";
    public String calbackno = "";
    public String Team = "";
    public String WaitTime = "";
    public String Tobecollectedamount = "";
    public String Crew_team = "";
    public String account_name = "";
    public String pre_wait_time = "";
    public String org_apptime = "";

    /**
     * Stays null if parsing fails before the view is built; otherwise holds this entry's inflated
     * row.
     */
    public SchedualObjectViewModel schedualObjectViewModel;

    /**
     * Kept so the click handlers can start activities long after construction.
     */
    private Context context;

    public SchedualObjectDataModel(JSONObject jsonObject, Context mContext, boolean next) {
        this.context = mContext;
        this.nextDayTrip = next;
        // Each getString throws JSONException when its key is absent; the catch below then skips
        // the remaining fields, which keep their defaults, and also skips view creation and
        // wiring.
        try {
            ccode = jsonObject.getString("ccode");
            trip_user = jsonObject.getString("trip_user");
            trip_clinic = jsonObject.getString("trip_clinic");
            trip_tel = jsonObject.getString("trip_tel");
            tdid = jsonObject.getString("tdid");
            drv_id = jsonObject.getString("drv_id");
            date = jsonObject.getString("date");
            pck_add = jsonObject.getString("pck_add");
            pck_time = jsonObject.getString("pck_time");
            pickStatus = jsonObject.getString("pickStatus");
            dropStatus = jsonObject.getString("dropStatus");
            trip_remarks = jsonObject.getString("trip_remarks");
            startmilage = jsonObject.getString("startmilage");
            reqid = jsonObject.getString("reqid");
            pickup_instruction = jsonObject.getString("pickup_instruction");
            destination_instruction = jsonObject.getString("destination_instruction");
            d_phnum = jsonObject.getString("d_phnum");
            p_phnum = jsonObject.getString("p_phnum");
            picklocation = jsonObject.getString("picklocation");
            droplocation = jsonObject.getString("droplocation");
            drp_add = jsonObject.getString("drp_add");
            drp_time = jsonObject.getString("drp_time");
            trip_miles = jsonObject.getString("trip_miles");
            wc = jsonObject.getString("wc");
            type = jsonObject.getString("type");
            status = jsonObject.getString("status");
            acknowledge_status = jsonObject.getString("acknowledge_status");
            add_current = jsonObject.getString("add_current");
            v_pref = jsonObject.getString("v_pref");
            clinic_tel = jsonObject.getString("clinic_tel");
            // Reads the same "p_phnum" key as p_phnum, so both fields hold the same value.
            pickup_tel = jsonObject.getString("p_phnum");
            patient_weight = jsonObject.getString("patient_weight");
            stretcher = jsonObject.getString("stretcher");
            dstretcher = jsonObject.getString("dstretcher");
            bar_stretcher = jsonObject.getString("bar_stretcher");
            escort = jsonObject.getString("escort");
            wchair = jsonObject.getString("wchair");
            // Filled from the "securedwc" key, the same key that is read into securedwc below.
            dwchair = jsonObject.getString("securedwc");
            oxygen = jsonObject.getString("oxygen");
            pck_add_withoutroom = jsonObject.getString("pck_add_withoutroom");
            drp_add_withoutroom = jsonObject.getString("drp_add_withoutroom");
            tripnumber = jsonObject.getString("tripnumber");
            items = jsonObject.getString("items");
            payment_mod = jsonObject.getString("payment_mod");
            precollectedamount = jsonObject.getString("precollectedamount");
            billingtype = jsonObject.getString("billingtype");
            bev = jsonObject.getString("bev");
            securedwc = jsonObject.getString("securedwc");
            patient_height = jsonObject.getString("patient_height");
            samecaller = jsonObject.getString("samecaller");
            callername = jsonObject.getString("callername");
            relationship = jsonObject.getString("relationship");
            calbackno = jsonObject.getString("calbackno");
            Team = jsonObject.getString("team");
            WaitTime = jsonObject.getString("wait_time");
            Tobecollectedamount = jsonObject.getString("tobecollectedamount");
            Crew_team = jsonObject.getString("crew_team");
            account_name = jsonObject.getString("account_name");
            pre_wait_time = jsonObject.getString("pre_wait_time");
            org_apptime = jsonObject.getString("org_apptime");

            // The view model must exist before the two calls below, because both dereference its
            // widgets.
            schedualObjectViewModel = new SchedualObjectViewModel(context);

            // Row text is set only once here; later changes to the fields do not update the row.
            updateRowView();
            addActionView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each listener captures this instance, so clicks use the field values as they are at click
     * time.
     */
    private void addActionView() {
        schedualObjectViewModel.callDetailesIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen is opened with no extras, so this singleton is how it receives
                // the selected entry; it must be set before startActivity.
                CallDetailSingleton.getInstance().setSchedualObjectDataModel(SchedualObjectDataModel.this);
                Intent intent = new Intent();
                intent.setClass(context, SchedualDetailActivity.class);
                context.startActivity(intent);
            }
        });

        schedualObjectViewModel.mapIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The address is appended to the URI as it is, without encoding; any failure
                    // to start, such as no app handling the URI, is caught and only logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + pck_add_withoutroom));
                    context.startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Pushes the parsed fields into the row's text views and turns the address text itself into a
     * navigation link.
     */
    private void updateRowView() {
        schedualObjectViewModel.callIdTV.setText(tdid);
        schedualObjectViewModel.patientNameTV.setText(trip_user);
        schedualObjectViewModel.pickUpTimeTV.setText(pck_time);
        schedualObjectViewModel.appointmentTimeTV.setText(org_apptime);
        schedualObjectViewModel.dateTv.setText(date);

        // Shows the full pickup address, while navigation uses the address without room.
        schedualObjectViewModel.addressTV.setText(pck_add);
        // Same navigation action as the map button, so tapping the address text or the icon
        // behaves alike.
        schedualObjectViewModel.addressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + pck_add_withoutroom));
                    context.startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

}
