/*
 * Sends every store server call through Volley and reports back through
 * ApiCallbacks.OnResponse(data, error), where error is null on success. Each method builds its URL
 * with Constants, queues a StringRequest on the shared VolleyQueue, then parses the reply with
 * Gson into a ReturnObject whose HasError flag picks the branch. Profile, cart, wish-list and
 * order replies are JSON arrays, and only their first element is used. registerUser, loginUser and
 * loginWithFb save the server's access token to preferences. The calls that send the
 * ninostoreaccesstoken header read that token back when they are called, so one of those three
 * must have succeeded first.
 */
package com.cylevik.ninostore.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.objects.ReturnObject;
import com.cylevik.ninostore.objects.ServerRegisterObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Eager singleton: ourInstance is built when the class loads, and the private constructor blocks
 * any other instance. Methods keep no per-call state in the object. Each request captures what it
 * needs in final locals and anonymous subclasses, so several calls can be in flight at once
 * without sharing anything but DEFAULT_ERROR_MESSAGE and callbackManager.
 */
public class Api {
    /**
     * Facebook login results reach the callback in loginWithFb only through this manager, so it
     * must be assigned, for example with CallbackManager.Factory.create(), before loginWithFb
     * runs. For the SDK to deliver a result, the hosting activity must forward its activity
     * results to this same manager. It is static and public, so one manager serves the whole app.
     */
    public static CallbackManager callbackManager;
    private static Api ourInstance = new Api();
    /**
     * This is the error text reported whenever Volley fails a request and when the Facebook SDK
     * reports an error, so callers never see the VolleyError itself. When the server answers but
     * sets HasError, its own ErrorMessage is passed on instead of this text.
     */
    public String DEFAULT_ERROR_MESSAGE = "Something went wrong";

    /**
     * Returns the instance created at class load. No lazy creation or locking is needed, because
     * the static initializer has already run by the time this is callable.
     */
    public static Api getInstance() {
        return ourInstance;
    }

    /**
     * Private, so getInstance remains the only way to reach an Api.
     */
    private Api() {
    }

    /***************************************************** Login and Register Functions ***********************************************************/
    public void registerUser(final ServerRegisterObject registerObject, final ApiCallbacks callbacks, final Context context) {

        // Builds the registration URL from the register object and encodes only spaces, as %20.
        // Every other character goes out exactly as Constants produced it. For example, a value
        // "New York" placed in the URL travels as New%20York.
        String url = Constants.getRegisterUrl(registerObject).replace(" ", "%20");

        // The password goes in the POST body, never in the URL, which servers and proxies log.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The body is parsed as one ReturnObject. HasError chooses the branch, and
                // ErrorMessage carries the server's text to the caller unchanged.
                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // On success ReturnData is cast to String. A JSON string in an untyped field
                    // comes out of Gson as a String, so the server must send the token in that
                    // form.
                    String accessToken = (String) returnObject.ReturnData;

                    // Stores the token under Constants.ACCESS_TOKEN, replacing any earlier one.
                    // The header-sending methods below read it from there.
                    Utilities.getInstance().saveToPreferences(context, Constants.ACCESS_TOKEN, accessToken, Utilities.ObjectType.STRING);

                    // Success passes null as data because the token is not handed back. A caller
                    // that needs the token must read it from preferences.
                    callbacks.OnResponse(null, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any network or HTTP failure drops the VolleyError details and reports the
                // default message with null data.
                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            // Volley calls getParams only for POST and PUT requests and form-encodes the returned
            // map into the body. That is why this request is built with Request.Method.POST rather
            // than the default GET.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap();

                // Only the password goes into the body. Anything else from registerObject can
                // reach the server only through the URL built above.
                params.put("password", registerObject.password);

                return params;
            }
        };

        // Queues the request and returns at once. The result arrives later through the listeners,
        // which Volley delivers on the main thread by default, so callbacks may update views
        // directly.
        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Logs in with an email and password. On success it saves the returned token, as registerUser
     * does, and reports null data; on failure it reports the server message or the default one.
     */
    public void loginUser(String email, final String pass , final ApiCallbacks callbacks, final Context context) {

        // The email is the only value placed in the URL. No %20 replacement is applied here,
        // unlike registerUser, so the string is used exactly as Constants returns it.
        String url = Constants.getLoginUrl(email);

        // As in registerUser, the password goes in the POST body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Uses the same single-object parsing as registerUser. The reply is expected at
                // the top level, not wrapped in an array.
                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // The token cast works only if the server returns ReturnData as a JSON string.
                    // Saving it overwrites any earlier account's token, so the next header-sending
                    // call speaks for this login.
                    String accessToken = (String) returnObject.ReturnData;

                    Utilities.getInstance().saveToPreferences(context, Constants.ACCESS_TOKEN, accessToken, Utilities.ObjectType.STRING);

                    // Like registerUser, login success reports null data, and LOGGED_IN is not
                    // written here. Only loginWithFb sets that flag.
                    callbacks.OnResponse(null, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A Volley failure reports null data with the default message, matching
                // registerUser.
                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap();

                // pass is final so this anonymous subclass can capture it. Volley reads it through
                // getParams when it builds the POST body.
                params.put("password", pass);

                return params;
            }
        };

        // The request runs asynchronously. Calling loginUser twice queues two independent
        // requests, and whichever answers last decides the stored token.
        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Requests a password reset by email over a plain GET. No token header is sent, so it works
     * before any login.
     */
    public void forgetPassword(String email, final ApiCallbacks callbacks, final Context context) {

        String url = Constants.getForgetPasswordUrl(email);

        // The three-argument StringRequest constructor defaults to GET. Each method below that
        // uses it sends nothing in a body, so all of its inputs ride in the URL.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    // Unlike most methods here, both failure paths pass false rather than null as
                    // data. A caller can therefore always treat data as a Boolean.
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // ReturnData must be a JSON true or false for this cast to hold, and the value
                    // is forwarded to the caller unchanged.
                    Boolean newPass = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(newPass, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures also pass false, keeping data Boolean on every path of this
                // method.
                callbacks.OnResponse(false, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    public void isConfirmed(final ApiCallbacks callbacks, final Context context) {
        // The token is read once, at call time, and captured in a final local. getHeaders sends
        // that value even if preferences change before Volley actually runs the request.
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // The URL carries no parameters. The request is tied to an account only through the token
        // header.
        String url = Constants.getIsConfirmedUrl();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    // A server error passes false as data, but a network failure below passes
                    // null. Callers should test error before looking at data.
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // Gson yields a Boolean for a JSON true or false, which the cast relies on.
                    // The result goes to the caller with a null error.
                    Boolean confirmed = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(confirmed, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure reports null data here, unlike the server-error branch above.
                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            // Volley asks for headers when it sends the request. Overriding getHeaders is how the
            // token reaches the server on a GET, which has no body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                // The header name ninostoreaccesstoken is shared by every token-carrying method in
                // this class. Renaming it means changing every copy of this override.
                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Submits a confirmation code, sending the code in the URL and the stored token in the header.
     * It reports the server's Boolean answer.
     */
    public void confirmCode(String code, final ApiCallbacks callbacks, final Context context) {
        // The token is read here and captured for getHeaders, exactly as in isConfirmed. Both
        // values therefore travel in the same request.
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // Whatever string the caller passes is handed to Constants unchanged. Any escaping is left
        // to that builder, since no replacement is applied here.
        String url = Constants.getConfirmUrl(code);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    // A server error passes null data here, whereas isConfirmed passes false in
                    // the same case.
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // The Boolean from ReturnData is forwarded as is. Both true and false arrive
                    // with a null error, so only error signals failure.
                    Boolean confirmed = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(confirmed, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure reports null data with the default message, the same as the
                // server-error branch above.
                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Runs the Facebook login, then trades the profile for a store token. The steps happen in
     * order: set the login behaviour, register the callback, then start the login. The result
     * comes back through callbackManager, a Graph me request fetches the profile, and a store
     * request turns that profile into a token. The final data is true only when the profile
     * included an email.
     */
    public void loginWithFb(final Activity activity, final ApiCallbacks callbacks) {
        // The HUD is shared by the nested callbacks. onSuccess shows it, and the store request's
        // listeners and onError dismiss it.
        final SVProgressHUD svProgressHUD = new SVProgressHUD(activity);

        // WEB_ONLY makes the SDK sign in through a web dialog rather than through an installed
        // Facebook app.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);

        // The callback is registered on the static callbackManager each time this method runs.
        // callbackManager must therefore already be non-null here.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                // The HUD appears only after Facebook login succeeds. A cancelled login never
                // shows it, so onCancel has nothing to dismiss.
                svProgressHUD.showWithStatus("Please wait ...");

                // newMeRequest asks the Graph API for the signed-in user, using the token the SDK
                // has just made current through AccessToken.getCurrentAccessToken().
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {

                        try {
                            // id and name are required. If either is missing, getString throws,
                            // the outer catch prints the exception, and no store request is sent.
                            String id = object.getString("id");
                            String name = object.getString("name");
                            String email = null;
                            // email sits in its own try, so a profile without one still proceeds
                            // with email left null. That null later marks the user as not valid.
                            try{
                                email = object.getString("email");
                            }catch (Exception ex){
                                Log.d("tg" , ">>>>> Exception in email: " + ex.getMessage());
                            }

                            // Reads the nested picture.data.url path. If any level is absent, the
                            // exception goes to the outer catch and the flow stops there.
                            String pictureUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");

                            // gender is required in the same way as id and name. Its text is
                            // passed to Constants as the gender argument.
                            String genderId = object.getString("gender");

                            String url = Constants.getFacebookUrl(id, name, "", email, genderId);

                            // A final copy is needed because the anonymous listener below cannot
                            // capture email, which is reassigned inside the try.
                            final String finalEmail = email;
                            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // The HUD is dismissed before parsing, so it closes on both
                                    // the success and the error branch of the server reply.
                                    svProgressHUD.dismiss();

                                    ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                                    // A server-side error reaches the caller as its ErrorMessage
                                    // with null data. Nothing is saved on this branch.
                                    if(returnObject.HasError){
                                        callbacks.OnResponse(null, returnObject.ErrorMessage);
                                    }
                                    else{
                                        String accessToken = (String) returnObject.ReturnData;

                                        // Only this login path records LOGGED_IN as true.
                                        // registerUser and loginUser save the token alone.
                                        Utilities.getInstance().saveToPreferences(activity,Constants.LOGGED_IN,true,Utilities.ObjectType.BOOLEAN);
                                        Utilities.getInstance().saveToPreferences(activity, Constants.ACCESS_TOKEN, accessToken, Utilities.ObjectType.STRING);

                                        // validUser tells the caller whether the store received an
                                        // email. Example: a Graph reply with id, name, gender and
                                        // picture but no email leaves finalEmail null, and the
                                        // caller gets false with a null error even though the
                                        // token was saved.
                                        Boolean validUser = true;
                                        if(finalEmail == null)
                                            validUser = false;

                                        callbacks.OnResponse(validUser, null);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed store request closes the HUD and reports the
                                    // default message with null data.
                                    svProgressHUD.dismiss();

                                    callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
                                }
                            });

                            // The request is queued with the activity as its Context, the same one
                            // used for preferences above.
                            VolleyQueue.getInstance(activity).addToRequestQueue(stringRequest);

                        } catch (Exception ex) {
                            // Any JSON or request-building exception stops here after its stack
                            // trace is printed. No store request is queued and no callback runs on
                            // this path.
                            ex.printStackTrace();
                        }
                    }
                });

                // The fields parameter names each profile value read above. Without it, the me
                // request returns only default fields, so email, gender and picture would not come
                // back.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id , name , email , gender , picture");
                request.setParameters(parameters);
                // Runs the Graph request asynchronously. onCompleted receives the parsed JSON
                // object.
                request.executeAsync();
            }

            // A cancelled login does nothing: no HUD is showing, and the caller receives no
            // callback at all.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                // A Facebook error maps to the default message with null data, matching how Volley
                // failures are reported.
                svProgressHUD.dismiss();
                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        // Starts the flow with only public_profile requested. The result returns through the
        // callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * Fetches a lookup list that needs no login, since no token header is sent. It hands back
     * ReturnData as Gson parsed it.
     */
    public void getGenders(final ApiCallbacks callbacks, final Context context){
        // Passes true and the label "Choose" to Constants. How they shape the URL is decided by
        // that builder.
        String url = Constants.getGenders(true, "Choose");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // ReturnData goes to the caller exactly as Gson parsed it, for a JSON array an
                    // ArrayList of LinkedTreeMap. This is not a JSON string as in getBrands, so
                    // callers must expect this form.
                    callbacks.OnResponse(returnObject.ReturnData, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On network failure the caller gets null data and the default message. Server
                // errors also give null data, so data is null on every failure here.
                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same request shape as getGenders, with the same "Choose" label and the same raw ReturnData
     * result.
     */
    public void getCountries(final ApiCallbacks callbacks, final Context context){
        String url = Constants.getCountries(true, "Choose");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // Like getGenders, the parsed ReturnData object is forwarded without being
                    // serialised back to JSON text.
                    callbacks.OnResponse(returnObject.ReturnData, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same pattern as getGenders: no token is sent, and the result is raw ReturnData rather than a
     * JSON string.
     */
    public void getTitles(final ApiCallbacks callbacks, final Context context){
        String url = Constants.getTitles(true, "");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    callbacks.OnResponse(returnObject.ReturnData, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    public void getBrands(int typeId, final ApiCallbacks callbacks, final Context context){
        // typeId + "" turns the int into its decimal text, for example 3 becomes "3", because the
        // URL builder takes strings. "All" is passed as the label.
        String url = Constants.getBrandsUrl(true, "All",typeId + "");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // ReturnData is serialised back to JSON with Gson, so callers receive text
                    // they can parse into their own types. A parsed array of objects goes back out
                    // as the equivalent JSON array string.
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * A public lookup with no type filter, unlike getBrands. The label passed is "All".
     */
    public void getAgeGroups(final ApiCallbacks callbacks, final Context context){
        String url = Constants.getAgeGroupsUrl(true, "All");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // Returned as a JSON string, the same form getBrands produces.
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * A public lookup that takes no parameters beyond the "All" label. It sends no token.
     */
    public void getGenres(final ApiCallbacks callbacks, final Context context){
        String url = Constants.getGenresUrl(true, "All");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // The re-serialised ReturnData lets the caller choose its own target type when
                    // it parses.
                    String result = new Gson().toJson(returnObject.ReturnData);
                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Filtered by typeId in the same way as getBrands. The int becomes its decimal text before it
     * reaches Constants.
     */
    public void getSupportFeatures(int typeId, final ApiCallbacks callbacks, final Context context){
        String url = Constants.getSupportFeaturesUrl(true, "All",typeId + "");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // Successful data is a JSON string; failures give null data.
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Requests the player-count lookup for a type. It keeps only one nested list from the reply,
     * not the whole ReturnData.
     */
    public void getNumberOfPlayers(int typeId, final ApiCallbacks callbacks, final Context context){
        // The URL is built like getBrands and getSupportFeatures, with typeId as text and the
        // "All" label.
        String url = Constants.getNumberOfPlayersUrl(true, "All",typeId + "");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // Gson turns an untyped JSON array into an ArrayList and each JSON object into
                    // a LinkedTreeMap, which is what these casts rely on. The reply must hold at
                    // least two entries for the index used next.
                    ArrayList<Object> list = (ArrayList<Object>)returnObject.ReturnData;

                    // The player counts are the "Values" list of the second entry
                    LinkedTreeMap<Object, Object> itemMap = (LinkedTreeMap<Object, Object>)list.get(1);

                    // Values must be a JSON array inside that second object. For a reply like
                    // [{…},{"Values":[…]}], only the inner array survives.
                    ArrayList<Object>myList=(ArrayList<Object>) itemMap .get("Values");

                    String result = new Gson().toJson(myList);

                    // Only that Values list is serialised back to JSON and passed on. The first
                    // entry and any others are dropped.
                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * A status lookup built the same way as getBrands. It returns ReturnData as a JSON string.
     */
    public void getGamesStatuses(int typeId, final ApiCallbacks callbacks, final Context context){
        String url = Constants.getStatusUrl(true, "All",typeId + "");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Checks an email without any token, so it can run during registration before an account
     * exists.
     */
    public void verifyEmailIfExists(String email, final ApiCallbacks callbacks, final Context context) {
        // The email is passed to Constants as given. No space replacement is applied here.
        String url = Constants.getEmailExists(email);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // ReturnData must be a JSON Boolean. It reaches the caller with a null error,
                    // whichever way the check came out.
                    Boolean isValid = (Boolean) returnObject.ReturnData;
                    callbacks.OnResponse(isValid, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches platforms, letting the caller decide the allowNull flag instead of hard-coding it.
     */
    public void getPlatforms(final ApiCallbacks callbacks, final Context context, Boolean allowNull){
        // allowNull is forwarded to Constants unchanged. The other lookup methods always pass
        // true.
        String url = Constants.getPlatforms(allowNull, "");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // Serialised to a JSON string before it reaches the caller, as in getBrands.
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches a list for one platform. The platform string goes straight into the URL and no token
     * is sent.
     */
    public void getGameTheater(String platform, final ApiCallbacks apiCallbacks, final Context context) {
        String url = Constants.getGameTheaterUrl(platform);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    apiCallbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // Uses the apiCallbacks parameter name, but the contract is the same: JSON
                    // string on success, null data on failure.
                    String result = new Gson().toJson(returnObject.ReturnData);

                    apiCallbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                apiCallbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Takes no inputs: the URL comes from Constants alone, and no token is sent.
     */
    public void getAnnouncements(final ApiCallbacks callbacks, final Context context){
        String url = Constants.getAnnouncementsUrl();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * One of three platform-filtered catalogue lists, along with getBestSellingGames and
     * getComingSoon. Each has the same request and reply handling and differs only in the
     * Constants URL method.
     */
    public void getTopGames(String platform, final ApiCallbacks callbacks, final Context context){
        String url = Constants.getTopGamesUrl(platform);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Identical to getTopGames apart from the URL builder called.
     */
    public void getBestSellingGames(String platform, final ApiCallbacks callbacks, final Context context){
        String url = Constants.getBestSellingGamesUrl(platform);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Identical to getTopGames apart from the URL builder called. The result is a JSON string on
     * success.
     */
    public void getComingSoon(String platform, final ApiCallbacks callbacks, final Context context){
        String url = Constants.getComingSoonGamesUrl(platform);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Short overload of getListItems. Only type, paging, version, query and brand reach Constants,
     * and the longer overload's extra filters are not passed at all.
     */
    public void getListItems(int type, int pageSize, int pageIndex, int versionId, String query, int brandId, final ApiCallbacks callbacks, final Context context){
        // The ints are handed to Constants as ints; this overload does no string conversion of its
        // own.
        String url = Constants.getListUrl(type, pageSize, pageIndex, versionId, query, brandId);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Full overload of getListItems. Every filter is forwarded by position to the twelve-argument
     * getListUrl, so argument order must match it exactly. query and rating are the only string
     * filters.
     */
    public void getListItems(int type, int pageSize, int pageIndex, int versionId, String query, int brandId, int ageGroupId, int categoryId, int supportFeature, int numberOfPlayers, String rating, int status, final ApiCallbacks callbacks, final Context context){
        String url = Constants.getListUrl(type, pageSize, pageIndex, versionId, query, brandId, ageGroupId, categoryId, supportFeature, numberOfPlayers, rating, status);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches one item by id without a token. The reply is a single ReturnObject, not an array.
     */
    public void getItemDetails(String itemId, final ApiCallbacks callbacks, final Context context){
        String url = Constants.getListDetailsUrl(itemId);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the signed-in profile with the stored token. This is the first of the methods whose
     * reply is a JSON array of ReturnObject.
     */
    public void getProfileData(final ApiCallbacks apiCallbacks, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        String url = Constants.getProfileUrl();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The anonymous TypeToken subclass keeps the element type ArrayList of
                // ReturnObject at runtime, which type erasure would otherwise lose. Without it,
                // Gson could not build ReturnObject elements.
                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                // Only the first element is read, so the reply must contain at least one.
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    // A server error passes false as data. The profile itself arrives as a JSON
                    // string on success, so data is not always a String.
                    apiCallbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // The profile object is serialised back to JSON, leaving its shape to the
                    // caller to map.
                    String profile = new Gson().toJson(returnObject.ReturnData);

                    apiCallbacks.OnResponse(profile, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                apiCallbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                // Same header as the other authenticated calls. The token is the one captured when
                // getProfileData was called.
                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Sends profile changes in the URL with the stored token. It reports the server's Boolean
     * answer from an array-wrapped reply.
     */
    public void updateProfileInfo(final ApiCallbacks apiCallbacks,final Context context, ServerRegisterObject registerObject, String platformId) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // Spaces become %20 as in registerUser, and other characters pass through unchanged.
        // platformId is given to Constants alongside the register object.
        String url = Constants.getUpdateProfileUrl(registerObject, platformId).replace(" ", "%20");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    apiCallbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // ReturnData must be a JSON Boolean. The array-wrapped reply is read exactly
                    // as in getProfileData.
                    Boolean result = (Boolean) returnObject.ReturnData;

                    apiCallbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                apiCallbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Adds an item to the cart. Product, platform, zone and quantity all travel as strings in the
     * URL, next to the token header.
     */
    public void addToCart(final ApiCallbacks apiCallbacks, String productId, String platformId, String zoneId, String quantity, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // No space replacement happens here. The four strings are used exactly as Constants places
        // them.
        String url = Constants.getAddToCartUrl(productId, platformId, zoneId, quantity);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The array-wrapped reply is handled like getProfileData. An empty array leaves no
                // element to read.
                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    apiCallbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // A successful add reports the Boolean from ReturnData. Errors report false,
                    // or null when the request itself fails.
                    Boolean result = (Boolean) returnObject.ReturnData;

                    apiCallbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                apiCallbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Asks for the cart's item count using the stored token. The count is returned as an Integer.
     */
    public void getCartCount(final ApiCallbacks callbacks, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        String url = Constants.getCartCountUrl();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // Gson reads an untyped JSON number as a Double, so a count of three arrives
                    // as 3.0. That is why the cast is to Double, not Integer.
                    Double result = (Double) returnObject.ReturnData;

                    // intValue truncates toward zero, so 3.0 becomes the Integer 3 handed to the
                    // caller. A fractional 2.7 would give 2.
                    callbacks.OnResponse(result.intValue(), null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Removes a cart entry named by product, platform and zone only. No quantity is involved,
     * unlike addToCart.
     */
    public void removeFromCart(final ApiCallbacks callbacks, String productId, String platformId, String zoneId, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // The three identifiers go into the URL as given. The token header goes with them.
        String url = Constants.getCartRemoveUrl(productId, platformId, zoneId);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // The Boolean result is forwarded, and a server error gives false data.
                    Boolean result = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Takes the same identifiers as removeFromCart plus the new quantity as a string, for example
     * "2".
     */
    public void updateCart(final ApiCallbacks callbacks, String productId, String platformId, String zoneId, String quantity, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // The URL carries all four values. Nothing is sent in a body, since this is a GET.
        String url = Constants.getCartUpdateUrl(productId, platformId, zoneId, quantity);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // As with the other cart writes, success data is ReturnData's Boolean.
                    Boolean result = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Empties the cart using only the token, with no item parameters in the URL.
     */
    public void clearCart(final ApiCallbacks callbacks, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        String url = Constants.getCartClearUrl();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // Reports the server's Boolean on success, and false with the message on a
                    // server error.
                    Boolean result = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the cart contents with the token and returns the first reply element's ReturnData as a
     * JSON string.
     */
    public void getCartList(final ApiCallbacks callbacks, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        String url = Constants.getCartListUrl();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // The cart list is re-serialised rather than cast, so any JSON shape the
                    // server sends is passed on.
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow as getCartList against the cart-info URL. The data is a JSON string on success.
     */
    public void getCartInfo(final ApiCallbacks callbacks, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        String url = Constants.getCartInfoUrl();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Adds an item to the wish list. It takes no quantity, unlike addToCart, and reports a
     * Boolean.
     */
    public void addToWishList(final ApiCallbacks callbacks, String productId, String platformId, String zoneId, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // Product, platform and zone form the URL. The token header goes with them.
        String url = Constants.getAddToWishListUrl(productId, platformId, zoneId);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    Boolean result = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * The wish-list counterpart of removeFromCart, with the same three identifiers and a Boolean
     * result.
     */
    public void removeFromWishList(final ApiCallbacks callbacks, String productId, String platformId, String zoneId, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        String url = Constants.getWishListRemoveUrl(productId, platformId, zoneId);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    Boolean result = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Empties the wish list with only the token. It mirrors clearCart.
     */
    public void clearWishList(final ApiCallbacks callbacks, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        String url = Constants.getWishListClearUrl();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    Boolean result = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the wish list with the token and passes its ReturnData on as JSON text.
     */
    public void getWishList(final ApiCallbacks callbacks, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        String url = Constants.getWishListUrl();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // The first array element's ReturnData is serialised, the same as getCartList.
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Places a pre-order with the same four values as addToCart, sent to a different URL. Success
     * data is a Boolean.
     */
    public void preorder(final ApiCallbacks callbacks, String productId, String platformId, String zoneId, String quantity, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // Quantity stays a string, as in addToCart, so the caller formats it.
        String url = Constants.getPreOrderUrl(productId, platformId, zoneId, quantity);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    Boolean result = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Public search with no token. The reply is a single ReturnObject, unlike the array-wrapped
     * cart calls.
     */
    public void getListItemsSearch(int pageSize, int pageIndex, String query, final ApiCallbacks callbacks, final Context context){
        // pageSize and pageIndex become decimal strings before Constants sees them. For example,
        // 20 and 0 become "20" and "0".
        String url = Constants.getSearchUrl(pageSize + "", pageIndex + "", query);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(null, returnObject.ErrorMessage);
                }
                else{
                    // Search results go out as a JSON string, with null data on failure.
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        });

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Creates an order from contact and address fields sent in the URL, with the token in the
     * header. It reports the server's numeric result as an Integer.
     */
    public void createOrder(final ApiCallbacks callbacks, String mobile, String phone, String city, String country, String address, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // Only spaces are encoded, so "12 Main St" travels as 12%20Main%20St. All other characters
        // pass through unchanged.
        String url = Constants.getCreateOrderUrl(mobile, phone, city, country, address).replace(" ", "%20");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // The number in ReturnData comes from Gson as a Double, as in getCartCount.
                    Double result = (Double) returnObject.ReturnData;

                    // Truncated to an Integer for the caller, so 57.0 becomes 57. Errors give
                    // false or null data instead, so callers must check error first.
                    callbacks.OnResponse(result.intValue(), null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Confirms an order by its id, given as a string. It sends the token and reports a Boolean.
     */
    public void confirmOrder(final ApiCallbacks callbacks, String orderId, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // orderId is placed in the URL unchanged.
        String url = Constants.getConfirmOrderUrl(orderId);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    Boolean result = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Cancels an order by id. The request and reply handling match confirmOrder, with a different
     * URL.
     */
    public void cancelOrder(final ApiCallbacks callbacks, String orderId, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        String url = Constants.getCancelOrderUrl(orderId);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // The Boolean from ReturnData reports the cancellation result with a null
                    // error.
                    Boolean result = (Boolean) returnObject.ReturnData;

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches order history with the token. On success the data is a JSON string.
     */
    public void getHistory(final ApiCallbacks callbacks, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        String url = Constants.getHistoryUrl();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // History is re-serialised whole, so callers parse the structure themselves.
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches one order's details by id. It uses the same array-wrapped reply handling as
     * getHistory.
     */
    public void getOrderDetails(String orderId, final ApiCallbacks callbacks, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // The id string is passed straight into the URL.
        String url = Constants.getOrderDetailsUrl(orderId);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<ReturnObject> returnObjects = new Gson().fromJson(response, new TypeToken<ArrayList<ReturnObject>>(){}.getType());
                ReturnObject returnObject = returnObjects.get(0);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    String result = new Gson().toJson(returnObject.ReturnData);

                    callbacks.OnResponse(result, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Requests a share link with the token. Unlike the cart and order calls, it expects a single
     * ReturnObject rather than an array.
     */
    public void getShareLink(String platformId, String productId, final ApiCallbacks callbacks, final Context context) {
        final String accessToken = (String) Utilities.getInstance().getFromPreferences(context, Constants.ACCESS_TOKEN, Utilities.ObjectType.STRING);

        // platformId comes before productId here, which is the reverse of the cart methods'
        // argument order.
        String url = Constants.getShareLinkUrl(platformId, productId);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ReturnObject returnObject = new Gson().fromJson(response, ReturnObject.class);

                if(returnObject.HasError){
                    callbacks.OnResponse(false, returnObject.ErrorMessage);
                }
                else{
                    // ReturnData is passed unconverted. A JSON string link arrives as a String,
                    // and any other JSON shape arrives as Gson's generic form.
                    callbacks.OnResponse(returnObject.ReturnData, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure gives null data, while a server error gives false.
                callbacks.OnResponse(null, DEFAULT_ERROR_MESSAGE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();

                headers.put("ninostoreaccesstoken",accessToken);

                return headers;
            }
        };

        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * One callback type serves every method. When error is null, data holds that method's result:
     * null, a Boolean, an Integer, raw ReturnData or a JSON string. On failure, error holds a
     * message and data is null or false, depending on the method.
     */
    public interface ApiCallbacks{
        /**
         * Called once per completed request. Facebook cancellation and the printed-exception path
         * in loginWithFb never call it.
         */
        void OnResponse(Object data, String error);
    }
}
