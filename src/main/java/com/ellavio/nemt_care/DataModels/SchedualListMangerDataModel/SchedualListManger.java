/*
 * Builds two groups of schedule rows from one server response: entries under "userdata" when
 * "status" is "true", and entries under "userdata2" when "status2" is "true". Each entry goes both
 * into a list, which keeps response order, and into a map keyed by its tdid, so a repeated tdid
 * keeps every copy in the list but only the last one in the map. Any missing key or bad entry ends
 * parsing at that point, and whatever was added so far is kept.
 */
package com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedualListManger {
    public HashMap<String, SchedualObjectDataModel> schedualObjectDataModelHashMap = new HashMap<>();
    public List<SchedualObjectDataModel> schedualObjectDataModelList = new ArrayList<>();

    public HashMap<String, SchedualObjectDataModel> schedualObjectTwoManDataModelHashMap = new HashMap<>();
    public List<SchedualObjectDataModel> schedualObjectTwoManDataModelList = new ArrayList<>();

    private Context context;

    /**
     * Leaves all four collections empty, and context stays null.
     */
    public SchedualListManger() {

    }

    public SchedualListManger(JSONObject jsonObject, Context mContext, boolean isToomorrow) {
        this.context = mContext;
        try {
            // getString throws if "status" is absent, which also skips the second group.
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("userdata");
                for (int i = 0; i < jsonArray.length(); i++) {
                    SchedualObjectDataModel schedualObjectDataModel = new SchedualObjectDataModel(jsonArray.getJSONObject(i), context, isToomorrow);
                    schedualObjectDataModelHashMap.put(schedualObjectDataModel.tdid, schedualObjectDataModel);
                    schedualObjectDataModelList.add(schedualObjectDataModel);
                }
            }

            String status2 = jsonObject.getString("status2");
            if (status2.equalsIgnoreCase("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("userdata2");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Second-group entries are always flagged as next-day, whatever isToomorrow
                    // says.
                    SchedualObjectDataModel schedualObjectDataModel = new SchedualObjectDataModel(jsonArray.getJSONObject(i), context, true);
                    schedualObjectTwoManDataModelHashMap.put(schedualObjectDataModel.tdid, schedualObjectDataModel);
                    schedualObjectTwoManDataModelList.add(schedualObjectDataModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
