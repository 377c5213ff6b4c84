/*
 * Shows and edits a signed-in user's profile as a fixed fifteen-row RecyclerView form: a header,
 * thirteen field rows and a footer with update and logout buttons. The constructor copies a
 * ProfileObject into a ServerRegisterObject and builds title lists from the lookup lists. Binding
 * fills each row from that object and attaches listeners that write edits back into it: text
 * fields commit when they lose focus, spinners commit the selected position, and the date row
 * edits through a bottom-sheet DatePicker. registerUser forces pending text edits to commit,
 * validates the first name and sends the object plus the platform selection to Api. logout clears
 * stored session values and returns the MenuActivity to its home screen.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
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
import com.cylevik.ninostore.objects.LookupObject;
import com.cylevik.ninostore.objects.Platform;
import com.cylevik.ninostore.objects.ProfileObject;
import com.cylevik.ninostore.objects.ServerRegisterObject;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.Utilities;

import java.util.ArrayList;

/**
 * Rows are addressed by fixed position. getItemViewType, onCreateViewHolder, the RegisterHolder
 * constructor and onBindViewHolder must agree on which position uses which view type, because each
 * holder only looks up the views its own type needs.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.RegisterHolder> {

    /**
     * Used as the Context for spinner adapters, progress HUDs, preferences and the bottom sheet,
     * and cast to MenuActivity on successful update and on logout.
     */
    private Activity parentAct;
    /**
     * Only its root view is used: registerUser moves focus to it and takes its window token to
     * hide the keyboard.
     */
    private Fragment parentFragment;
    private ArrayList<LookupObject> countries,genders,prefixes;
    private ArrayList<Platform> platforms;
    /**
     * Built by populateAdapters in the same order as the matching source lists, so a spinner
     * position is also an index into those lists.
     */
    private ArrayList<String> countriesTitles, gendersTitles, prefixTitles,platformsTitles;
    /**
     * Kept outside serverRegisterObject and passed to Api next to it. It starts from the profile's
     * preferred platform id and is then overwritten with the platform spinner's selected position.
     */
    private String platformId;
    /**
     * Working copy of the form. Every row's listener writes into it, and registerUser sends it as
     * it stands when the button is pressed.
     */
    private ServerRegisterObject serverRegisterObject;

    public class RegisterHolder extends RecyclerView.ViewHolder {

        FontTextView title;
        EditText description;
        Button logoutBtn;

        Spinner descriptionSpinner;
        Button registerBtn;

        /**
         * Only the views for the given view type are looked up; the rest stay null. Type 0 sets
         * the header text once here, and type 3 wires the footer buttons to the adapter passed in,
         * so neither needs work in onBindViewHolder.
         */
        public RegisterHolder(View itemView, final ProfileAdapter adapter, int viewType) {
            super(itemView);
            if (viewType == 0){

                title = itemView.findViewById(R.id.title);
                title.setText("Profile Info");
            } else if (viewType == 1){
                title = itemView.findViewById(R.id.title);
                descriptionSpinner = itemView.findViewById(R.id.spinner);

            } else if (viewType == 2){
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.titleValue);

            } else if (viewType == 3){

                registerBtn = itemView.findViewById(R.id.registerBtn);
                registerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.registerUser();
                    }
                });

                registerBtn.setText("Update Info");

                logoutBtn = itemView.findViewById(R.id.logoutBtn);
                logoutBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.logout();
                    }
                });
            }

        }
    }

    /**
     * The lookup and platform lists must be non-null, since populateAdapters iterates them right
     * away.
     */
    public ProfileAdapter(ProfileObject pObj, ArrayList<LookupObject> countries, ArrayList<LookupObject> genders, ArrayList<LookupObject> prefixes, ArrayList<Platform> platforms, Activity act, Fragment parentFrag) {
        super();
        setServerRegisterObject(pObj);
        // Concatenating with "" turns the numeric id into a String. The platform spinner later
        // parses it back with Integer.parseInt.
        this.platformId = pObj.PreferedPlatformId+"";
        this.parentAct = act;
        this.countries = countries;
        this.genders = genders;
        this.prefixes = prefixes;
        this.platforms = platforms;
        this.parentFragment = parentFrag;


        populateAdapters();
    }

    public void setServerRegisterObject(ProfileObject pObj) {
        // Each numeric id from the profile is turned into a String by concatenation. For example,
        // a GenderId of 1 becomes "1", which the gender spinner later parses as its selected
        // position.
        serverRegisterObject = new ServerRegisterObject(
                pObj.TitleId+"",
                pObj.FirstName,
                pObj.LastName,
                pObj.GenderId+"",
                pObj.NationalityId+"",
                pObj.DayOfBirth,
                pObj.MonthOfBirth,
                pObj.YearOfBirth,
                pObj.Email,
                "",
                pObj.Mobile,
                pObj.Phone,
                pObj.Address,
                pObj.City,
                pObj.CountryId+"");

    }

    /**
     * Recreates every title list, so calling it again replaces the lists rather than adding to
     * them. The spinner adapters made in onBindViewHolder wrap these list objects directly.
     */
    public void populateAdapters(){
        countriesTitles = new ArrayList<>();
        gendersTitles = new ArrayList<>();
        prefixTitles = new ArrayList<>();
        platformsTitles = new ArrayList<>();

        for (LookupObject lo : countries) {
            countriesTitles.add(lo.Title);
        }

        for (LookupObject lo : genders) {
            gendersTitles.add(lo.Title);
        }

        for (LookupObject lo : prefixes) {
            prefixTitles.add(lo.Title);
        }
        for (Platform p: platforms) {
            platformsTitles.add( p.Title);
        }
    }

    @Override
    public RegisterHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;


        // getItemViewType only returns 0 to 3. Any other type would leave view null and fail in
        // the RegisterHolder constructor.
        switch (viewType){
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_header_layout,parent,false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_spinner_layout, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_normal_layout,parent,false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_footer_layout,parent,false);
                break;

        }

        // The adapter is passed in so that the footer buttons can call registerUser and logout.
        return new RegisterHolder(view,this,viewType);
    }

    @Override
    public void onBindViewHolder(RegisterHolder holder, int position) {


        // Each case reads only the views its row type sets up. For example, case 4 uses
        // descriptionSpinner, which only type 1 holders have. Position 0 needs nothing here
        // because the header text is set when the holder is built, and position 14 (the footer)
        // has no case.
        switch (holder.getAdapterPosition()){

            case 0:
                break;
            case 1:   //Title
                holder.title.setText("Title");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter<String>(parentAct,R.layout.spinner_item_black, prefixTitles));
                // The stored value is used directly as the spinner position. It must parse as an
                // int (Integer.parseInt throws otherwise) and point into prefixTitles.
                holder.descriptionSpinner.setSelection(Integer.parseInt(serverRegisterObject.title));
                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Stores the selected position, not the lookup object's own id, as a
                        // String. For example, choosing the third entry stores "2".
                        serverRegisterObject.title = i+"";
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                break;
            case 2:      //First Name
                holder.title.setText("First Name");
                // Type 2 holders are recycled across every text row, so each case resets the
                // enabled state, focusability, click listener and focus listener that another row
                // may have set, such as the date row's click handler.
                holder.description.setEnabled(true);
                holder.description.setHint("Required");
                holder.description.setText(serverRegisterObject.firstName);
                holder.description.setOnClickListener(null);
                holder.description.setFocusable(true);
                // Typed text is copied into serverRegisterObject only when the field loses focus
                // (hasFocus false), not on each keystroke. registerUser relies on pulling focus away
                // to commit the final edit.
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            serverRegisterObject.firstName = ((TextView) view).getText().toString();
                    }
                });
                break;
            case 3:     //last Name
                holder.title.setText("Last Name");
                holder.description.setEnabled(true);
                holder.description.setHint("");
                holder.description.setText(serverRegisterObject.lastName);

                holder.description.setOnClickListener(null);
                holder.description.setFocusable(true);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            serverRegisterObject.lastName = ((TextView) view).getText().toString();
                    }
                });
                break;
            case 4:     //Gender
                holder.title.setText("Gender");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter<String>(parentAct,R.layout.spinner_item_black, gendersTitles));
                // Same position-as-value scheme as the title spinner: the stored gender string
                // must parse to an index inside gendersTitles.
                holder.descriptionSpinner.setSelection(Integer.parseInt(serverRegisterObject.gender));
                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        serverRegisterObject.gender = i+"";
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case 5:     //Nationality
                holder.title.setText("Nationality");
                // Nationality and Country both draw from countriesTitles, so each stores a
                // position within the same country list.
                holder.descriptionSpinner.setAdapter(new ArrayAdapter<String>(parentAct,R.layout.spinner_item_black, countriesTitles));
                holder.descriptionSpinner.setSelection(Integer.parseInt(serverRegisterObject.nationality));
                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        serverRegisterObject.nationality = i+"";
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            case 6:     //Date of Birth
                holder.title.setText("Date of Birth");
                holder.description.setEnabled(true);
                holder.description.setHint("");
                // Made non-focusable so the field cannot be typed into; the date changes only
                // through the picker opened by the click listener below.
                holder.description.setFocusable(false);
                // Shown as day/month/year from the stored strings, for example "5/3/1990" for bday
                // "5", bmonth "3", byear "1990".
                holder.description.setText(serverRegisterObject.bday + "/" +serverRegisterObject.bmonth+ "/" +serverRegisterObject.byear);
                // Clears any focus listener left from another text row on this recycled holder, so
                // focus changes cannot overwrite a different field.
                holder.description.setOnFocusChangeListener(null);

                holder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatePopUp(view);
                    }
                });
                break;
            case 7:     //e-Mail
                holder.title.setText("e-Mail");
                holder.description.setHint("Required");
                holder.description.setOnClickListener(null);
                // Disabling the view stops the user from editing the e-mail. The focus listener is
                // still attached, but it can only copy back the text that was bound.
                holder.description.setEnabled(false);
                holder.description.setText(serverRegisterObject.email);
                holder.description.setFocusable(true);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            serverRegisterObject.email = ((TextView) view).getText().toString();
                    }
                });
                break;
            case 8:     //Mobile
                holder.title.setText("Mobile");
                holder.description.setEnabled(true);
                holder.description.setHint("");
                holder.description.setText(serverRegisterObject.mobile);
                holder.description.setFocusable(true);
                holder.description.setOnClickListener(null);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            serverRegisterObject.mobile = ((TextView) view).getText().toString();
                    }
                });
                break;
            case 9:     //Phone
                holder.title.setText("Phone");
                holder.description.setEnabled(true);
                holder.description.setHint("");
                holder.description.setText(serverRegisterObject.phone);

                holder.description.setFocusable(true);
                holder.description.setOnClickListener(null);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            serverRegisterObject.phone = ((TextView) view).getText().toString();
                    }
                });
                break;
            case 10:     //Address
                holder.title.setText("Address");
                holder.description.setEnabled(true);
                holder.description.setHint("");
                holder.description.setText(serverRegisterObject.address);
                holder.description.setFocusable(true);
                holder.description.setOnClickListener(null);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            serverRegisterObject.address = ((TextView) view).getText().toString();
                    }
                });
                break;
            case 11:     //City
                holder.title.setText("City");
                holder.description.setEnabled(true);
                holder.description.setHint("");
                holder.description.setText(serverRegisterObject.city);
                holder.description.setFocusable(true);
                holder.description.setOnClickListener(null);
                holder.description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus)
                            serverRegisterObject.city = ((TextView) view).getText().toString();
                    }
                });
                break;
            case 12:     //Country
                holder.title.setText("Country");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter<String>(parentAct,R.layout.spinner_item_black, countriesTitles));
                holder.descriptionSpinner.setSelection(Integer.parseInt(serverRegisterObject.country));
                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        serverRegisterObject.country = i+"";
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;

            case 13:     //Preferred Platform
                holder.title.setText("Preferred Platform");
                holder.descriptionSpinner.setAdapter(new ArrayAdapter<String>(parentAct,R.layout.spinner_item_black, platformsTitles));
                // platformId is parsed as the spinner position, and the selected position is then
                // written back into it as a String.
                holder.descriptionSpinner.setSelection(Integer.parseInt(platformId));
                holder.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        platformId = i+"";
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;

        }
    }

    /**
     * Called from the footer's update button. It reads serverRegisterObject at the moment of the
     * click, so it depends on every text row having committed its edit.
     */
    public void registerUser(){

        // Moving focus to the fragment's root view takes it away from whichever EditText has it.
        // That fires the row's focus listener, which copies the last typed text into
        // serverRegisterObject before the checks below.
        if (parentFragment.getView().requestFocus())
            parentFragment.getView().requestFocus();
        InputMethodManager inputManager = (InputMethodManager) parentAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the soft keyboard using the fragment view's window token.
        inputManager.hideSoftInputFromWindow(parentFragment.getView().getWindowToken(), 0);

        // Rejected when Utilities reports a digit in the first name, or when the name is empty
        // after removing spaces. For example, "   " becomes "" and fails, while "Ann Marie"
        // passes. firstName must be non-null here, or the replaceAll call throws.
        if (Utilities.getInstance().containsDigit(serverRegisterObject.firstName) || serverRegisterObject.firstName.replaceAll(" ","").equalsIgnoreCase("")) {
            new SVProgressHUD(parentAct).showErrorWithStatus("Invalid name");
        } else {
            // One HUD is kept so the callback can switch the same overlay from the loading status
            // to a success or error status.
            final SVProgressHUD currentHud = new SVProgressHUD(parentAct);
            currentHud.showWithStatus("Updating Profile");

            Api.getInstance().updateProfileInfo(new Api.ApiCallbacks() {
                @Override
                public void OnResponse(Object data, String error) {
                    // A null error means success. Only then are the drawer name and the stored
                    // "username" preference updated.
                    if (error == null) {
                        currentHud.showSuccessWithStatus("Profile updated successfully");
                        // Built from the committed first and last names with one space between
                        // them, for example "Ann" and "Lee" give "Ann Lee".
                        String userName = serverRegisterObject.firstName + " " + serverRegisterObject.lastName;
                        ((MenuActivity)parentAct).userNameTxtView.setText(userName);
                        Utilities.getInstance().saveToPreferences(parentAct, "username", userName, Utilities.ObjectType.STRING);

                    } else {
                        currentHud.showErrorWithStatus(error);

                    }
                }
            },parentAct,serverRegisterObject,platformId);
        }
    }

    public void showDatePopUp(final View dateView) {
        // A new dialog is created on every call and stored in the field, so dismissBottomSheet
        // always acts on the most recent one.
        pickerBottomSheet = new BottomSheetDialog(parentAct);
        pickerBottomSheet.setContentView(R.layout.bottom_sheet_picker_view);
        Button cancelBtn = pickerBottomSheet.findViewById(R.id.canclBtn);
        // If the layout lacks the cancel button or the picker, the method returns before show(),
        // so nothing appears.
        if (cancelBtn == null)
            return;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissBottomSheet(view);
            }
        });
        DatePicker datePicker = pickerBottomSheet.findViewById(R.id.datePicker2);
        if (datePicker == null)
            return;
        // DatePicker months run from 0 to 11, so the stored month is reduced by one here and
        // raised by one in the listener. For example, bmonth "3" opens the picker on month index
        // 2, and picking index 11 stores "12". All three stored parts must parse as ints, or
        // Integer.parseInt throws.
        datePicker.init(Integer.parseInt(serverRegisterObject.byear),Integer.parseInt(serverRegisterObject.bmonth) -1, Integer.parseInt(serverRegisterObject.bday),  new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Log.d("","");
                // Each change is written straight into serverRegisterObject and mirrored into the
                // date field, so cancelling the sheet does not undo a date already scrolled to.
                serverRegisterObject.bday = dayOfMonth+"";
                serverRegisterObject.bmonth = (monthOfYear+1)+"";
                serverRegisterObject.byear = year+"";
                ((EditText) dateView).setText(dayOfMonth +"/"+(monthOfYear+1) +"/"+year);
            }
        });

        pickerBottomSheet.show();
    }
    /**
     * Assigned only in showDatePopUp and read in dismissBottomSheet.
     */
    BottomSheetDialog pickerBottomSheet;

    /**
     * Only valid after showDatePopUp has assigned pickerBottomSheet.
     */
    public void dismissBottomSheet(View v) {
        pickerBottomSheet.dismiss();

    }

    /**
     * parentAct must be a MenuActivity, or these casts throw ClassCastException. The cart count,
     * access token, logged-in flag and the drawer's user name are cleared before showing home.
     */
    public void logout() {
        ((MenuActivity)parentAct).shoppingCartLbl.setText(0 + "");
        ((MenuActivity)parentAct).userNameTxtView.setText("");
        Utilities.getInstance().saveToPreferences(parentAct, "username", "", Utilities.ObjectType.STRING);
        Utilities.getInstance().saveToPreferences(parentAct, Constants.ACCESS_TOKEN, "", Utilities.ObjectType.STRING);
        Utilities.getInstance().saveToPreferences(parentAct, Constants.LOGGED_IN, false, Utilities.ObjectType.BOOLEAN);
        ((MenuActivity)parentAct).showHome();
    }

    @Override
    public int getItemCount() {
        // Fixed row count: header at position 0, fields at positions 1 to 13, and the footer at
        // position 14. It must stay in step with getItemViewType and the cases in
        // onBindViewHolder.
        return 15;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions 1, 4, 5, 12 and 13 are spinner rows, and position 14 is the footer. All
        // remaining positions from 2 to 11 are text rows of type 2.
        if (position == 0)
            return 0;
        else if (position == 1 || position == 4 || position == 5 || position == 12 || position == 13)
            return 1;
        else if (position == 14)
            return 3;
        else
            return 2;
    }
}
