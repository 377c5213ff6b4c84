/*
 * Shows a fixed nine-row filter form for games and writes the user's choices into one shared
 * GameFilterObject. Rows 0 and 6 are free-text fields, rows 1 to 5 and row 7 are spinners, and row
 * 8 is a footer with clear and filter buttons. Spinners show lookup titles, but the filter object
 * stores lookup ids, so getSpinnerIndex turns a stored id into a spinner position and getRealIndex
 * turns a chosen position back into an id. Title lists are built once in the constructor, and the
 * footer buttons hand the edited object or a cancel request back to the parent fragment.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylevik.ninostore.R;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.fragments.GameProductsFragment;
import com.cylevik.ninostore.objects.GameFilterObject;
import com.cylevik.ninostore.objects.LookupObject;

import java.util.ArrayList;

public class GamesFilterAdapter extends RecyclerView.Adapter<GamesFilterAdapter.RegisterHolder> {
    private Activity parentAct;
    private GameFilterObject gamesFilterObject;
    /**
     * Raw lookup lists, one per spinner row; each is read alongside the title list of the same
     * name built from it.
     */
    private ArrayList<LookupObject> publishers_ob, age_groups_ob, categories_ob, supporting_feature_ob, number_of_players_ob, product_status_ob;
    private GameProductsFragment parentFragment;

    /**
     * Spinner contents: element i of each list is the Title of element i of the matching lookup
     * list, because populateAdapters copies them in order.
     */
    private ArrayList<String> publishers, age_groups, categories, supporting_feature, number_of_players, product_status;

    public GamesFilterAdapter(GameFilterObject gameFilterObject, Activity activity, ArrayList<LookupObject> publishers_ob, ArrayList<LookupObject> age_groups_ob, ArrayList<LookupObject> categories_ob, ArrayList<LookupObject> supporting_feature_ob, ArrayList<LookupObject> number_of_players_ob, ArrayList<LookupObject> product_status_ob, GameProductsFragment gameProductsFragment) {
        this.gamesFilterObject = gameFilterObject;
        this.parentAct = activity;

        this.publishers_ob = publishers_ob;
        this.age_groups_ob = age_groups_ob;
        this.categories_ob = categories_ob;
        this.supporting_feature_ob = supporting_feature_ob;
        this.number_of_players_ob = number_of_players_ob;
        this.product_status_ob = product_status_ob;
        this.parentFragment = gameProductsFragment;

        // Must run before any bind, since onBindViewHolder hands these title lists to the
        // spinners; a null lookup list would throw NullPointerException in its for-each loop.
        populateAdapters();
    }

    /**
     * Replaces all six title lists with fresh ones, so calling it again after the lookup lists
     * change rebuilds the spinner contents from scratch.
     */
    public void populateAdapters() {
        publishers = new ArrayList<>();
        age_groups = new ArrayList<>();
        categories = new ArrayList<>();
        supporting_feature = new ArrayList<>();
        number_of_players = new ArrayList<>();
        product_status = new ArrayList<>();

        for(LookupObject object : publishers_ob) {
            publishers.add(object.Title);
        }

        for(LookupObject object : age_groups_ob) {
            age_groups.add(object.Title);
        }

        for(LookupObject object : categories_ob) {
            categories.add(object.Title);
        }

        for(LookupObject object : supporting_feature_ob) {
            supporting_feature.add(object.Title);
        }

        for(LookupObject object : number_of_players_ob) {
            number_of_players.add(object.Title);
        }

        for(LookupObject object : product_status_ob) {
            product_status.add(object.Title);
        }
    }

    @Override
    public RegisterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // viewType comes from getItemViewType: 0 is a text row, 1 a spinner row and 2 the footer;
        // those are the only values it returns.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_products_item_no_spinner, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_products_game_item, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_products_footer, parent, false);
                break;
        }

        return new RegisterHolder(view, this, viewType);
    }

    @Override
    public void onBindViewHolder(final RegisterHolder holder, int position) {
        // The switch keys on position, not view type, so each row's meaning is fixed here and must
        // stay in step with getItemViewType (text at 0 and 6, footer at 8).
        position = holder.getAdapterPosition();

        switch (position) {
            case 0:
                holder.title.setText("Title");
                holder.description.setText(gamesFilterObject.title);
                // The typed title reaches gamesFilterObject only when the field loses focus, not
                // on each keystroke.
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus == false) {
                            gamesFilterObject.title = ((TextView)v).getText().toString();
                        }
                    }
                });
                break;
            case 1:
                holder.title.setText("Publisher");
                // A new ArrayAdapter is made on every bind, over the shared publishers title list.
                holder.descriptionSpinner.setAdapter(new ArrayAdapter(parentAct, R.layout.spinner_item_black, publishers));

                // Shows the entry whose lookup Id equals the stored publisher id; an id with no
                // match leaves the spinner on index 0.
                holder.descriptionSpinner.setSelection(getSpinnerIndex(publishers_ob, publishers, gamesFilterObject.publisher));

                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Stores the lookup Id behind the chosen title, not the spinner position;
                        // for example, position 2 stores the Id of the publishers_ob entry whose
                        // Title equals publishers.get(2).
                        gamesFilterObject.publisher = getRealIndex(publishers_ob, publishers, i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case 2:
                holder.title.setText("Age Group");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter(parentAct, R.layout.spinner_item_black, age_groups));

                // Same id-to-position mapping as the publisher row, over the age group lists.
                holder.descriptionSpinner.setSelection(getSpinnerIndex(age_groups_ob, age_groups, gamesFilterObject.agegroup));

                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Writes the age group lookup Id, found by title, back to the filter.
                        gamesFilterObject.agegroup = getRealIndex(age_groups_ob, age_groups, i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case 3:
                holder.title.setText("Category");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter(parentAct, R.layout.spinner_item_black, categories));

                // Category row: the stored category id picks the starting entry, or index 0 if
                // none matches.
                holder.descriptionSpinner.setSelection(getSpinnerIndex(categories_ob, categories, gamesFilterObject.category));

                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Saves the category's lookup Id rather than its index in the spinner.
                        gamesFilterObject.category = getRealIndex(categories_ob, categories, i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case 4:
                holder.title.setText("Supporting Feature");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter(parentAct, R.layout.spinner_item_black, supporting_feature));

                // Supporting feature row, mapped between id and position like the other spinners.
                holder.descriptionSpinner.setSelection(getSpinnerIndex(supporting_feature_ob, supporting_feature, gamesFilterObject.supporting_feature));

                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Saves the supporting feature's lookup Id for the chosen title.
                        gamesFilterObject.supporting_feature = getRealIndex(supporting_feature_ob, supporting_feature, i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case 5:
                holder.title.setText("Number of Players");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter(parentAct, R.layout.spinner_item_black, number_of_players));

                // Number of players row; an unmatched stored id shows the first entry.
                holder.descriptionSpinner.setSelection(getSpinnerIndex(number_of_players_ob, number_of_players, gamesFilterObject.number_of_players));

                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Saves the lookup Id of the chosen number-of-players title.
                        gamesFilterObject.number_of_players = getRealIndex(number_of_players_ob, number_of_players, i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case 6:
                holder.title.setText("Rating Greater Than");
                // Rating is kept as the field's text and, like the title row, is saved only on
                // focus loss.
                holder.description.setText(gamesFilterObject.rating);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus == false) {
                            gamesFilterObject.rating = ((TextView)v).getText().toString();
                        }
                    }
                });
                break;
            case 7:
                holder.title.setText("Product Status");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter(parentAct, R.layout.spinner_item_black, product_status));

                // Product status row sits at position 7, after the rating text row.
                holder.descriptionSpinner.setSelection(getSpinnerIndex(product_status_ob, product_status, gamesFilterObject.product_status));

                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Saves the product status lookup Id for the chosen entry.
                        gamesFilterObject.product_status = getRealIndex(product_status_ob, product_status, i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            // Position 8 is the footer; its buttons are wired once in RegisterHolder, so there is
            // nothing to bind per position.
            default:
                break;
        }
    }

    /**
     * Finds each lookup entry whose Id equals identification, then returns the position of its
     * Title in titles; for example, with array [{5,"All"},{9,"Nintendo"}], titles
     * ["All","Nintendo"] and identification 9, it returns 1. If several entries share the id, the
     * last one wins, and if none match it returns 0. indexOf compares exactly, which finds the
     * title because titles were copied from these same Title strings.
     */
    public int getSpinnerIndex(ArrayList<LookupObject> array, ArrayList<String> titles, int identification) {
        int index = 0;

        for(LookupObject object : array) {
            if(object.Id == identification) {
                for(String title : titles) {
                    if(object.Title.equalsIgnoreCase(title)) {
                        index = titles.indexOf(object.Title);
                        break;
                    }
                }
            }
        }

        return index;
    }

    /**
     * Reverse of getSpinnerIndex: it reads titles.get(position) and returns the Id of the first
     * lookup entry whose Title matches ignoring case, or 0 if none do. With the lists above,
     * position 1 gives "Nintendo" and then Id 9. A position outside titles throws
     * IndexOutOfBoundsException.
     */
    public int getRealIndex(ArrayList<LookupObject> array, ArrayList<String> titles, int position){
        int id = 0;

        for(LookupObject object : array) {
            if(object.Title.equalsIgnoreCase(titles.get(position))) {
                id = object.Id;
                break;
            }
        }

        return id;
    }

    /**
     * Clearing is left to the fragment; the adapter does not touch gamesFilterObject here.
     */
    public void resetFilter() {
        parentFragment.cancelFilter();
    }

    /**
     * Passes the same object the rows have been editing, so only values already saved by the focus
     * and selection listeners are included.
     */
    public void filterData() {
        parentFragment.filterData(gamesFilterObject);
    }

    /**
     * Which fields are set depends on the view type. Type 0 sets title and
     * description, type 1 sets title and descriptionSpinner, and type 2 sets only the buttons; the
     * rest stay null.
     */
    public class RegisterHolder extends RecyclerView.ViewHolder {

        Spinner descriptionSpinner;
        FontTextView title;
        Button cancelBtn, filterNowBtn;
        EditText description;

        /**
         * The footer buttons call the outer adapter's methods directly, since this is an inner
         * class.
         */
        public RegisterHolder(View itemView, GamesFilterAdapter parent, int viewType) {
            super(itemView);

            if (viewType == 0) {
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.titleValue);
            }
            else if (viewType == 1) {
                title = itemView.findViewById(R.id.title);
                descriptionSpinner = itemView.findViewById(R.id.spinner);
            }
            else if (viewType == 2) {
                // The footer carries no per-position data, so its click listeners are set once
                // here and not in onBindViewHolder.
                cancelBtn = itemView.findViewById(R.id.clearFilterBtn);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetFilter();
                    }
                });

                filterNowBtn = itemView.findViewById(R.id.filterNowBtn);
                filterNowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterData();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Fixed layout: title text, five spinners, rating text, product status spinner, then the
        // footer.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {

        // Must agree with the position switch in onBindViewHolder and with the view types that
        // onCreateViewHolder inflates.
        if (position == 0 || position == 6) {
            return 0;
        } else if(position == 8) {
            return 2;
        }
        else {
            return 1;
        }
    }
}
