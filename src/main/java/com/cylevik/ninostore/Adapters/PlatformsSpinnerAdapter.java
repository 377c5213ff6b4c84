/*
 * Spinner adapter over a product's PlatfromG list; TitleSpinnerAdapter supplies counting, row
 * inflation and positions, and this subclass only gives each row's label from Title.
 */
package com.cylevik.ninostore.Adapters;

import android.content.Context;

import com.cylevik.ninostore.objects.PlatfromG;

import java.util.ArrayList;

/**
 * Spinner of a product's platforms, labelled by Title.
 */
public class PlatformsSpinnerAdapter extends TitleSpinnerAdapter<PlatfromG> {

    public PlatformsSpinnerAdapter(ArrayList<PlatfromG> platformsList, Context context) {
        super(platformsList, context);
    }

    @Override
    String titleOf(PlatfromG platform) {
        return platform.Title;
    }
}
