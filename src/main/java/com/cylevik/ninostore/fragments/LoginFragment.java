/*
 * Login screen. It checks the email and password fields, then runs a chain of nested Api calls:
 * login, confirmation check, cart count and profile. Each call starts only from the success branch
 * of the one before, and all of them share one progress HUD. A confirmed account ends with the
 * cart count and user name written to MenuActivity's views, the logged-in flag and the name saved
 * to preferences, and the home screen shown. An unconfirmed account opens ConfirmTokenFragment
 * instead. The forgot-password button swaps ForgetPasswordFragment into the same container.
 */
package com.cylevik.ninostore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onViewCreated and read in login(), so login() must not run before the view exists.
     */
    private EditText emailEditTxt;
    private EditText passwordEditTxt;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailEditTxt = view.findViewById(R.id.emailTxtFld);
        passwordEditTxt = view.findViewById(R.id.passwordTxtFld);
        Button button = view.findViewById(R.id.loginBtn);
        // This fragment handles the clicks for both buttons, and onClick tells them apart by view
        // id.
        button.setOnClickListener(this);

        // The same local variable is reused for the second button.
        button = view.findViewById(R.id.forgetPasswordBtn);
        button.setOnClickListener(this);
    }

    public void login() {

        if (getView().requestFocus()) {
            getView().requestFocus();
        }

        // hide the keyboard from the screen

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard from this fragment's window before any error message or HUD
        // appears.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        Utilities utilities = Utilities.getInstance();


        // Only plain spaces are stripped, so "  " counts as empty and stops here, while other
        // whitespace passes on to the later checks. The checks run in order, and the first failure
        // returns.
        if (emailEditTxt.getText().toString().replaceAll(" ", "").equalsIgnoreCase("")) {
            new SVProgressHUD(getActivity()).showErrorWithStatus("Email field can't be empty");
            return;
        } else if (passwordEditTxt.getText().toString().replaceAll(" ", "").equalsIgnoreCase("")) {
            new SVProgressHUD(getActivity()).showErrorWithStatus("Password field can't be empty");
            return;
        }
        else if(!utilities.isValidEmail(emailEditTxt.getText())){
            new SVProgressHUD(getActivity()).showErrorWithStatus("Invalid email format");
            return;
        }

        // A single HUD covers the whole chain; each branch ends by switching it to success or
        // error, or by dismissing it.
        final SVProgressHUD currentHud = new SVProgressHUD(getActivity());
        currentHud.showWithStatus("Please wait...");
        // The password goes through utilities.md5 before it is sent. The email is sent exactly as
        // typed, spaces included.
        Api.getInstance().loginUser(emailEditTxt.getText().toString(), utilities.md5(passwordEditTxt.getText().toString()), new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String errorMsg) {
                if (errorMsg == null) {
                    //check if confirmed or not.
                        Api.getInstance().isConfirmed(new Api.ApiCallbacks() {
                            @Override
                            public void OnResponse(final Object response, String errorMsg) {
                                // The reply is unboxed to a boolean. True continues to the cart
                                // count. Any other non-null reply means the account is
                                // unconfirmed, so the HUD closes and the token screen opens. A
                                // null reply shows errorMsg.
                                if(response != null && (boolean)response == true){
                                    //account confirmed, fetch cart count

                                    Api.getInstance().getCartCount(new Api.ApiCallbacks() {
                                        @Override
                                        public void OnResponse(Object response, String errorMsg) {
                                            if(errorMsg == null){
                                                ((MenuActivity)getActivity()).shoppingCartLbl.setText(response + "");
                                                // The logged-in flag is saved as soon as the cart
                                                // count arrives, before the profile request, so it
                                                // stays set even if that request then fails.
                                                Utilities.getInstance().saveToPreferences(getActivity(), Constants.LOGGED_IN, true, Utilities.ObjectType.BOOLEAN);

                                                //get user data and go to home

                                                Api.getInstance().getProfileData(new Api.ApiCallbacks() {
                                                    @Override
                                                    public void OnResponse(Object response, String errorMsg) {
                                                        if(errorMsg == null){
                                                            // Shows success before the profile is parsed and the
                                                            // screen changes.
                                                            currentHud.showSuccessWithStatus("Logged in successfull");
                                                            //map user data here, ie successfully logged in

                                                            ProfileObject profileObject = new Gson().fromJson((String) response, ProfileObject.class);
                                                            ((MenuActivity)getActivity()).userNameTxtView.setText(profileObject.FirstName + " " + profileObject.LastName);
                                                            // The name shown in the menu and the one stored
                                                            // under "username" are built as the same "First
                                                            // Last" string.
                                                            Utilities.getInstance().saveToPreferences(getActivity(), "username", profileObject.FirstName + " " + profileObject.LastName, Utilities.ObjectType.STRING);
                                                            navigateToHome();
                                                        }else{
                                                            currentHud.showErrorWithStatus(errorMsg);
                                                        }
                                                    }
                                                },getActivity());

                                            }else{
                                                currentHud.showErrorWithStatus(errorMsg);
                                            }
                                        }
                                    },getActivity());

                                }else if(response != null){
                                    //go to confirm token
                                    currentHud.dismiss();
                                    navigateToConfirmToken();
                                }else{
                                    currentHud.showErrorWithStatus(errorMsg);
                                }
                            }
                        },getActivity());

                } else {
                    //failed to login
                    currentHud.showErrorWithStatus(errorMsg);
                }
            }
        }, getActivity());
    }

    public void navigateToHome() {
        // Records the flag and then asks MenuActivity to show home, which needs the host activity
        // to be a MenuActivity.
        Utilities.getInstance().saveToPreferences(getActivity(), Constants.LOGGED_IN, true, Utilities.ObjectType.BOOLEAN);
        ((MenuActivity)getActivity()).showHome();
    }

    public void navigateToConfirmToken() {
        ConfirmTokenFragment confirmTokenFragment = new ConfirmTokenFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in container_body, and addToBackStack(null) lets the back button
        // return to this login screen.
        ft.replace(R.id.container_body, confirmTokenFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void forgetPassword(){
        ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Same transaction pattern as the token screen, so back also returns here from the
        // forgot-password screen.
        ft.replace(R.id.container_body, forgetPasswordFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two buttons are ignored.
        switch (view.getId()){
            case R.id.loginBtn:
                login();

                break;

            case R.id.forgetPasswordBtn:
                forgetPassword();
                break;
        }
    }
}
