/*
 * Inflates one schedule row layout and looks up its six text views and two image buttons, exposing
 * them as public fields for SchedualObjectDataModel to fill and wire. The lookups run inside the
 * constructor right after inflation, so the fields are ready as soon as it returns.
 */
package com.ellavio.nemt_care.DataModels.SchedualListMangerDataModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellavio.nemt_care.R;

public class SchedualObjectViewModel {
    public View schedualRowView;

    public TextView callIdTV, patientNameTV, pickUpTimeTV, appointmentTimeTV, dateTv, addressTV;

    public ImageButton mapIB, callDetailesIM;

    public SchedualObjectViewModel(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's layout parameters are not applied until the row
        // is added to a container.
        schedualRowView = layoutInflater.inflate(R.layout.infalte_call_roe_view_layout, null);

        initView();
    }

    /**
     * findViewById returns null for any id missing from the layout, and the cast would pass that
     * null through.
     */
    private void initView() {
        callIdTV = (TextView) schedualRowView.findViewById(R.id.callIdTV);
        patientNameTV = (TextView) schedualRowView.findViewById(R.id.patientNameTV);
        pickUpTimeTV = (TextView) schedualRowView.findViewById(R.id.pickUpTimeTV);
        appointmentTimeTV = (TextView) schedualRowView.findViewById(R.id.appointmentTimeTV);
        dateTv = (TextView) schedualRowView.findViewById(R.id.dateTv);
        addressTV = (TextView) schedualRowView.findViewById(R.id.addressTV);

        mapIB = (ImageButton) schedualRowView.findViewById(R.id.mapIB);
        callDetailesIM = (ImageButton) schedualRowView.findViewById(R.id.callDetailesIM);
    }
}
