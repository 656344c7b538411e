/*
 * Keeps the pickup and drop address strings in public fields written from outside. It copies them
 * into two text views when the page is shown, and turns a tap on either one into a navigation
 * intent.
 */
package com.ellavio.nemt_care.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellavio.nemt_care.R;

/**
 * The map page: the pickup and drop addresses that MainFragmentActivity.showLocationOnMapFragment
 * sets, shown whenever the page becomes visible. A tap on either opens navigation to it in the
 * maps app.
 */
public class LocationMapFragment extends Fragment {
    /**
     * Both fields start as "", so a tap before any address is set sends an empty query.
     */
    public String ClientAddress = "";
    public String ClientAddressDrop = "";

    private TextView pickupAddressTV, dropAddressTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_map, container, false);
        pickupAddressTV = (TextView) view.findViewById(R.id.pickupAddressTV);
        dropAddressTV = (TextView) view.findViewById(R.id.dropAddressTV);
        pickupAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(ClientAddress);
            }
        });
        dropAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(ClientAddressDrop);
            }
        });
        return view;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The pager can call setMenuVisibility before onCreateView, when the views are still null.
        // Both views are assigned together, so checking one is enough.
        if (menuVisible && pickupAddressTV != null) {
            pickupAddressTV.setText(ClientAddress);
            dropAddressTV.setText(ClientAddressDrop);
        }
    }

    private void navigateTo(String address) {
        try {
            // The address is appended as it is. If no app handles the google.navigation scheme,
            // startActivity throws ActivityNotFoundException, which is caught here.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + address)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
