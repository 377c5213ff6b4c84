/*
 * Groups app-wide helpers behind one instance that is created eagerly. They cover typed reads and
 * writes of the default SharedPreferences, where the ObjectType passed in picks the getter or
 * setter, plus input checks, an MD5 hex digest, unit conversion and a connectivity check. A value
 * saved under one ObjectType must be read back with the same one. The update check runs as
 * GetVersionCode: its constructor records the installed versionName, doInBackground scrapes the
 * Play Store listing off the main thread, and onPostExecute compares the two on the UI thread and
 * calls showUpdateDialog when they differ.
 */
package com.cylevik.ninostore.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import com.cylevik.ninostore.R;
import com.cylevik.ninostore.fragments.PlatformBrowserFragment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jsoup.Jsoup;

public class Utilities {
    /**
     * Created during class initialization, so getInstance never returns null and needs no locking.
     */
    private static Utilities ourInstance = new Utilities();

    public static Utilities getInstance() {
        return ourInstance;
    }

    private Utilities() {
    }

    /**
     * save any value helper class
     *
     * @param context    current context
     * @param key        key
     * @param valueToSet value
     * @param objectType object type
     */
    public void saveToPreferences(Context context, String key, Object valueToSet, ObjectType objectType) {
        // Casts valueToSet to the type named by objectType. A mismatch, such as an Integer passed
        // with STRING, throws ClassCastException, and a null passed with BOOLEAN, INTEGER, FLOAT
        // or LONG throws NullPointerException on unboxing.
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
        switch (objectType) {
            case BOOLEAN:
                sp.putBoolean(key, (Boolean) valueToSet);
                break;
            case INTEGER:
                sp.putInt(key, (Integer) valueToSet);
                break;
            case STRING:
                sp.putString(key, (String) valueToSet);
                break;
            case FLOAT:
                sp.putFloat(key, (Float) valueToSet);
                break;
            case LONG:
                sp.putLong(key, (Long) valueToSet);
                break;
            default:
                break;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read straight after sees the new value.
        sp.apply();
    }

    /**
     * get any value
     *
     * @param context    current context
     * @param key        key to get
     * @param objectType its type for casting
     * @return object of type
     */
    public Object getFromPreferences(Context context, String key, ObjectType objectType) {
        // A missing key yields the defaults below: false, -1, an empty string, -1f or -1L. A
        // stored -1 therefore cannot be told from an absent key. A key stored under another type
        // makes the getter throw ClassCastException.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Object retValue = null;
        switch (objectType) {
            case BOOLEAN:
                retValue = sp.getBoolean(key, false);
                break;
            case INTEGER:
                retValue = sp.getInt(key, -1);
                break;
            case STRING:
                retValue = sp.getString(key, "");
                break;
            case FLOAT:
                retValue = sp.getFloat(key, -1f);
                break;
            case LONG:
                retValue = sp.getLong(key, -1);
                break;
        }
        return retValue;
    }

    /**
     * Checks if current application has an existing user
     *
     * @param context current context
     * @return status of the existence of user
     */
    public Boolean userExists(Context context) {
        // The BOOLEAN branch always yields a Boolean, so this cast cannot fail; an unset key gives
        // false.
        return (Boolean) getFromPreferences(context, Constants.LOGGED_IN, ObjectType.BOOLEAN);
    }

    public boolean containsDigit(String s) {
        boolean containsDigit = false;
        if (s != null && !s.isEmpty()) {
            // Stops at the first digit, so "ab3c" returns true after three characters; null or
            // empty input returns false. Character.isDigit also accepts non-ASCII digits.
            for (char c : s.toCharArray()) {
                containsDigit = Character.isDigit(c);
                if (containsDigit) {
                    break;
                }
            }
        }
        return containsDigit;
    }

    public boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // matches requires the whole input to fit the pattern, so leading or trailing spaces
            // make it fail.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    public String md5(String st) {
        MessageDigest messageDigest;
        byte[] digest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            messageDigest.update(st.getBytes());
            digest = messageDigest.digest();

            // Create Hex String, two digits per byte
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes ff. The
                // loop pads a single digit, so 10 becomes 0a. The result is always 32 lowercase
                // hex characters.
                String hex = Integer.toHexString(0xFF & aDigest);
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the caller then gets an empty string instead of an
        // exception.
        return "";
    }

    /**
     * sp to px conversionmethod
     *
     * @param context current context
     * @param sp      ts to default
     * @return pixel
     */
    public int spTopx(Context context, float sp) {
        DisplayMetrics metrics = context
                .getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds a positive result to the nearest integer: 15 sp at
        // scaledDensity 1.5 gives 22.5, and adding 0.5 gives 23.
        return (int) (sp * metrics.scaledDensity + 0.5f);
    }

    /**
     * dp to pixel conversion; when scaleByWidth is set the value is scaled by the screen width factor instead
     *
     * @param pix value to convert
     * @return converted pixel value
     */
    public int dp2px(int pix, Context context, Boolean scaleByWidth) {
        if (scaleByWidth) {
            // This branch ignores density, multiplies by PlatformBrowserFragment.SCALE_W and
            // truncates toward zero. scaleByWidth is unboxed by the if, so passing null throws
            // NullPointerException.
            return (int) (pix * PlatformBrowserFragment.SCALE_W);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int dp = 0;
            // Based on available screen densities
            try {
                // applyDimension scales by the display density and the cast truncates: 3 dp at
                // density 1.5 is 4.5, returned as 4.
                dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        pix, metrics);
            } catch (Exception e) {
                // On any failure the unconverted value is returned.
                dp = pix;
            }
            return dp;
        }
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showUpdateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("GameMart")
                .setMessage("New version available please update the application.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // startActivity throws when no app can open the link; the catch turns
                            // that into a toast instead of a crash.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cylevik.ninostore"));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(context, "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface edialog, int which) {
                        edialog.dismiss();
                    }
                }
                )
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .show();
    }


    /**
     * The task's result is the version text from the store page, or null when the fetch or parsing
     * fails.
     */
    public static class GetVersionCode extends AsyncTask<Void, String, String> {
        Context context;
        String currentVersion;

        public GetVersionCode(Context context) {
            this.context = context;
            try {
                // Read once here on the calling thread, so doInBackground does only network work.
                // A missing package leaves currentVersion empty.
                currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                currentVersion = "";
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                // first() returns null when no element matches, and ownText then throws. The catch
                // below turns that case and every network error into null.
                return Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A null or empty online version means the check failed, and then no dialog is shown.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                // A screen finished while the check ran has no window left for the dialog.
                if (!currentVersion.equalsIgnoreCase(onlineVersion) && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                    // Only inequality is tested, ignoring case, so any differing text triggers the
                    // prompt; for example 1.2 installed against 1.3 listed.
                    Utilities.getInstance().showUpdateDialog(context);
                }
            }

            // Logged whether or not the dialog was shown.
            Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
        }

    }

    public enum ObjectType {
        BOOLEAN,
        INTEGER,
        STRING,
        FLOAT,
        LONG
    }

}
