package com.cylevik.ninostore.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.Application;
import com.cylevik.ninostore.fragments.HomeFragment;
import com.cylevik.ninostore.objects.Platform;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.util.ArrayList;

/**
 * Rows of HomeFragment's platform picker; tapping one makes it the selected platform and reloads
 * the home screen for it.
 */
public class PlatformsAdapter extends RecyclerView.Adapter<PlatformsAdapter.ViewHolder> {

    private HomeFragment homeFragment;
    private ArrayList<Platform> platforms = new ArrayList<>();

    public PlatformsAdapter(HomeFragment fragment) {
        homeFragment = fragment;
    }

    /**
     * Keeps the caller's list itself; null is treated as empty.
     */
    public void setPlatforms(ArrayList<Platform> platformsList) {
        this.platforms = platformsList == null ? new ArrayList<Platform>() : platformsList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView logo;
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.platformLogoImg);
            title = itemView.findViewById(R.id.platformTitleTxt);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.platform_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Platform platform = platforms.get(position);
        holder.title.setText(platform.Title);
        // The Logo URL is used as given, like HomeFragment's header logo.
        holder.logo.setImageUrl(platform.Logo, VolleyQueue.getInstance(holder.itemView.getContext()).getImageLoader());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.SELECTED_PLATFORM = platform;
                // refreshData also dismisses the bottom sheet holding this list.
                homeFragment.refreshData(platform);
            }
        });
    }

    @Override
    public int getItemCount() {
        return platforms.size();
    }
}
