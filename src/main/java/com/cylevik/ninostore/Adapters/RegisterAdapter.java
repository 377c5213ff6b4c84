/*
 * Drives a fixed sixteen-row registration form in a RecyclerView. Row 0 is a header, rows 1 to 14
 * each edit one field of a shared ServerRegisterObject, and row 15 holds the register button. Text
 * rows copy their value into that object when they lose focus. Spinner rows store the chosen index
 * as a string, and the date row writes day, month and year through a bottom-sheet DatePicker. The
 * button runs registerUser, which validates the object, asks Api whether the email exists, then
 * registers and opens ConfirmTokenFragment.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.fragments.ConfirmTokenFragment;
import com.cylevik.ninostore.objects.LookupObject;
import com.cylevik.ninostore.objects.ServerRegisterObject;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Utilities;

import java.util.ArrayList;

/**
 * Holds the form state by reference: edits go straight into the ServerRegisterObject passed in, so
 * the caller sees them without any copy step.
 */
public class RegisterAdapter extends RecyclerView.Adapter<RegisterAdapter.RegisterHolder> {
    /**
     * The order of these lookup lists defines the index stored in the object. Prefixes back title,
     * genders back gender, and countries back both nationality and country.
     */
    private ArrayList<LookupObject> countries;
    private ArrayList<LookupObject> genders;
    private ArrayList<LookupObject> prefixes;
    /**
     * Display titles built from the lookup lists by populateAdapters, one per entry and in the
     * same order.
     */
    private ArrayList<String> countriesTitles;
    private ArrayList<String> gendersTitles;
    private ArrayList<String> prefixTitles;
    private ServerRegisterObject serverRegisterObject;
    private Activity parentAct;
    /**
     * The confirmation password is kept only here, not in the object, and registerUser compares it
     * with password. It starts empty, so an untouched retype row never matches a password that
     * passed the six-character check.
     */
    private String retypedPassword = "";
    /**
     * registerUser uses the root view of this fragment to take focus and to supply the window
     * token for hiding the keyboard.
     */
    private Fragment parentFragment;
    public RegisterAdapter(ServerRegisterObject registerObject, ArrayList<LookupObject> countries, ArrayList<LookupObject> genders, ArrayList<LookupObject> prefixes, Activity parentAct, Fragment parentFragment){
        this.serverRegisterObject = registerObject;
        this.parentAct = parentAct;
        this.countries = countries;
        this.genders = genders;
        this.prefixes = prefixes;
        this.parentFragment = parentFragment;
        // Spinner titles are built once here, and every row bound later reads the lists this call
        // fills.
        populateAdapters();
    }
    /**
     * Builds the spinner title lists in the same order as the lookup lists. A spinner index
     * therefore equals the index into countries, genders or prefixes. Call it again if those lists
     * change, or the spinners show stale titles.
     */
    public void populateAdapters() {
        countriesTitles = new ArrayList<>();
        gendersTitles = new ArrayList<>();
        prefixTitles = new ArrayList<>();
        for (LookupObject country : countries) {
            countriesTitles.add(country.Title);
        }
        for (LookupObject gender : genders) {
            gendersTitles.add(gender.Title);
        }
        for (LookupObject prefix : prefixes) {
            prefixTitles.add(prefix.Title);
        }
    }

    /**
     * Inflates a layout by the view type from getItemViewType: 0 is the header, 1 a spinner row, 2
     * and 4 the same text-row layout, and 3 the footer with the register button. Any other type
     * leaves convertView null.
     */
    @Override
    public RegisterAdapter.RegisterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = null;

        switch(viewType){
            case 0:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_header_layout, parent, false);
                break;
            case 1:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_spinner_layout, parent, false);
                break;
            case 2:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_normal_layout, parent, false);
                break;
            case 3:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_footer_layout, parent, false);
                break;
            case 4:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_normal_layout, parent, false);
           break;
        }


        // The view type is passed on so the holder looks up only the views its layout contains.
        return new RegisterHolder(convertView, this,viewType);
    }

    /**
     * Binds each fixed position to one form field, using the holder's current adapter position
     * rather than the argument. Each field row sets its title, fills in the current value from the
     * object and installs a fresh listener, which replaces whatever a recycled holder carried from
     * its previous row.
     */
    @Override
    public void onBindViewHolder(final RegisterHolder holder, int gridPosition) {
        int position = holder.getAdapterPosition();

        switch(position){
            // The header layout has no per-row data, so nothing is bound here.
            case 0:

                break;
            case 1:
                holder.title.setText("Title");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter(parentAct, R.layout.spinner_item_black, prefixTitles));
                // The stored value is a list index held as text, so it must parse as an integer;
                // for example "2" selects the third prefix.
                holder.descriptionSpinner.setSelection(Integer.parseInt(serverRegisterObject.title));
                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The spinner index is written back as text, so choosing the first entry
                        // stores "0".
                        serverRegisterObject.title = ""+i;
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                break;
            case 2:
                holder.title.setText("First Name");
                holder.description.setHint("Required");
                holder.description.setText(serverRegisterObject.firstName);
                // The text is saved only when focus leaves the field, and typing alone does not
                // update the object.
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            serverRegisterObject.firstName = ((TextView) view).getText().toString();
                        }
                    }
                });
                break;
            case 3:
                holder.title.setText("Last Name");
                // The hint is reset to empty because this holder may have been recycled from a row
                // that set "Required".
                holder.description.setHint("");
                holder.description.setText(serverRegisterObject.lastName);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            serverRegisterObject.lastName = ((TextView) view).getText().toString();
                        }
                    }
                });
                break;
            case 4:
                holder.title.setText("Gender");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter(parentAct, R.layout.spinner_item_black, gendersTitles));
                // Gender uses the same index-as-string scheme as the title row, indexed into
                // genders.
                holder.descriptionSpinner.setSelection(Integer.parseInt(serverRegisterObject.gender));
                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        serverRegisterObject.gender = ""+i;
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case 5:
                holder.title.setText("Nationality");
                // The Nationality and Country rows both list countriesTitles, but they store their
                // indexes in separate fields.
                holder.descriptionSpinner.setAdapter(new ArrayAdapter(parentAct, R.layout.spinner_item_black, countriesTitles));
                holder.descriptionSpinner.setSelection(Integer.parseInt(serverRegisterObject.nationality));
                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        serverRegisterObject.nationality = ""+i;
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case 6:
                holder.title.setText("Date of Birth");
                holder.description.setHint("");
                // The field is not focusable, so a tap opens the picker instead of the keyboard.
                // Row 6 has its own view type, so this non-focusable holder is never recycled into
                // a text row.
                holder.description.setFocusable(false);
                // Shown as day/month/year from the stored strings, for example "5/3/1990".
                holder.description.setText(serverRegisterObject.bday + "/" + serverRegisterObject.bmonth + "/" + serverRegisterObject.byear);
                holder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clicked field is passed in so the picker can update its text
                        // directly.
                        showDatePopUp(view);
                    }
                });
                break;
            case 7:
                holder.title.setText("e-Mail");
                holder.description.setHint("Required");
                holder.description.setText(serverRegisterObject.email);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            serverRegisterObject.email = ((TextView) view).getText().toString();
                        }
                    }
                });
                break;
            case 8:
                holder.title.setText("Password");
                holder.description.setHint("Required");
                holder.description.setText(serverRegisterObject.password);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            serverRegisterObject.password = ((TextView) view).getText().toString();
                        }
                    }
                });
                break;
            case 9:
                holder.title.setText("Retype Password");
                holder.description.setHint("Required");
                // Refilled from the adapter field, so the retyped value survives the row scrolling
                // out and being bound again.
                holder.description.setText(retypedPassword);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            retypedPassword = ((TextView) view).getText().toString();
                        }
                    }
                });
                break;
            case 10:

                holder.title.setText("Mobile");
                holder.description.setHint("");
                holder.description.setText(serverRegisterObject.mobile);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            serverRegisterObject.mobile = ((TextView) view).getText().toString();
                        }
                    }
                });
                break;
            case 11:
                holder.title.setText("Phone");
                holder.description.setHint("");
                holder.description.setText(serverRegisterObject.phone);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            serverRegisterObject.phone = ((TextView) view).getText().toString();
                        }
                    }
                });
                break;
            case 12:
                holder.title.setText("Address");
                holder.description.setHint("");
                holder.description.setText(serverRegisterObject.address);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            serverRegisterObject.address = ((TextView) view).getText().toString();
                        }
                    }
                });
                break;
            case 13:
                holder.title.setText("City");
                holder.description.setHint("");
                holder.description.setText(serverRegisterObject.city);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            serverRegisterObject.city = ((TextView) view).getText().toString();
                        }
                    }
                });
                break;
            case 14:
                holder.title.setText("Country");

                holder.descriptionSpinner.setAdapter(new ArrayAdapter(parentAct, R.layout.spinner_item_black, countriesTitles));
                holder.descriptionSpinner.setSelection(Integer.parseInt(serverRegisterObject.country));
                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        serverRegisterObject.country = ""+i;
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            // The footer's button listener is set when the holder is created, so nothing is bound
            // here.
            case 15:


                break;


        }
    }



    /**
     * Runs the checks in order (name, email, password length, password match) and shows the first
     * failure in an SVProgressHUD, then stops. Only after all pass are two network calls chained
     * through Api callbacks, and the second starts from inside the response of the first.
     */
    public void registerUser(){
        // Moving focus to the fragment's root view takes it away from any field still being
        // edited. That field's focus listener then writes its text into the object before the
        // checks below read it.
        if(parentFragment.getView().requestFocus()){
            parentFragment.getView().requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) parentAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(parentFragment.getView().getWindowToken(), 0);

        // A first name is rejected if Utilities reports a digit in it or if it is empty once
        // spaces are removed; for example "  " becomes "" and fails.
        if(Utilities.getInstance().containsDigit(serverRegisterObject.firstName) || serverRegisterObject.firstName.replaceAll(" ", "").equalsIgnoreCase("")){
            new SVProgressHUD(parentAct).showErrorWithStatus("Invalid name");
            return;
        }
        if(!Utilities.getInstance().isValidEmail(serverRegisterObject.email)){
            new SVProgressHUD(parentAct).showErrorWithStatus("Invalid email");
            return;
        }
        // Six characters is the minimum: "abc12" has length 5 and fails, while "abc123" passes.
        if(serverRegisterObject.password.length() < 6){
            new SVProgressHUD(parentAct).showErrorWithStatus("password too short,");
            return;
        }
        // An exact, case-sensitive comparison with the value typed in the retype row.
        if(!serverRegisterObject.password.equals(retypedPassword)){
            new SVProgressHUD(parentAct).showErrorWithStatus("password mismatch,");
            return;
        }

        // One HUD is shared by both callbacks, so it either switches to an error status or is
        // dismissed on the final result.
        final SVProgressHUD currentHud = new SVProgressHUD(parentAct);
        currentHud.showWithStatus("Registering User");
        Api.getInstance().verifyEmailIfExists(serverRegisterObject.email, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                // A null response means the check itself failed, and error holds the message. True
                // means the email is already taken. Only false goes on to registration.
                if(response == null || (boolean)response){
                    if(response != null) {
                        currentHud.showErrorWithStatus("Email address already exists.");
                    }else{
                        currentHud.showErrorWithStatus(error);
                    }
                    return;
                }
                // Registration is sent only after the email check returns false. A non-null error
                // stops here; otherwise the HUD closes and the token screen opens.
                Api.getInstance().registerUser(serverRegisterObject, new Api.ApiCallbacks() {
                    @Override
                    public void OnResponse(Object response, String error) {
                        if(error != null){
                            currentHud.showErrorWithStatus(error);
                            return;
                        }
                        currentHud.dismiss();
                        // Runs inside the registration callback, after the HUD is dismissed.
                        navigateToConfirmToken();
                    }
                }, parentAct);
            }
        }, parentAct);
    }

    /**
     * Holds the sheet most recently created by showDatePopUp and stays null until that method
     * first runs.
     */
    BottomSheetDialog pickerBottomSheet;
    /**
     * Builds a new bottom sheet on every call and stores it in pickerBottomSheet, so
     * dismissBottomSheet closes the latest one. If the layout lacks the cancel button or the
     * picker, the method returns without showing anything.
     */
    public void showDatePopUp(final View edittext) {
        pickerBottomSheet = new BottomSheetDialog(parentAct);
        pickerBottomSheet.setContentView(R.layout.bottom_sheet_picker_view);

        Button cancelBtn = pickerBottomSheet.findViewById(R.id.canclBtn);
        if(cancelBtn == null){
            return;
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissBottomSheet(view);
            }
        });

        DatePicker datePicker = pickerBottomSheet.findViewById(R.id.datePicker2);

        if(datePicker == null){
            return;
        }

        // bmonth is 1-based, the picker's month is 0-based
        datePicker.init(Integer.parseInt(serverRegisterObject.byear),Integer.parseInt(serverRegisterObject.bmonth)-1, Integer.parseInt(serverRegisterObject.bday), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Log.d("","");
                // Writes all three parts back as strings and refreshes the field in the same
                // day/month/year form that onBindViewHolder uses; for example, picker month 2 is
                // stored as bmonth "3".
                serverRegisterObject.bday = ""+dayOfMonth;
                serverRegisterObject.bmonth = ""+(monthOfYear + 1);
                serverRegisterObject.byear = ""+year;
                ((EditText)edittext).setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        });

        pickerBottomSheet.show();
    }

    public void dismissBottomSheet(View view){
        pickerBottomSheet.dismiss();
    }

    /**
     * Requires parentAct to be a MenuActivity, since the method casts to it to reach the support
     * FragmentManager. The transaction replaces container_body and is added to the back stack, so
     * Back returns to this form.
     */
    public void navigateToConfirmToken() {
        Fragment nextScreen = new ConfirmTokenFragment();
        android.support.v4.app.FragmentManager fm = ((MenuActivity)parentAct).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, nextScreen);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public int getItemCount() {
        // A fixed count: positions 0 to 15 match the cases handled in onBindViewHolder and
        // getItemViewType.
        return 16;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps each position to a layout: 1, 4, 5 and 14 are spinners, 6 is the date row with type
        // 4, 15 is the footer, and every other position is an ordinary text row.
        if(position == 0){
            return 0;
        }else if(position == 1 || position == 4 || position == 5 || position == 14){
            return 1;
        }else if(position == 15){
            return 3;
        }else if(position == 6 ){
            return 4;
        }
        return 2;
    }

    /**
     * Only the views for its type are looked up and the rest stay null, so a bind must touch only
     * the fields that exist for that row's type.
     */
    public class RegisterHolder extends RecyclerView.ViewHolder{
        FontTextView title;
        Spinner descriptionSpinner;
        EditText description;
        Button registerBtn;

        public RegisterHolder(View itemView, final RegisterAdapter adapter, int viewType) {
            super(itemView);
            if(viewType == 0){
                this.title = itemView.findViewById(R.id.lblListHeader);
            }else if(viewType == 1){
                this.title = itemView.findViewById(R.id.title);
                this.descriptionSpinner = itemView.findViewById(R.id.spinner);

            }else if(viewType == 2 || viewType == 4){
                this.title = itemView.findViewById(R.id.title);
                this.description = itemView.findViewById(R.id.titleValue);

            }else if(viewType == 3){
                this.registerBtn = itemView.findViewById(R.id.registerBtn);
                // The button is wired once, at creation, and calls the enclosing adapter's
                // registerUser.
                registerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        registerUser();
                    }
                });
            }
        }
    }
}
