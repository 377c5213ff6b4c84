/*
 * Contact screen that fills a vertical list once its view exists, by binding a RecyclerView to a
 * ContactUsAdapter built with the host activity.
 */
package com.cylevik.ninostore.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevik.ninostore.Adapters.ContactUsAdapter;
import com.cylevik.ninostore.R;

public class ContactUs extends Fragment {
    RecyclerView recyclerView;
    ContactUsAdapter contactUsAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup waits until onViewCreated because it looks up the list view inside the inflated
        // layout.
        setupRecyclerView(view);
    }
    public void setupRecyclerView(View view){
        recyclerView= view.findViewById(R.id.recycleview);
        // LinearLayoutManager lays out the items vertically by default, one per row.
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(recyclerLayoutManager);
        // The adapter receives the host activity, which supplies the context for its rows.
        contactUsAdapter= new ContactUsAdapter(getActivity());
        recyclerView.setAdapter(contactUsAdapter);
    }
}
