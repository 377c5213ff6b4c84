/*
 * Shows contact details as a list in which each even position is a label, inflated from the header
 * layout, and the odd position after it is that label's value, inflated from the row layout.
 * getItemViewType picks the layout from position parity and onCreateViewHolder inflates it.
 * onBindViewHolder then puts the text for the holder's adapter position from the fixed data array
 * into the single title view.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevik.ninostore.R;

public class ContactUsAdapter extends RecyclerView.Adapter<ContactUsAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            title = itemView.findViewById(R.id.contactTitle);
        }
    }

    /**
     * Entries alternate label then value, so indices 0 and 1 form one pair and 2 and 3 the next;
     * the item count is this array's length, eight.
     */
    private String[] data = new String[]{"Address", "1 Example Street, Example Building, Example City", "Tel", "+10000000000", "Mobile", "+10000000001", "e-Mail", "info@shop.example"};

    private Activity parent;
    public ContactUsAdapter(Activity parentLink){
        parent = parentLink;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, parent, false);
        }
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int currentPosition = holder.getAdapterPosition();
        if(position % 2 == 0){
            holder.title.setText(data[currentPosition]);
        }else{
            holder.title.setText(data[currentPosition]);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Parity chooses the layout: position 4 returns 0 (header) and position 5 returns 1 (row).
        if(position % 2 == 0){
            return 0;
        }else{
            return 1;
        }
    }

    public int getItemCount() {
        return data.length;
    }

    /**
     * Builds a call intent from the tel: scheme; for example, "+1" gives the URI "tel:+1".
     */
    public void callNumber(String number){
        String uri = "tel:" + number;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

}
