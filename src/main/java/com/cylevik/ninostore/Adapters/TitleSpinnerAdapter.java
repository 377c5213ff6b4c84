package com.cylevik.ninostore.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylevik.ninostore.R;

import java.util.ArrayList;

/**
 * A spinner of items labelled by their title, shared by the details screens' platform and zone
 * spinners. Position is the list index, so callers read the selected item with list.get(position).
 */
public abstract class TitleSpinnerAdapter<T> extends BaseAdapter {

    ArrayList<T> items;
    private Context context;

    TitleSpinnerAdapter(ArrayList<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    abstract String titleOf(T item);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDropDownView(position, convertView, parent);
    }

    /**
     * spinner_item_black's root is the TextView itself.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.spinner_item_black, parent, false));
        row.setText(titleOf(items.get(position)));
        return row;
    }
}
