/*
 * Password recovery screen. Pressing the confirm button hides the keyboard, shows a progress HUD
 * and sends the typed email to Api.forgetPassword. A true answer shows a success message; any
 * other answer shows the returned error.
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
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.utilities.Api;

/**
 * A simple {@link Fragment} subclass.
 */
public class ForgetPasswordFragment extends Fragment {

    private EditText valueTxtFld;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forget_password, container, false);
    }

    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Holds the email field that is read each time the button is pressed.
        valueTxtFld = view.findViewById(R.id.valueTxtFld);
        Button confirmBtn = view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recoverPassword();
            }
        });
    }
    public void recoverPassword()
    {
        // Moving focus to the root view takes it away from the text field before the keyboard is
        // hidden.
        if(getView().requestFocus()) {
            getView().requestFocus();
        }
        InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the fragment view's window token before the request starts.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        final SVProgressHUD currentHud = new SVProgressHUD(getActivity());
        currentHud.showWithStatus("Please wait...");
        // The text is sent as typed with no local check, so an empty field still triggers a
        // request.
        String email = valueTxtFld.getText().toString();
        Api.getInstance().forgetPassword(email, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                // The answer is a Boolean; a null or false answer takes the error branch and shows
                // whatever error string came back.
                if(response!=null && (boolean)response)
                    currentHud.showSuccessWithStatus("Password Recoverd Successfully");
                else
                    currentHud.showErrorWithStatus(error);
            }
        },getActivity());
    }
}
