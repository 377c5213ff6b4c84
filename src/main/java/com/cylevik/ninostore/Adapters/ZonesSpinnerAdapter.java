package com.cylevik.ninostore.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylevik.ninostore.R;
import com.cylevik.ninostore.objects.Zone;

import java.util.ArrayList;

/**
 * Spinner of the selected platform's zones, labelled by Title. Position is the list index; the
 * details screens swap the list with setZones when the platform changes.
 */
public class ZonesSpinnerAdapter extends BaseAdapter {

    private ArrayList<Zone> zones;
    private Context context;

    public ZonesSpinnerAdapter(ArrayList<Zone> zonesList, Context context) {
        this.zones = zonesList;
        this.context = context;
    }

    /**
     * Keeps the caller's list itself; callers follow it with notifyDataSetChanged.
     */
    public void setZones(ArrayList<Zone> zonesList) {
        this.zones = zonesList;
    }

    @Override
    public int getCount() {
        return zones == null ? 0 : zones.size();
    }

    @Override
    public Object getItem(int position) {
        return zones.get(position);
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
        row.setText(zones.get(position).Title);
        return row;
    }
}
