/*
 * Shows a fixed seven-row delivery form: a header, four text fields, a country spinner and a
 * footer with two buttons. Each field is bound to one property of the shared ProfileObject. It
 * writes its value back when it loses focus or when a spinner item is picked, so the object, not
 * the views, holds the current input. The footer button reads the hosting RegisterFragment's
 * isOrderHistory, orderStatus and orderId to choose between placing a new order, cancelling one or
 * confirming one through Api. In history mode the holder constructor disables the inputs. The
 * hosting fragment must be a RegisterFragment, and to place orders the activity must be a
 * MenuActivity, since both are cast.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.fragments.RegisterFragment;
import com.cylevik.ninostore.objects.LookupObject;
import com.cylevik.ninostore.objects.ProfileObject;
import com.cylevik.ninostore.utilities.Api;

import java.util.ArrayList;

public class PlaceOrderAdapter extends RecyclerView.Adapter<PlaceOrderAdapter.RegisterHolder> {

    private Activity parentAct;
    /**
     * Lookup list whose index matches the spinner position; CountryId stores that index and
     * createOrder sends countries.get(CountryId).Title.
     */
    private ArrayList<LookupObject> countries;
    private Fragment parentFragment;
    /**
     * Built once in the constructor, so later changes to countries are not reflected unless
     * populateAdapters runs again.
     */
    private ArrayList<String> countriesTitles;

    /**
     * Shared with the caller; the focus and selection listeners edit it in place, and the footer
     * reads it for validation and for the order request.
     */
    private ProfileObject profileObject;


    public PlaceOrderAdapter(ProfileObject profileObject, ArrayList<LookupObject> countries, Activity activity, Fragment parentFragment){
        this.parentAct = activity;
        this.countries = countries;
        this.parentFragment = parentFragment;
        this.profileObject = profileObject;
        populateAdapters();
    }

    /**
     * Copies each Title in list order, so title i names countries.get(i); the spinner selection
     * and createOrder rely on that match.
     */
    public void populateAdapters(){
        countriesTitles = new ArrayList<>();
        for (LookupObject countryObject : countries){
            countriesTitles.add(countryObject.Title);
        }
    }

    @Override
    public RegisterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_header_layout, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_spinner_layout, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_normal_layout, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.place_order_footer_layout, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_normal_layout, parent, false);
                break;
        }

        return new RegisterHolder(view, this, viewType);
    }

    @Override
    public void onBindViewHolder(RegisterHolder holder, int position) {
        // Binds by adapter position, not view type. Positions 0 and 6 have no case because the
        // header and footer are set up once in the holder constructor. Each case replaces the
        // listener on the reused view, so a recycled EditText writes only to the field of its
        // current row.
        switch (holder.getAdapterPosition()) {

            case 1:
                holder.title.setText("Mobile");
                // The hint is only a label; emptiness is checked when the order is sent.
                holder.description.setHint("Required");
                holder.description.setText(profileObject.Mobile);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // The value is saved only on focus loss, so text in a field that still has
                        // focus is not yet in profileObject.
                        if (!hasFocus)
                            profileObject.Mobile = ((TextView)view).getText().toString();
                    }
                });
                break;

            case 2:
                holder.title.setText("Phone");
                // Phone has an empty hint and no check at send time.
                holder.description.setHint("");
                holder.description.setText(profileObject.Phone);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            profileObject.Phone = ((TextView)view).getText().toString();
                    }
                });
                break;

            case 3:
                holder.title.setText("Address");
                holder.description.setHint("Required");
                holder.description.setText(profileObject.Address);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            profileObject.Address = ((TextView)view).getText().toString();
                    }
                });
                break;

            case 4:
                holder.title.setText("City");
                holder.description.setHint("Required");
                holder.description.setText(profileObject.City);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            profileObject.City = ((TextView)view).getText().toString();
                    }
                });
                break;

            case 5:
                holder.title.setText("Country");
                // A new ArrayAdapter is built from countriesTitles on every bind of this row.
                ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(this.parentAct, R.layout.spinner_item_black, countriesTitles);
                holder.descriptionSpinner.setAdapter(countriesAdapter);
                // CountryId is used directly as a spinner index, so it must lie in
                // 0..countries.size()-1; for example, CountryId 3 selects the fourth title.
                holder.descriptionSpinner.setSelection(profileObject.CountryId);
                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the position, not a lookup id; createOrder later turns it back
                        // into a title.
                        profileObject.CountryId = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed rows: 0 header, 1 to 4 Mobile, Phone, Address and City, 5 the Country spinner, 6
        // the footer.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives 0, 5 gives 1, 6 gives 3, and 1 to 4 give 2, matching the layouts chosen
        // in onCreateViewHolder.
        if (position == 0)
            return 0;
        else if (position == 5)
            return 1; // SPINNER
        else if (position == 6)
            return 3; //BUTTONS
        else
            return 2;
    }


    /**
     * Inner, non-static class, so it reaches the creating adapter's parentFragment, parentAct and
     * profileObject. Which fields are set depends on viewType, and the others stay null.
     */
    public class RegisterHolder extends RecyclerView.ViewHolder {

        FontTextView title;
        Spinner descriptionSpinner;
        EditText description;
        Button sendOrderBtn, cancelOrderBtn;

        public RegisterHolder(View itemView, PlaceOrderAdapter adapter, int viewType) {
            super(itemView);
            if (viewType == 0) {
                title = itemView.findViewById(R.id.title);
                // The header text is fixed here because onBindViewHolder has no case for position
                // 0.
                title.setText("Where do you want us to deliver your order?");
                title.setTextSize(12f);
            } else if (viewType == 1){
                title = itemView.findViewById(R.id.title);
                descriptionSpinner = itemView.findViewById(R.id.spinner) ;
                // In order-history mode the spinner and text fields are disabled, so the shown
                // details are read-only.
                if (((RegisterFragment)parentFragment).isOrderHistory)
                    descriptionSpinner.setEnabled(false);
            } else if (viewType == 2 ||  viewType == 4) {
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.titleValue);
                if (((RegisterFragment)parentFragment).isOrderHistory)
                    description.setEnabled(false);
            }else if (viewType == 3){
                sendOrderBtn = itemView.findViewById(R.id.sendOrderBtn);
                sendOrderBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // If the root view takes focus, the field being edited loses it and its
                        // listener copies its text into profileObject, which the checks below
                        // read.
                        if (parentFragment.getView().requestFocus())
                            parentFragment.getView().requestFocus();
                        InputMethodManager imm = (InputMethodManager) parentAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard using the fragment view's window token before the
                        // progress HUD is shown.
                        imm.hideSoftInputFromWindow(parentFragment.getView().getWindowToken(), 0);

                        final SVProgressHUD svProgressHUD = new SVProgressHUD(parentAct);
                        // History mode acts on the existing order identified by orderId. A status
                        // other than New Order or Completed does nothing here, and for those
                        // statuses the button is hidden further down.
                        if (((RegisterFragment)parentFragment).isOrderHistory){
                            if (((RegisterFragment)parentFragment).orderStatus.equalsIgnoreCase("New Order")) {
                                // Cancel Order
                                svProgressHUD.showWithStatus("Cancelling Order");
                                // On success the HUD is dismissed and the back action leaves the
                                // screen; on error the HUD switches to an error message and the
                                // screen stays.
                                Api.getInstance().cancelOrder(new Api.ApiCallbacks() {
                                    @Override
                                    public void OnResponse(Object object, String error) {
                                        if (error == null) {
                                            svProgressHUD.dismiss();
                                            parentAct.onBackPressed();
                                        } else {
                                            svProgressHUD.showErrorWithStatus("Error cancelling order");

                                        }
                                    }
                                }, ((RegisterFragment)parentFragment).orderId, parentAct);
                            } else if (((RegisterFragment)parentFragment).orderStatus.equalsIgnoreCase("Completed")){
                                // Confirm order
                                Api.getInstance().confirmOrder(new Api.ApiCallbacks() {
                                    @Override
                                    public void OnResponse(Object object, String error) {
                                        // Same result handling as the cancel branch.
                                        if (error == null) {
                                            svProgressHUD.dismiss();
                                            parentAct.onBackPressed();
                                        } else {
                                            svProgressHUD.showErrorWithStatus("Error confirming order");

                                        }
                                    }
                                }, ((RegisterFragment)parentFragment).orderId, parentAct);
                            }

                        } else {
                            // Checks run in the order Mobile, City, Address, Country and stop at
                            // the first failure. Only spaces are stripped, so "   " fails but a
                            // tab does not. Phone is optional. These fields must be non-null,
                            // since a null throws here. The country is the spinner's choice;
                            // position 0 is the lookup's "Choose" entry.
                            if (profileObject.Mobile.replace(" ", "").equalsIgnoreCase("")){
                                svProgressHUD.showErrorWithStatus("Invalid mobile");
                            } else if (profileObject.City.replace(" ", "").equalsIgnoreCase("")){
                                svProgressHUD.showErrorWithStatus("Invalid city");
                            } else if (profileObject.Address.replace(" ", "").equalsIgnoreCase("")){
                                svProgressHUD.showErrorWithStatus("Invalid address");
                            } else if (profileObject.CountryId == 0){
                                svProgressHUD.showErrorWithStatus("Invalid country");
                            } else {
                                svProgressHUD.showWithStatus("Sending Order...");
                                // Sends the fields from profileObject and the country title, not
                                // the index; for example, CountryId 2 sends
                                // countries.get(2).Title.
                                Api.getInstance().createOrder(new Api.ApiCallbacks() {
                                    @Override
                                    public void OnResponse(Object object, String error) {
                                        if (error == null) {
                                            // On success the activity returns to its home view and
                                            // the cart count label is reset to 0; the cast
                                            // requires parentAct to be a MenuActivity.
                                            svProgressHUD.showSuccessWithStatus("Order sent successfully");
                                            ((MenuActivity)parentAct).showHome();
                                            ((MenuActivity)parentAct).shoppingCartLbl.setText("0");
                                        } else {
                                            svProgressHUD.showErrorWithStatus("Error while placing your order please try later.");

                                        }
                                    }
                                }, profileObject.Mobile, profileObject.Phone, profileObject.City, countries.get(profileObject.CountryId).Title, profileObject.Address, parentAct);
                            }
                        }
                    }
                });

                // This button only goes back, leaving profileObject as edited.
                cancelOrderBtn = itemView.findViewById(R.id.cancelBtn);
                cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        parentAct.onBackPressed();
                    }
                });
                // Runs once per footer holder. In history mode the back button is hidden and the
                // send button is relabeled by orderStatus, or hidden if the status is neither
                // value handled in the click listener.
                if (((RegisterFragment)parentFragment).isOrderHistory){
                    cancelOrderBtn.setVisibility(View.INVISIBLE);
                    if (((RegisterFragment)parentFragment).orderStatus.equalsIgnoreCase("New Order"))
                        sendOrderBtn.setText("Cancel Order");
                    else if (((RegisterFragment)parentFragment).orderStatus.equalsIgnoreCase("Completed"))
                        sendOrderBtn.setText("Confirm Order");
                    else
                        sendOrderBtn.setVisibility(View.INVISIBLE);
                }


            }
        }
    }
}
