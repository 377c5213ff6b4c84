package com.cylevik.ninostore.Adapters;

import android.content.Context;

import com.cylevik.ninostore.objects.Zone;

import java.util.ArrayList;

/**
 * Spinner of the selected platform's zones, labelled by Title; the details screens swap the list
 * with setZones when the platform changes.
 */
public class ZonesSpinnerAdapter extends TitleSpinnerAdapter<Zone> {

    public ZonesSpinnerAdapter(ArrayList<Zone> zonesList, Context context) {
        super(zonesList, context);
    }

    /**
     * Keeps the caller's list itself; callers follow it with notifyDataSetChanged.
     */
    public void setZones(ArrayList<Zone> zonesList) {
        this.items = zonesList;
    }

    @Override
    String titleOf(Zone zone) {
        return zone.Title;
    }
}
