package com.cylevik.ninostore.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylevik.ninostore.R;
import com.cylevik.ninostore.objects.PlatfromG;

import java.util.ArrayList;

/**
 * Spinner of a product's platforms, labelled by Title. Position is the list index, so callers
 * read the selected platform with list.get(position).
 */
public class PlatformsSpinnerAdapter extends BaseAdapter {

    private ArrayList<PlatfromG> platforms;
    private Context context;

    public PlatformsSpinnerAdapter(ArrayList<PlatfromG> platformsList, Context context) {
        this.platforms = platformsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return platforms == null ? 0 : platforms.size();
    }

    @Override
    public Object getItem(int position) {
        return platforms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    /**
     * spinner_item_black's root is the TextView itself.
     */
    private View bindRow(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.spinner_item_black, parent, false));
        row.setText(platforms.get(position).Title);
        return row;
    }
}
