/*
 * Shows one game's details from the GameDetails set on the fragment, and lets the user pick a
 * quantity, platform and zone before adding to the cart or wishlist or sharing a link. The chosen
 * platform and zone live in gameDetails.SelectedPlatformId and SelectedZoneId, which
 * getSelectedPlatform and getSelectedZone resolve by Id, while the int fields mirror the spinner
 * positions. onViewCreated fills every view from the selected platform and its first zone, and
 * onItemSelected then handles all three spinners, writing the new ids back and redrawing through
 * updateGameImageView and updateViews. gameDetails must be set before the view is created, either
 * by whoever creates the fragment or from the state restored in onCreate.
 */
package com.cylevik.ninostore.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.cylevik.ninostore.Adapters.PlatformsSpinnerAdapter;
import com.cylevik.ninostore.Adapters.ZonesSpinnerAdapter;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.FullScreenActivity;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.activities.ScreenshotsActivity;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.objects.GameDetails;
import com.cylevik.ninostore.objects.LookupObject;
import com.cylevik.ninostore.objects.PlatfromG;
import com.cylevik.ninostore.objects.Zone;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Utilities;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class ProductDetailsFragment extends Fragment implements Spinner.OnItemSelectedListener{
    private RelativeLayout summaryLayout;
    private Spinner quantitySpinner;
    private Spinner zonesSpinner;
    private Spinner platformSpinner;
    private ZonesSpinnerAdapter zonesSpinnerAdapter;
    private PlatformsSpinnerAdapter platformsSpinnerAdapter;
    private NetworkImageView productImg;
    private FontTextView gameTitle;
    private FontTextView gameStatus;
    private FontTextView releaseDate;
    private FontTextView price;
    private FontTextView genre;
    private FontTextView publisher;
    private FontTextView zones;
    private WebView summaryTxtView;
    private FontTextView totalPrice;
    /**
     * Position in the quantity spinner, not the quantity itself: position 0 means 1 item, so every
     * request and total uses selected_quantity + 1.
     */
    private int selected_quantity = 0;
    /**
     * Index of the selected platform within gameDetails.Platforms, used to set the platform
     * spinner's starting position.
     */
    private int selected_platform = 0;
    /**
     * Index into the selected platform's Zones list, which is also the list the zone spinner
     * shows.
     */
    private int selected_zone = 0;
    /**
     * Read everywhere without a null check, so it has to be assigned before onViewCreated runs.
     */
    public GameDetails gameDetails;

    public ProductDetailsFragment(){

    }
    /**
     * gameDetails is kept in the saved state, since a fragment the framework recreates comes back
     * through the empty constructor.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            gameDetails = (GameDetails) savedInstanceState.getSerializable("gameDetails");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back, so GameDetails goes through Java
        // serialization here.
        outState.putSerializable("gameDetails", gameDetails);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_product_details, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks up SelectedPlatformId in the platform list; its index becomes the platform
        // spinner's starting position further down.
        final PlatfromG selected_platform_obj = getSelectedPlatform();
        selected_platform = gameDetails.Platforms.indexOf(selected_platform_obj);
        // The zone always restarts at the platform's first zone, overwriting any earlier
        // SelectedZoneId, so status, price and the zone spinner all begin at position 0; the
        // platform needs at least one zone.
        selected_zone = 0;
        Zone selected_zone_obj = selected_platform_obj.Zones.get(0);
        gameDetails.SelectedZoneId = selected_zone_obj.Id;
        productImg = view.findViewById(R.id.productImg);
        productImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToFullScreen();
            }
        });
        // Called only after productImg is found and SelectedZoneId is set, because the method
        // reads both.
        updateGameImageView();

        gameTitle = view.findViewById(R.id.title);
        gameTitle.setText(gameDetails.Title);

        gameStatus = view.findViewById(R.id.statusValue);
        gameStatus.setText(selected_zone_obj.Status);

        releaseDate =view.findViewById(R.id.releaseDateValue);
        releaseDate.setText(selected_platform_obj.ReleaseDate);

        price =view.findViewById(R.id.priceValue);
        price.setText(selected_zone_obj.Price);

        RelativeLayout ageGroupLayout = view.findViewById(R.id.ageGroupLayout);
        if(gameDetails.AgeGroup == null){
               ageGroupLayout.setVisibility(View.GONE);
        }
        else{
            NetworkImageView ageGroupImg =view.findViewById(R.id.agegroupImg);
            String imgUrl = gameDetails.AgeGroup.Logo;
            try {
                URL url = new URL(imgUrl);
                URI uri = new URI(url.getProtocol(),url.getUserInfo(),url.getHost(),url.getPort(),url.getPath(), url.getQuery(),url.getRef());
                imgUrl = uri.toURL().getPath();
                ageGroupImg.setImageUrl(Constants.SITE_URL + imgUrl,
                                        VolleyQueue.getInstance(getActivity()).getImageLoader());
            } catch (MalformedURLException e) {
                // When the logo URL cannot be parsed, the age-group row stays visible with no
                // image loaded.
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        RelativeLayout genreLayout = view.findViewById(R.id.genreLayout);
        if(gameDetails.Genres == null || gameDetails.Genres.size() == 0){
              genreLayout.setVisibility(View.GONE);
        }
        else{
            genre =view.findViewById(R.id.genreValue);
            // Joins the genre titles with " , ", so Action and RPG show as "Action , RPG"; i tells
            // the first title from the rest.
            int i =0;
            String appendedText = "";
            for(LookupObject genre_Obj : gameDetails.Genres){
                     if(i == 0){
                         appendedText = genre_Obj.Title;
                     }
                     else{
                         appendedText = appendedText + " , " + genre_Obj.Title;
                     }
                     i++;
            }
            genre.setText(appendedText);

        }
        publisher =view.findViewById(R.id.brandValue);
        publisher.setText(gameDetails.Publisher.Title);

        zones =view.findViewById(R.id.versionTypeValue);
        int i = 0;
        String appendedText2 = "";
        for(Zone zone : selected_platform_obj.Zones){
            if(i == 0){
                appendedText2 = zone.Title;
            }
            else{
                appendedText2 = appendedText2 + " , " + zone.Title;
            }
            i++;
        }

        summaryLayout = view.findViewById(R.id.summaryLayout);
        summaryTxtView = view.findViewById(R.id.summaryValue);

        // A null or empty description hides the whole summary row.
        if(gameDetails.Description == null || gameDetails.Description.equalsIgnoreCase("")){
             summaryLayout.setVisibility(View.GONE);
        }
        else{
            String html = gameDetails.Description ;
            summaryTxtView.getSettings().setJavaScriptEnabled(true);
            // The description is rendered as HTML markup in the WebView rather than as plain text,
            // with an empty base URL.
            summaryTxtView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        }
        ArrayList<Integer> quantities = new ArrayList<>();
        // Fills the list with quantities 1 to 50, so list position p stands for quantity p + 1.
        for(int counter = 1 ; counter < 51;counter++) {
            quantities.add(counter);
        }
        quantitySpinner =view.findViewById(R.id.quantitySpinner);
        quantitySpinner.setAdapter(new ArrayAdapter<Integer>(getActivity(),
                                                                       R.layout.spinner_item_black,quantities));
        // selected_quantity starts at 0 on a new instance but survives when only the view is
        // rebuilt, so the spinner comes back to the quantity picked before.
        quantitySpinner.setSelection(selected_quantity);
        // One listener serves all three spinners; onItemSelected tells them apart by view id.
        quantitySpinner.setOnItemSelectedListener(this);

        platformsSpinnerAdapter = new PlatformsSpinnerAdapter(gameDetails.Platforms,getActivity());
        platformSpinner = view.findViewById(R.id.versionSpinner);
        platformSpinner.setAdapter(platformsSpinnerAdapter);
        platformSpinner.setSelection(selected_platform);
        platformSpinner.setOnItemSelectedListener(this);

        zonesSpinner = view.findViewById(R.id.versionTypesSpinner);
        // The adapter starts with this platform's zones; a platform change swaps its list through
        // setZones instead of creating a new adapter.
        zonesSpinnerAdapter = new ZonesSpinnerAdapter(selected_platform_obj.Zones,getActivity());
        zonesSpinner.setAdapter(zonesSpinnerAdapter);
        zonesSpinner.setSelection(selected_zone);
        zonesSpinner.setOnItemSelectedListener(this);

        totalPrice = view.findViewById(R.id.totalPriceValue);
        // Starts as the unit price, which is the total for one item; quantity and zone changes
        // recompute it in onItemSelected and updateViews.
        totalPrice.setText(selected_zone_obj.Price);

        Button screenshotsBtn = view.findViewById(R.id.screenshotsBtn);
        // Only the visibility depends on the screenshot list; the click listener below is attached
        // either way.
        if(gameDetails.Screenshots == null || gameDetails.Screenshots.size() == 0){
             screenshotsBtn.setVisibility(View.GONE);
        }
        screenshotsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showScreenshots();
            }
        });
        Button addToCartBtn =  view.findViewById(R.id.addToCartBtn);
        addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answers may come after this screen is left, when getActivity() is null.
                final MenuActivity activity = (MenuActivity) getActivity();
                final SVProgressHUD progressHUD = new SVProgressHUD(getActivity());
                // Signed-out users get a bottom-sheet message and no request is sent.
                if(Utilities.getInstance().userExists(getActivity())){
                    progressHUD.showWithStatus("Adding to cart...");
                    // Adds the item, then on success asks for the cart count to refresh
                    // MenuActivity's cart label; the success message waits for that second answer,
                    // and an error from either call is shown in the HUD. Ids and quantity are sent
                    // as strings.
                    Api.getInstance().addToCart(new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object obj , String error ) {
                            if(error == null){
                                 Api.getInstance().getCartCount(new Api.ApiCallbacks() {
                                     @Override
                                     public void OnResponse(Object obj, String error ) {
                                           if(error == null){
                                                 // Concatenating with "" turns the returned count
                                                 // object into label text.
                                                 activity.shoppingCartLbl.setText("" + obj);
                                                 progressHUD.showSuccessWithStatus("Added Successfully.");
                                           }
                                           else{
                                                progressHUD.showErrorWithStatus(error);
                                           }
                                     }
                                 },activity);
                            }
                            else{
                                progressHUD.showErrorWithStatus(error);
                            }
                        }
                    },gameDetails.ProductId + "",getSelectedPlatform().Id + "",getSelectedZone().Id + "",(selected_quantity + 1) + "",getActivity());
                }
                else{
                    ((MenuActivity)getActivity()).showBottomSheet("You must be a user  to perform this action.");
                }

            }
        });

        Button addToWishListBtn =  view.findViewById(R.id.addToWishListBtn);
        addToWishListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SVProgressHUD progressHUD = new SVProgressHUD(getActivity());
                if(Utilities.getInstance().userExists(getActivity())){
                    progressHUD.showWithStatus("Adding to wishlist...");
                    // Works like the cart request without a quantity and without refreshing any
                    // count.
                    Api.getInstance().addToWishList(new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object obj , String error ) {
                            if(error == null){
                                progressHUD.showSuccessWithStatus("Added Successfully.");
                            }
                            else{
                                progressHUD.showErrorWithStatus(error);
                            }
                        }
                    },gameDetails.ProductId + "",getSelectedPlatform().Id + "",getSelectedZone().Id+"",getActivity());
                }
                else{
                    ((MenuActivity)getActivity()).showBottomSheet("You must be a user  to perform this action.");
                }
            }
        });

        Button shareBtn =  view.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SVProgressHUD svProgressHUD = new SVProgressHUD(getActivity());
                svProgressHUD.showWithStatus("Please wait...");
                // The link is requested for the product and its currently selected platform; on an
                // error nothing is shared, otherwise the HUD is dismissed before the chooser
                // opens.
                Api.getInstance().getShareLink(getSelectedPlatform().Id + "",gameDetails.ProductId + "", new Api.ApiCallbacks() {
                    @Override
                    public void OnResponse(Object obj, String error) {
                        if (error != null) {
                            svProgressHUD.showErrorWithStatus(error);
                            return;
                        }
                        svProgressHUD.dismiss();
                        shareTextUrl((String)obj);
                    }
                },getActivity());
            }
        });

    }

    public void showScreenshots(){
            Intent intent = new Intent(getActivity(),ScreenshotsActivity.class);
            // Hands the screenshot list to ScreenshotsActivity under the "screenshots" extra.
            intent.putStringArrayListExtra("screenshots",gameDetails.Screenshots);
            startActivity(intent);
    }

    /**
     * Runs once when the view is built and again on every platform or zone change, and always
     * after productImg has been assigned.
     */
    public void updateGameImageView(){
        // Falls back to the platform image when the zone has none
        String imgUrl = getSelectedZone().Image;
        if(imgUrl == null || imgUrl.equalsIgnoreCase("")){
            imgUrl = getSelectedPlatform().Image;
        }
        try {
            URL url =  new URL(imgUrl);
            URI uri = new URI(url.getProtocol(),url.getUserInfo(),url.getHost(),url.getPort(),url.getPath(), url.getQuery(),url.getRef());
            url  = uri.toURL();
            // Like the age-group logo, only the quoted path of the image URL is kept and appended
            // to Constants.SITE_URL.
            productImg.setImageUrl(Constants.SITE_URL + url.getPath(), VolleyQueue.getInstance(getActivity()).getImageLoader());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by Id; returns null when no platform carries SelectedPlatformId.
     */
    public PlatfromG getSelectedPlatform(){
        for(PlatfromG platform : gameDetails.Platforms){
              if(platform.Id == gameDetails.SelectedPlatformId){
                  return platform;
              }
        }
        return null;
    }

    /**
     * Searches only the zones of the currently selected platform, so SelectedPlatformId has to be
     * set first; returns null when nothing matches.
     */
    public Zone getSelectedZone(){
        for(Zone zone : getSelectedPlatform().Zones){
            if(zone.Id == gameDetails.SelectedZoneId){
                return zone;
            }
        }
        return null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The id of the spinner that changed picks which selection is updated.
        int parentId = parent.getId();
        switch (parentId){
            case R.id.quantitySpinner: {
                // The total is cleared first, so it stays blank when the price has no '.' or is
                // not a number.
                selected_quantity = position;
                totalPrice.setText("");
                String unitPrice = getSelectedZone().Price;
                // The dot is escaped because split takes a regex; "12.50" splits into two parts
                // and gets a total, while "12" gives one part and leaves the total blank.
                String[] priceSeparated = unitPrice.split("\\.");
                if(priceSeparated.length > 1) {
                    try {
                        // The unit price times the quantity, with the price's decimals, e.g.
                        // "12.50" at position 2 gives "37.50".
                        String finalValue = new BigDecimal(unitPrice).multiply(new BigDecimal(selected_quantity + 1)).toPlainString();
                        totalPrice.setText(finalValue);
                    }
                    catch (NumberFormatException ex){

                    }
                }

                break;
            }
            case R.id.versionSpinner: {
                selected_platform = position;
                // A new platform resets the zone to that platform's first zone and swaps the zone
                // spinner's list, so the spinner position and SelectedZoneId stay on the same
                // zone.
                PlatfromG selected_platform_obj = gameDetails.Platforms.get(position);
                gameDetails.SelectedPlatformId = selected_platform_obj.Id;
                Zone selected_zone_obj = selected_platform_obj.Zones.get(0);
                gameDetails.SelectedZoneId = selected_zone_obj.Id;
                zonesSpinnerAdapter.setZones(selected_platform_obj.Zones);
                zonesSpinnerAdapter.notifyDataSetChanged();
                selected_zone = 0;
                zonesSpinner.setSelection(selected_zone);
                updateGameImageView();
                updateViews(selected_platform_obj, selected_zone_obj);
                break;
            }
            case R.id.versionTypesSpinner:
            {
                // This position indexes the selected platform's Zones, the same list the zone
                // adapter was given, so position and zone match.
                selected_zone = position;
                Zone selected_zone_obj =
                getSelectedPlatform().Zones.get(selected_zone);
                gameDetails.SelectedZoneId = selected_zone_obj.Id;
                updateGameImageView();
                updateViews(getSelectedPlatform(), selected_zone_obj);
                break;
            }

        }
    }

    /**
     * Refreshes release date, status, price, zone list and total after the platform or zone
     * changes; the total uses the current quantity.
     */
    public void updateViews(PlatfromG selected_platform_obj , Zone selected_zone_obj){
        releaseDate.setText(selected_platform_obj.ReleaseDate);
        gameStatus.setText(selected_zone_obj.Status);
        price.setText(selected_zone_obj.Price);
        int i = 0;
        String appendedText2 = "";
        for(Zone zone : selected_platform_obj.Zones){
            if(i == 0){
                appendedText2 = zone.Title;
            }
            else{
                appendedText2 = appendedText2 + " , " + zone.Title;
            }
            i++;
        }
        // Lists every zone title of the platform, joined with " , ", not just the selected zone.
        zones.setText(appendedText2);
        totalPrice.setText("");
        String unitPrice = selected_zone_obj.Price;
        // Same rule as the quantity spinner: with "12.50" and selected_quantity 2 the total reads
        // "37.50".
        String[] priceSeparated = unitPrice.split("\\.");
        if(priceSeparated.length > 1) {
            try {
                String finalValue = new BigDecimal(unitPrice).multiply(new BigDecimal(selected_quantity + 1)).toPlainString();
                totalPrice.setText(finalValue);
            }
            catch (NumberFormatException ex){

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void navigateToFullScreen(){
        // Opens the platform image, even when the product image above shows the zone's own image.
        Intent intent = new Intent(getActivity(),FullScreenActivity.class);
        intent.putExtra("url",getSelectedPlatform().Image);
        startActivity(intent);
    }

    private void shareTextUrl(String text_url) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // The chooser's activity is removed from this task when the task is reset.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
        share.putExtra(Intent.EXTRA_TEXT, text_url);

        // Wraps the send intent in a system chooser so the user picks the app that receives the
        // link.
        startActivity(Intent.createChooser(share, "Share link!"));
    }

}
