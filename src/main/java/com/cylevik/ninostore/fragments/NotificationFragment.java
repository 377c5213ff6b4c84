/*
 * Shows notifications in a vertical RecyclerView. The fragment only builds the list and a
 * NotifcationAdapter that receives the activity and no data, so any rows come from the adapter
 * itself.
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

import com.cylevik.ninostore.Adapters.NotifcationAdapter;
import com.cylevik.ninostore.R;

public class NotificationFragment extends Fragment{

    NotifcationAdapter notificationAdapter;
    RecyclerView recyclerView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
    }

    public  void  setupRecyclerView(View view){
        recyclerView = view.findViewById(R.id.recyclerview);
        // The default LinearLayoutManager orientation is vertical, so the notifications stack top
        // to bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Unlike HistoryFragment, no list is passed in and no request is sent from here.
        notificationAdapter = new NotifcationAdapter(getActivity());
        recyclerView.setAdapter(notificationAdapter);
    }
}
