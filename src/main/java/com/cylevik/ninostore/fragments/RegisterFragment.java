/*
 * Shows one of three forms in a single list (order placement, profile editing or registration),
 * chosen when the view is created. The caller sets the public fields before the fragment's view
 * exists, and setupRecyclerView reads them together with the lookup lists held by the MenuActivity
 * host.
 */
package com.cylevik.ninostore.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevik.ninostore.Adapters.PlaceOrderAdapter;
import com.cylevik.ninostore.Adapters.ProfileAdapter;
import com.cylevik.ninostore.Adapters.RegisterAdapter;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.objects.ProfileObject;
import com.cylevik.ninostore.objects.ServerRegisterObject;
import com.cylevik.ninostore.utilities.Utilities;

import java.util.ArrayList;

public class RegisterFragment extends Fragment {

    RecyclerView recyclerView;

    RegisterAdapter registerAdapter;
    ProfileAdapter profileAdapter;
    PlaceOrderAdapter placeOrderAdapter;

    public Boolean isOrderHistory = false;
    public String orderStatus = "";
    public String orderId = "";

    /**
     * Takes priority over the profile and registration choice; it must be set before the view is
     * created.
     */
    public Boolean isPlaceOrder = false;

    public ProfileObject profileObject;
    /**
     * Passed unchanged to the order adapter; the other two forms take their countries from the
     * activity instead.
     */
    public ArrayList countriesArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_register, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView(view);
    }


    public void setupRecyclerView(View view) {


        // The host must be a MenuActivity, because the profile and registration adapters read its
        // lookup lists.
        MenuActivity activity = (MenuActivity) getActivity();

        recyclerView = view.findViewById(R.id.recycleview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);

        if (isPlaceOrder) {
            placeOrderAdapter = new PlaceOrderAdapter(profileObject, countriesArray, getActivity(), this);
            recyclerView.setAdapter(placeOrderAdapter);
        } else {

            // The profile form needs both a stored user and a supplied profileObject; if either is
            // missing, the registration form is shown.
            if (Utilities.getInstance().userExists(getActivity()) && profileObject != null) {

                profileAdapter = new ProfileAdapter(profileObject, activity.countriesArrayList, activity.gendersArrayList, activity.prefixArrayList, activity.platformArrayList, getActivity(), this);
                recyclerView.setAdapter(profileAdapter);

            } else {
                // A new registration starts from this fixed set of default values.
                ServerRegisterObject registerObject = new ServerRegisterObject("0", "", "", "0", "0", "14", "1", "1993", "", "", "", "", "", "", "0");
                registerAdapter = new RegisterAdapter(registerObject, activity.countriesArrayList, activity.gendersArrayList, activity.prefixArrayList, getActivity(), this);
                recyclerView.setAdapter(registerAdapter);
            }
        }
    }

}
