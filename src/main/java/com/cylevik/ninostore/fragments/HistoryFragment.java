/*
 * Shows the user's history entries in a vertical list and reloads them from the server each time
 * the fragment resumes. onViewCreated creates the adapter before any data exists. The onResume
 * callback parses the reply with Gson and swaps the resulting list into the adapter.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.Adapters.HistoryAdapter;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.objects.HistoryObject;
import com.cylevik.ninostore.utilities.Api;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HistoryFragment extends Fragment {
    HistoryAdapter historyAdapter;
    RecyclerView recyclerView;
    /**
     * Stays null until the first successful reply.
     */
    public ArrayList<HistoryObject> historyObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
    }

    public  void  setupRecyclerView(View view){
        recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter(getActivity());
        // On the first setup this passes null, because data only arrives through the request
        // started in onResume.
        historyAdapter.setHistoryObjects(historyObject);
        recyclerView.setAdapter(historyAdapter);
    }

    @Override
    public void onResume() {
        // Sending the request here rather than once in onViewCreated means the list is fetched
        // again every time the screen comes back to the foreground.
        super.onResume();

        //get history from server then load recycler view with objects
        Api.getInstance().getHistory(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String errorMessage) {
                // On error the list shown stays as it is.
                if (errorMessage != null) return;
                String responseJsonStr = (String) response;
                // The TypeToken keeps the generic element type, so Gson builds HistoryObject
                // items.
                Type listType = new TypeToken<ArrayList<HistoryObject>>() {}.getType();
                historyObject = new Gson().fromJson(responseJsonStr, listType);

                // The adapter needs the new list reference before the redraw, because the field
                // was reassigned rather than filled.
                historyAdapter.setHistoryObjects(historyObject);
                historyAdapter.notifyDataSetChanged();
            }
        },getActivity());

    }
}
