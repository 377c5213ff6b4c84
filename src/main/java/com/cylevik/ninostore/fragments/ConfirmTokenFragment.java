/*
 * Verification screen that sends the entered code through Api.confirmCode when the button is
 * pressed, after hiding the keyboard and showing a progress HUD. On success, three calls run in a
 * chain. The cart count comes first: it updates the cart label and stores LOGGED_IN as true. The
 * profile comes next: it shows and saves the full name and then returns to home. The first failure
 * shows its error in the HUD and ends the chain.
 */
package com.cylevik.ninostore.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.objects.ProfileObject;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.Utilities;

/**
 * A simple {@link Fragment} subclass.
 */
public class ConfirmTokenFragment extends Fragment {


    private EditText valueTxtFld;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_confirm_token, container, false);
    }

    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Holds the field whose text is sent as the code when the button is pressed.
        valueTxtFld = view.findViewById(R.id.valueTxtFld);
        Button confirmTokenBtn = view.findViewById(R.id.confirmBtn);
        confirmTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });
    }
    public void verifyCode()
    {
        // Moving focus to the root view takes it away from the text field before the keyboard is
        // hidden.
        if(getView().requestFocus()) {
            getView().requestFocus();
        }
        InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the fragment view's window token before the request starts.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        // The answers may come after this screen is left, when getActivity() is null.
        final MenuActivity activity = (MenuActivity) getActivity();
        final SVProgressHUD currentHud = new SVProgressHUD(getActivity());
        // The HUD stays up across all three calls and is ended by whichever step finishes the
        // chain.
        currentHud.showWithStatus("Verifying");
        String code = valueTxtFld.getText().toString();
        Api.getInstance().confirmCode(code, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                // The answer is a Boolean; a null or false answer counts as failure and shows the
                // error string.
                if(response!=null &&(boolean)response)
                {
                    Api.getInstance().getCartCount(new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object response, String error) {
                            if(error==null){
                                // Concatenating with "" turns any count value into text for the
                                // cart label.
                                activity.shoppingCartLbl.setText(response+"");
                                // The logged-in flag is stored as soon as the cart count arrives,
                                // before the profile request is made.
                                Utilities.getInstance().saveToPreferences(activity, Constants.LOGGED_IN,true, Utilities.ObjectType.BOOLEAN);
                                Api.getInstance().getProfileData(new Api.ApiCallbacks() {
                                    @Override
                                    public void OnResponse(Object response, String error) {
                                        if(error==null)
                                        {
                                            currentHud.showSuccessWithStatus("Verified");
                                            // The profile arrives as a JSON string and is parsed
                                            // into first and last name fields.
                                            ProfileObject profileObject = (new Gson()).fromJson((String)response, ProfileObject.class);
                                            activity.userNameTxtView.setText(profileObject.FirstName+ " " +profileObject.LastName);
                                            // The same "First Last" text shown on screen is also
                                            // stored under the "username" key.
                                            Utilities.getInstance().saveToPreferences(activity, "username", profileObject.FirstName + " " + profileObject.LastName, Utilities.ObjectType.STRING);
                                            // Home is shown only after all three calls succeed,
                                            // once the success HUD is displayed.
                                            activity.showHome();
                                        }
                                        else{
                                            currentHud.showErrorWithStatus(error);
                                        }
                                    }
                                },activity);
                            }
                            else{
                                currentHud.showErrorWithStatus(error);
                            }
                        }
                    },activity);
                }
                else{
                    currentHud.showErrorWithStatus(error);
                }
            }
        },getActivity());
    }

    /**
     * The cast requires that this fragment be hosted by a MenuActivity.
     */
    public void navigateToHome(){
        ((MenuActivity)getActivity()).showHome();
    }
}
