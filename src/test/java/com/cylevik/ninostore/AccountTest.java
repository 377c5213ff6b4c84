/*
 * Runs account flows end to end under Robolectric. Each test launches MenuActivity, works the
 * drawer, dialogs and fragment forms by clicking views, and checks the drawer name, cart badge,
 * shown fragment and saved login state. Setup and cross-checks go straight to the store over HTTP
 * through storeGet and storePost, and mailed codes or passwords are read back from the store's
 * last mail. Asynchronous results are waited for with await, mostly on the message text of the
 * latest dialog. The Facebook tests pass an account file through a system property, which
 * clearFacebookAccount removes after each test.
 */
package com.cylevik.ninostore;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.fragments.ConfirmTokenFragment;
import com.cylevik.ninostore.fragments.ForgetPasswordFragment;
import com.cylevik.ninostore.fragments.HomeFragment;
import com.cylevik.ninostore.fragments.LoginFragment;
import com.cylevik.ninostore.fragments.RegisterFragment;
import com.cylevik.ninostore.objects.ReturnObject;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.Utilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: login, registration, password recovery, Facebook sign-in, profile and logout. */
@Config(qualifiers = "h2000dp")
public class AccountTest extends AppTest {
    /**
     * Gives each test a fresh directory for the generated account file, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearFacebookAccount() {
        // Runs after every test so an account set by one test cannot reach the next, notably the
        // no-account case.
        System.clearProperty("facebook.account");
    }

    // Job 11: login through the login screen shows the user's name and cart badge.
    @Test
    public void loginShowsNameAndCartBadge() throws Exception {
        // Logs in directly at the store, sending the password hashed with Utilities' md5 as the
        // form body.
        String login = storePost("Membership/Login?email=" + SAMPLE_EMAIL, "password=" + Utilities.getInstance().md5(SAMPLE_PASSWORD));
        // The login reply's ReturnData serves as the access token, so two units are in the cart
        // before the app starts and the badge should read 2 after login.
        storeGet("Cart/Add?product_id=101&platform_id=2&zone_id=1&quantity=2", (String) new Gson().fromJson(login, ReturnObject.class).ReturnData);
        MenuActivity a = launch();
        submitLogin(openLogin(a), SAMPLE_EMAIL, SAMPLE_PASSWORD);
        // Login finishes asynchronously, hence the wait on the drawer name rather than an
        // immediate check.
        await(() -> a.userNameTxtView.getText().toString().equals("Sam Sample"));
        assertEquals("2", a.shoppingCartLbl.getText().toString());
        assertTrue(loggedIn());
        await(() -> shown(a) instanceof HomeFragment);
        // A fresh launch still shows the name, so the login outlives this activity.
        assertEquals("Sam Sample", launch().userNameTxtView.getText().toString());
    }

    // Job 11 errors: empty fields, bad email format, wrong password; an unconfirmed account goes to confirmation.
    @Test
    public void loginRejectsBadInputAndSendsUnconfirmedToConfirmation() throws Exception {
        MenuActivity a = launch();
        LoginFragment login = openLogin(a);
        // A single space is expected to count as empty, not as a bad format.
        submitLogin(login, " ", SAMPLE_PASSWORD);
        expectHud("Email field can't be empty");
        submitLogin(login, SAMPLE_EMAIL, "");
        expectHud("Password field can't be empty");
        submitLogin(login, "sample.example.com", SAMPLE_PASSWORD);
        expectHud("Invalid email format");
        // Well-formed but wrong credentials are refused by the store and leave the user logged
        // out.
        submitLogin(login, SAMPLE_EMAIL, "wrong-password");
        expectHud("Invalid email or password.");
        assertFalse(loggedIn());
        // Registering straight at the store leaves this account unconfirmed; logging in with it
        // must lead to confirmation, not a session.
        storePost("Membership/Register?email=new@example.com&firstname=New", "password=pass1234");
        submitLogin(login, "new@example.com", "pass1234");
        await(() -> shown(a) instanceof ConfirmTokenFragment);
        assertFalse(loggedIn());
    }

    // Job 12: register (duplicate email refused), then confirm with the mailed code, which signs in.
    @Test
    public void registerConfirmsWithMailedCodeAndSignsIn() throws Exception {
        MenuActivity a = launch();
        RecyclerView form = openRegister(a);
        ((Spinner) row(form, 1).findViewById(R.id.spinner)).setSelection(1);
        type(form, 2, "Nina");
        type(form, 3, "Novak");
        row(form, 6).findViewById(R.id.titleValue).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker2)).updateDate(1990, 4, 5);
        // The picked date must stick after this button, as the profile check at the end proves.
        picker.findViewById(R.id.canclBtn).performClick();
        type(form, 7, SAMPLE_EMAIL);
        type(form, 8, "pass1234");
        type(form, 9, "pass1234");
        // SAMPLE_EMAIL already has an account, so this first attempt must be refused.
        row(form, 15).findViewById(R.id.registerBtn).performClick();
        expectHud("Email address already exists.");
        type(form, 7, "nina@example.com");
        row(form, 15).findViewById(R.id.registerBtn).performClick();
        await(() -> shown(a) instanceof ConfirmTokenFragment);
        View confirm = shown(a).getView();
        ((EditText) confirm.findViewById(R.id.valueTxtFld)).setText("x");
        confirm.findViewById(R.id.confirmBtn).performClick();
        expectHud("Invalid code.");
        ((EditText) confirm.findViewById(R.id.valueTxtFld)).setText(lastWord(store.lastMail("nina@example.com")));
        // With requests held, the back press below lands while the confirmation is still in
        // flight.
        holdRequests(true);
        confirm.findViewById(R.id.confirmBtn).performClick();
        backBeforeTheAnswers(a); // the sign-in still completes
        await(() -> a.userNameTxtView.getText().toString().equals("Nina Novak"));
        assertTrue(loggedIn());
        await(() -> shown(a) instanceof HomeFragment);
        // Reads the saved profile straight from the store with the app's token, to check title and
        // birth date arrived.
        String profile = storeGet("SecuredMembership/Profile", token());
        assertTrue(profile, profile.contains("\"TitleId\":1,\"Title\":\"Mr\""));
        assertTrue(profile, profile.contains("\"DayOfBirth\":\"5\",\"MonthOfBirth\":\"5\",\"YearOfBirth\":\"1990\""));
    }

    // Job 13: forgot password (unknown email refused); the mailed password then logs in.
    @Test
    public void forgottenPasswordMailsOneThatLogsIn() throws Exception {
        MenuActivity a = launch();
        // The forgot-password button sits on the login screen.
        openLogin(a).getView().findViewById(R.id.forgetPasswordBtn).performClick();
        await(() -> shown(a) instanceof ForgetPasswordFragment);
        View forget = shown(a).getView();
        ((EditText) forget.findViewById(R.id.valueTxtFld)).setText("nobody@example.com");
        forget.findViewById(R.id.confirmBtn).performClick();
        expectHud("No account uses this email address.");
        ((EditText) forget.findViewById(R.id.valueTxtFld)).setText(SAMPLE_EMAIL);
        forget.findViewById(R.id.confirmBtn).performClick();
        expectHud("Password Recoverd Successfully");
        a.onBackPressed();
        await(() -> shown(a) instanceof LoginFragment);
        // The new password is the last word of the recovery mail, and logging in with it must
        // work.
        submitLogin((LoginFragment) shown(a), SAMPLE_EMAIL, lastWord(store.lastMail(SAMPLE_EMAIL)));
        await(() -> a.userNameTxtView.getText().toString().equals("Sam Sample"));
        assertTrue(loggedIn());
    }

    // Job 14: Facebook sign-in names the user in the drawer; without an email it warns about confirmation mails.
    @Test
    public void facebookLoginSignsInAndWarnsWithoutEmail() throws Exception {
        MenuActivity a = facebookLogin(new File("stubs/libs/facebook-account.json").getAbsolutePath());
        // Compared after trim, since only the name itself matters here.
        await(() -> a.userNameTxtView.getText().toString().trim().equals("Sample User"));
        assertTrue(loggedIn());
        File noEmail = tmp.newFile("no-email.json");
        try (FileOutputStream out = new FileOutputStream(noEmail)) {
            // Account JSON with id, name, gender and picture but no email field.
            out.write("{\"id\":\"555\",\"name\":\"No Mail\",\"gender\":\"female\",\"picture\":{\"data\":{\"url\":\"https://example.com/q.png\"}}}".getBytes("UTF-8"));
        }
        // Default preferences are cleared so nothing saved by the first sign-in carries over to
        // the second.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        MenuActivity b = facebookLogin(noEmail.getPath());
        // The warning is matched by a part of its text, spelling as shown.
        await(() -> hud().contains("not be able to recieve confirmation emails"));
        assertEquals("No Mail", b.userNameTxtView.getText().toString().trim());
        assertTrue(loggedIn());
    }

    // Job 14 error path: without a Facebook account the sign-in fails and the user stays a guest.
    @Test
    public void facebookLoginWithoutAccountFails() {
        MenuActivity a = facebookLogin(null);
        // Idling the main looper runs every queued task, so the checks see the finished attempt,
        // not a pending one.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loggedIn());
        assertEquals("", a.userNameTxtView.getText().toString());
    }

    // Job 15: the profile form saves a change to the store and the drawer's name, and its logout signs out.
    @Test
    public void profileUpdateIsStoredAndLogoutSignsOut() throws Exception {
        signIn();
        // After signIn, token() yields the session token for this direct cart call.
        storeGet("Cart/Add?product_id=101&platform_id=2&zone_id=1&quantity=1", token());
        MenuActivity a = launch();
        // The badge fills asynchronously after launch, hence the wait.
        await(() -> "1".equals(a.shoppingCartLbl.getText().toString()));
        RecyclerView form = openProfile(a);
        // Two fields are edited before one update press, and both must be saved.
        type(form, 11, "Cairo");
        type(form, 2, "Samuel");
        // On the profile form the submit button is in row 14, one row earlier than on the register
        // form.
        row(form, 14).findViewById(R.id.registerBtn).performClick();
        expectHud("Profile updated successfully");
        assertEquals("Samuel Sample", a.userNameTxtView.getText().toString());
        // Reopening yields a new fragment, so the city check reads freshly loaded data, not the
        // old field.
        form = openProfile(a);
        assertEquals("Cairo", ((EditText) row(form, 11).findViewById(R.id.titleValue)).getText().toString());
        row(form, 14).findViewById(R.id.logoutBtn).performClick();
        // Logout resets the badge and clears the drawer name at once, with no waiting.
        assertEquals("0", a.shoppingCartLbl.getText().toString());
        assertFalse(loggedIn());
        assertEquals("", a.userNameTxtView.getText().toString());
        await(() -> shown(a) instanceof HomeFragment);
        assertEquals("", launch().userNameTxtView.getText().toString());
    }

    // Rules of the register form: name, email, password length and confirmation.
    @Test
    public void registerFormChecksItsFields() throws Exception {
        RecyclerView form = openRegister(launch());
        View register = row(form, 15).findViewById(R.id.registerBtn);
        // With every field empty, the name is the first check to fail.
        register.performClick();
        expectHud("Invalid name");
        type(form, 2, "R2D2");
        register.performClick();
        expectHud("Invalid name");
        type(form, 2, "Nina");
        type(form, 7, "nina@example");
        register.performClick();
        expectHud("Invalid email");
        type(form, 7, "nina@example.com");
        // Five characters is below the minimum; the six-character 123456 later passes that check.
        type(form, 8, "12345");
        register.performClick();
        expectHud("password too short,");
        // The confirmation is compared case-sensitively: secret1 against SECRET1 is a mismatch.
        type(form, 8, "secret1");
        type(form, 9, "SECRET1");
        register.performClick();
        expectHud("password mismatch,");
        // With both a short password and a mismatched confirmation, the length error is reported
        // first.
        type(form, 8, "12345");
        register.performClick();
        expectHud("password too short,");
        type(form, 8, "123456");
        type(form, 9, "654321");
        register.performClick();
        expectHud("password mismatch,");
        // No form reached the store, so no mail went to this address.
        assertNull(store.lastMail("nina@example.com"));
    }

    // Rules of the profile form: a name with digits or blank is refused; a lapsed session gets the store's error.
    @Test
    public void profileFormChecksTheName() throws Exception {
        signIn();
        MenuActivity a = launch();
        RecyclerView form = openProfile(a);
        View update = row(form, 14).findViewById(R.id.registerBtn);
        type(form, 2, "Sam5");
        update.performClick();
        expectHud("Invalid name");
        type(form, 2, "  ");
        update.performClick();
        expectHud("Invalid name");
        // The real token is kept for the direct store check after the app's copy is replaced.
        String token = token();
        // A token the store does not know makes the next update fail like a lapsed session.
        Utilities.getInstance().saveToPreferences(RuntimeEnvironment.getApplication(), Constants.ACCESS_TOKEN, "lapsed", Utilities.ObjectType.STRING);
        type(form, 2, "Samuel");
        update.performClick();
        expectHud("Please log in first.");
        // The store still has the old first name, so the refused update changed nothing.
        assertTrue(storeGet("SecuredMembership/Profile", token).contains("\"FirstName\":\"Sam\""));
        // Opening the profile again with the bad token gives a load error instead of the form.
        drawerGroup(a, 0);
        expectHud("Error preparing data");
    }

    /**
     * The fragment in the activity's main container, or null if none.
     */
    private static Fragment shown(MenuActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static void drawerGroup(MenuActivity a, int group) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.left_drawer);
        // The group's packed position becomes a flat list position; subtracting the first visible
        // position gives the child index, because getChildAt counts only rows on screen. Group 0
        // with no scrolling gives flat position 0 and child 0.
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
    }

    private static void tapInDialog(String text) {
        // If no view shows the text, found is null and the click throws, failing the test.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        found.performClick();
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; the first match in child
     * order wins, null means none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static LoginFragment openLogin(MenuActivity a) {
        // For a guest, group 0 opens a dialog with Login, Register and Login with Facebook.
        drawerGroup(a, 0);
        tapInDialog("Login");
        await(() -> shown(a) instanceof LoginFragment);
        return (LoginFragment) shown(a);
    }

    private static RecyclerView openRegister(MenuActivity a) {
        drawerGroup(a, 0);
        tapInDialog("Register");
        return form(a);
    }

    private static RecyclerView openProfile(MenuActivity a) {
        Fragment before = shown(a);
        drawerGroup(a, 0);
        // For a signed-in user group 0 opens the profile form directly; requiring a fragment other
        // than the earlier one keeps a still-shown previous form from being taken for it.
        await(() -> shown(a) instanceof RegisterFragment && shown(a) != before);
        return form(a);
    }

    private static RecyclerView form(MenuActivity a) {
        await(() -> shown(a) instanceof RegisterFragment && shown(a).getView() != null);
        RecyclerView form = (RecyclerView) shown(a).getView().findViewById(R.id.recycleview);
        // Waits until the last row is laid out so row() can reach every position; the tall h2000dp
        // screen lets all rows fit, as RecyclerView only lays out rows that fit.
        await(() -> form.findViewHolderForAdapterPosition(form.getAdapter().getItemCount() - 1) != null);
        return form;
    }

    private MenuActivity facebookLogin(String account) {
        // Null leaves the property unset, so no account is available to the sign-in.
        if (account != null) System.setProperty("facebook.account", account);
        MenuActivity a = launch();
        drawerGroup(a, 0);
        tapInDialog("Login with Facebook");
        return a;
    }

    private static View row(RecyclerView form, int position) {
        // Only laid-out rows have a holder; for others this throws.
        return form.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(RecyclerView form, int position, String text) {
        EditText field = (EditText) row(form, position).findViewById(R.id.titleValue);
        // Focus is taken and released around setText, as when a user edits the field and moves on.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    private static void submitLogin(LoginFragment login, String email, String password) {
        ((EditText) login.getView().findViewById(R.id.emailTxtFld)).setText(email);
        ((EditText) login.getView().findViewById(R.id.passwordTxtFld)).setText(password);
        login.getView().findViewById(R.id.loginBtn).performClick();
    }

    private static String hud() {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d == null ? null : d.findViewById(android.R.id.message);
        // An empty string when there is no dialog or no message TextView, so await can keep
        // polling without null checks.
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static void expectHud(String text) {
        // Exact match on the whole message, so expected texts such as "password too short,"
        // include their punctuation.
        await(() -> text.equals(hud()));
    }

    private static boolean loggedIn() {
        return Utilities.getInstance().userExists(RuntimeEnvironment.getApplication());
    }

    private static String token() {
        // The token the app saved, sent in storeGet's access-token header.
        return (String) Utilities.getInstance().getFromPreferences(RuntimeEnvironment.getApplication(), Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);
    }

    private static String lastWord(String mail) {
        // Text after the last space; with no space lastIndexOf gives -1 and the whole mail comes
        // back. "Your code is 4821" gives "4821".
        return mail.substring(mail.lastIndexOf(' ') + 1);
    }

    /** A POST to the store with a form body, as the app sends a password. */
    private static String storePost(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(store.baseUrl() + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send this as a POST with the body below.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // reply body.
            return s.useDelimiter("\\A").next();
        }
    }

    private static String storeGet(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(store.baseUrl() + path).openConnection();
        // The store reads the session from this header on secured paths; null sends the request
        // anonymously.
        if (token != null) c.setRequestProperty("ninostoreaccesstoken", token);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
