package com.cylevik.ninostore.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.MenuActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Drawer menu: one group per header label, with the child labels mapped to that header. The row
 * at MenuActivity's selected_group_index / selected_child_index is shown bold on a grey
 * background, and so is the group holding it; MenuActivity calls notifyDataSetChanged after
 * changing the selection.
 */
public class MenuAdapter extends BaseExpandableListAdapter {

    private static final int SELECTED_COLOR = Color.parseColor("#DDDDDD");

    private Context context;
    private List<String> headers;
    private HashMap<String, List<String>> children;
    private MenuActivity menuActivity;

    public MenuAdapter(Context context, List<String> headers, HashMap<String, List<String>> children, MenuActivity activity) {
        this.context = context;
        this.headers = headers;
        this.children = children;
        this.menuActivity = activity;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    /**
     * A header with no entry in the map has no children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> childList = children.get(headers.get(groupPosition));
        return childList == null ? 0 : childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group_item, parent, false);
        }
        TextView title = convertView.findViewById(R.id.groupTitle);
        title.setText((String) getGroup(groupPosition));

        // The group holding the selected child is marked too.
        boolean selected = menuActivity.selected_child_index != -1
                && groupPosition == menuActivity.selected_group_index;
        markRow(title, selected);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_child_item, parent, false);
        }
        TextView title = convertView.findViewById(R.id.childTitle);
        title.setText((String) getChild(groupPosition, childPosition));

        boolean selected = groupPosition == menuActivity.selected_group_index
                && childPosition == menuActivity.selected_child_index;
        markRow(title, selected);
        return convertView;
    }

    /**
     * Rows are recycled, so both states are set explicitly.
     */
    private void markRow(TextView row, boolean selected) {
        row.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
        row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Must be true, or the list never calls onChildClick.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
