/*
 * Shows one game product from the GameDetails in the public field gameDetails, which must be set
 * before the view is built and is carried across recreation in the saved state. The current
 * platform and zone live as ids on gameDetails (SelectedPlatformId, SelectedZoneId), and
 * getSelectedPlatform and getSelectedZone look them up by id, while the spinner positions are kept
 * in separate fields. onViewCreated fills every view, then wires three spinners and the buttons;
 * after setup, onItemSelected rewrites the ids and refreshes the price, status and zone text
 * through updateViews. The cart, wishlist, preorder and share actions send the current platform,
 * zone and quantity to Api and report progress in an SVProgressHUD.
 */
package com.cylevik.ninostore.fragments;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.ImageView;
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
import com.cylevik.ninostore.objects.Features;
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

/**
 * The fragment is its own selection listener for the quantity, platform and zone spinners;
 * onItemSelected tells them apart by the spinner's view id.
 */
public class GameProductDetailsFragment extends Fragment implements AdapterView.OnItemSelectedListener{
    private NetworkImageView   productImg;
    private FontTextView gameTitle;
    private FontTextView gameStatus;
    private FontTextView releaseDate;
    private FontTextView price;

    private FontTextView genre;
    private FontTextView publisher;
    private FontTextView zones;
    private FontTextView totalPrice;
    private FontTextView ratingTxtView;

    private WebView summaryTxtView;
    private RelativeLayout summaryLayout;

    private ImageView ps3ImgView;
    private ImageView ps4ImgView;
    private ImageView xboxOneImgView;
    private ImageView nintendoWiiUImageView;
    private ImageView nintendo3dsImageView;

    private Spinner quantitySpinner;
    private Spinner platformSpinner;
    private Spinner zonesSpinner;

    
    private PlatformsSpinnerAdapter platformsSpinnerAdapter;
    private ZonesSpinnerAdapter zonesSpinnerAdapter;

    /**
     * Spinner position, not the quantity itself: position 0 means quantity 1, so every request and
     * total uses selected_quantity + 1.
     */
    private int selected_quantity = 0;
    private int selected_platform = 0;
    private int selected_zone = 0;
    /**
     * While true, onItemSelected returns at once; onViewCreated sets it to false only after all
     * three spinners have their adapters, selections and listeners.
     */
    private Boolean fromOnCreate = true;
    /**
     * Must be non-null before onViewCreated runs, and its SelectedPlatformId must match one entry
     * of Platforms, since the setup code reads fields of the matched platform directly.
     */
    public  GameDetails gameDetails;

    /**
     * gameDetails is kept in the saved state, since a fragment the framework recreates comes back
     * through the empty constructor.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment finds gameDetails here; on first creation the field must
        // already have been assigned by whoever built the fragment.
        if (savedInstanceState != null) {
            gameDetails = (GameDetails) savedInstanceState.getSerializable("gameDetails");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable requires GameDetails to be Serializable; the selected platform id
        // travels with it, so a recreated screen reopens on the same platform.
        outState.putSerializable("gameDetails", gameDetails);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_game_product_details_games,container ,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final PlatfromG pla = getSelectedPlatform();
        // The platform's index in Platforms becomes the platform spinner's starting position.
        selected_platform = gameDetails.Platforms.indexOf(pla);


        // The zone always restarts at the selected platform's first zone, overwriting any saved
        // SelectedZoneId, so each platform needs at least one zone.
        selected_zone = 0;
        Zone zone = pla.Zones.get(0);
        gameDetails.SelectedZoneId = zone.Id;


        productImg= view.findViewById(R.id.productImg);
        productImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    navigateToFullScreen();
            }
        });
        // Must run after productImg is assigned, because updateGameImageView writes into that
        // field.
        updateGameImageView();

        gameTitle = view.findViewById(R.id.title);
        gameTitle.setText(gameDetails.Title);
        
        gameStatus = view.findViewById(R.id.statusValue);
        gameStatus.setText(zone.Status);


        releaseDate = view.findViewById(R.id.releaseDateValue);
        releaseDate.setText(pla.ReleaseDate);

        ps3ImgView = view.findViewById(R.id.ps3Image);
        ps4ImgView = view.findViewById(R.id.ps4Image);
        xboxOneImgView = view.findViewById(R.id.xboxImage);
        nintendoWiiUImageView = view.findViewById(R.id.nintendoWiiImage);
        nintendo3dsImageView = view.findViewById(R.id.nintando3dsImage);


        price= view.findViewById(R.id.priceValue);
        price.setText(zone.Price);

        NetworkImageView ageGroupImg= view.findViewById(R.id.agegroupImg);
        String imageUrl =gameDetails.AgeGroup.Logo;
        try {
            URL url = new URL(imageUrl);
            // The multi-argument URI constructor quotes characters that are illegal in a URI, such
            // as spaces in the path; only the encoded path is kept and joined to
            // Constants.SITE_URL, so the logo URL's own host and query are dropped. On a malformed
            // URL the image is left unset and only a stack trace is printed.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            String correctEncodedURL=uri.toURL().getPath();
            correctEncodedURL=Constants.SITE_URL+correctEncodedURL;
            ageGroupImg.setImageUrl(correctEncodedURL, VolleyQueue.getInstance(getActivity()).getImageLoader());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }

        genre= view.findViewById(R.id.genreValue);
        // Titles are joined with " , ": genres Action and RPG give "Action , RPG"; an empty list
        // leaves the text empty.
        String genres="";
        int i=0;
        for (LookupObject obj:gameDetails.Genres){
            if (i==0){
                genres=obj.Title;
            }else{
                genres+=" , "+obj.Title;
            }
            i++;
        }
        genre.setText(genres);

        publisher = view.findViewById(R.id.publisherValue);
        publisher.setText(gameDetails.Publisher.Title);

        RelativeLayout numberOfPlayersLayout=view.findViewById(R.id.numberOfPlayersLayout);
        // Only the first feature's Value is shown, as the number of players; a null or empty list
        // hides that whole row.
        if (gameDetails.Features!=null && gameDetails.Features.size()>0) {
            Features f = gameDetails.Features.get(0);
            FontTextView numberOfPlayers = view.findViewById(R.id.numberofplayersValue);
            numberOfPlayers.setText(f.Value);
        }else{
            numberOfPlayersLayout.setVisibility(View.GONE);
        }

        zones = view.findViewById(R.id.zoneValue);
        // The zone titles are joined the same way as the genres.
        String zon="";
         i=0;
        for (Zone obj:pla.Zones){
            if (i==0){
                zon=obj.Title;
            }else{
                zon+=" , "+obj.Title;
            }
            i++;
        }
        zones.setText(zon);


        summaryLayout = view.findViewById(R.id.summaryLayout);
        summaryTxtView = view.findViewById(R.id.summaryValue);
        // A null or empty description hides the whole summary block; otherwise the description is
        // rendered as HTML with JavaScript enabled and an empty base URL.
        if (gameDetails.Description!=null && !gameDetails.Description.equalsIgnoreCase("") ){
            summaryTxtView.getSettings().setJavaScriptEnabled(true);
            summaryTxtView.loadDataWithBaseURL("", gameDetails.Description, "text/html", "UTF-8", "");
        }else{
            summaryLayout.setVisibility(View.GONE);
        }

        // Quantities run from 1 to 50, so spinner position p stands for quantity p + 1.
        ArrayList<Integer> quantityData=new ArrayList<>();
        for (int x=1 ; x<51;x++){
            quantityData.add(x);
        }
        quantitySpinner = view.findViewById(R.id.quantitySpinner);
        ArrayAdapter<Integer> quantitySpinnerAdapter= new ArrayAdapter<Integer>(getActivity(),
                R.layout.spinner_item_black, quantityData);
        quantitySpinner.setAdapter(quantitySpinnerAdapter);
        quantitySpinner.setSelection(selected_quantity);
        quantitySpinner.setOnItemSelectedListener(this);


        platformsSpinnerAdapter = new PlatformsSpinnerAdapter(gameDetails.Platforms, getActivity());
        platformSpinner = view.findViewById(R.id.platformSpinner);
        platformSpinner.setAdapter(platformsSpinnerAdapter);
        platformSpinner.setSelection(selected_platform);
        platformSpinner.setOnItemSelectedListener(this);


        zonesSpinner = view.findViewById(R.id.zoneSpinner);
        zonesSpinnerAdapter= new ZonesSpinnerAdapter(pla.Zones, getActivity());
        zonesSpinner.setAdapter(zonesSpinnerAdapter);
        zonesSpinner.setSelection(selected_zone);
        zonesSpinner.setOnItemSelectedListener(this);
        
        
        totalPrice = view.findViewById(R.id.totalPriceValue);
        totalPrice.setText(zone.Price);// 1 default quantity.

        // Selection events that arrive before this point are ignored by onItemSelected.
        fromOnCreate = false;


        Button trailerBtn= view.findViewById(R.id.trailerBtn);
        // With no trailer URL the button is hidden; showTrailer hands the URL to whatever app
        // handles ACTION_VIEW for it.
        if (gameDetails.TrailerURL==null || gameDetails.TrailerURL.equalsIgnoreCase("")){
            trailerBtn.setVisibility(View.GONE);
        }
        trailerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTrailer();
            }
        });

        Button screenshotsBtn= view.findViewById(R.id.screenshotsBtn);
        // The button is hidden when Screenshots is null or empty.
        if (gameDetails.Screenshots==null ||  gameDetails.Screenshots.size()==0){
            screenshotsBtn.setVisibility(View.GONE);
        }
        screenshotsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreenshots();
            }
        });

        ratingTxtView= view.findViewById(R.id.ratingValue);
        // Concatenating with "" turns the rating into text, so setText receives a CharSequence
        // rather than a number.
        ratingTxtView.setText(""+pla.Rating);

        final   Button addToCartBtn= view.findViewById(R.id.addToCartBtn);
        // A selected zone with StatusId 2 gets the Preorder label and, when clicked, goes through
        // preorder(); any other zone goes through the cart path.
        Zone selectedZone = getSelectedZone();
            if ( selectedZone.StatusId==2){
                 addToCartBtn.setText("Preorder");
            }else{
                addToCartBtn.setText("Add to cart");
            }

        addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zone is checked again at click time because the spinners may have changed it
                // since the label was set, and the label is rewritten to match.
                if (  getSelectedZone().StatusId==2){
                    addToCartBtn.setText("Preorder");
                    // A non-user gets only the bottom sheet and no request is sent; the cast means
                    // the host activity must be a MenuActivity.
                    Boolean userExists = Utilities.getInstance().userExists(getActivity());
                    if (userExists==false) {
                        ((MenuActivity)getActivity()).showBottomSheet("You must be a user " + " to perform this action.");
                    }else{
                        preorder();
                    }
                }else {
                    addToCartBtn.setText("Add to cart");
                    // The answers may come after this screen is left, when getActivity() is null.
                    final MenuActivity activity = (MenuActivity) getActivity();
                    final SVProgressHUD progressHUD = new SVProgressHUD(getActivity());
                    Boolean userExists = Utilities.getInstance().userExists(getActivity());
                    if (userExists==false) {
                        ((MenuActivity) getActivity()).showBottomSheet("You must be a user " + " to perform this action.");
                    } else {
                        progressHUD.showWithStatus("Adding to cart...");
                        // Two requests are chained: the item is added first, then the cart count
                        // is fetched and written to the activity's cart label. Success is shown
                        // only after both answer without error, and either error goes to the HUD.
                        // All ids and the quantity (position + 1) are sent as strings.
                        Api.getInstance().addToCart(new Api.ApiCallbacks() {
                            @Override
                            public void OnResponse(Object result, String error) {
                                if (error == null) {
                                    Api.getInstance().getCartCount(new Api.ApiCallbacks() {
                                        @Override
                                        public void OnResponse(Object result, String error) {
                                            if (error == null) {
                                                activity.shoppingCartLbl.setText("" + result);
                                                progressHUD.showSuccessWithStatus("Added Successfully.");
                                            } else {
                                                progressHUD.showErrorWithStatus(error);
                                            }

                                        }
                                    }, activity);
                                } else {
                                    progressHUD.showErrorWithStatus(error);
                                }

                            }
                        },"" + gameDetails.ProductId, "" + getSelectedPlatform().Id,"" + getSelectedZone().Id,"" + (selected_quantity + 1),getActivity());
                    }
                }

            }
        });

        Button addToWishListBtn= view.findViewById(R.id.addToWishListBtn);
        addToWishListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final  SVProgressHUD progressHUD = new SVProgressHUD(getActivity());
                Boolean userExists = Utilities.getInstance().userExists(getActivity());
                if (userExists==false){
                    // A non-user sees both an error HUD and the bottom sheet.
                    progressHUD.showErrorWithStatus("You must be logged in to add to wishlist.");
                    ((MenuActivity)getActivity()).showBottomSheet("You must be a user " + " to perform this action.");
                }else {
                    progressHUD.showWithStatus("Adding to wishlist...");
                    // Unlike the cart path, no quantity is sent and the cart count is not
                    // refreshed.
                    Api.getInstance().addToWishList(new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object result, String error) {
                            if (error == null) {
                                progressHUD.showSuccessWithStatus("Added Successfully.");
                            } else {
                                progressHUD.showErrorWithStatus(error);
                            }

                        }
                    },"" + gameDetails.ProductId, "" + getSelectedPlatform().Id,"" + getSelectedZone().Id,getActivity());

                }
            }
        });


        Button shareBtn= view.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SVProgressHUD svProgressHUD= new SVProgressHUD(getActivity());
                svProgressHUD.showWithStatus("Please wait...");

                // Uses the platform chosen in the spinner. A failed request shows its error.
                Api.getInstance().getShareLink( "" + getSelectedPlatform().Id,""+gameDetails.ProductId,new Api.ApiCallbacks() {
                    @Override
                    public void OnResponse(Object result, String error) {
                        if (error != null) {
                            svProgressHUD.showErrorWithStatus(error);
                            return;
                        }
                        // The HUD is dismissed before the chooser opens; the result is expected to
                        // be the link as a String.
                        svProgressHUD.dismiss();
                        shareTextUrl((String) result);
                    }
                },getActivity());
            }
        });


    }

    public void showTrailer(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameDetails.TrailerURL));
        startActivity(browserIntent);
    }

    public void showScreenshots(){
        Intent intent= new Intent(getActivity(), ScreenshotsActivity.class);
        // putStringArrayListExtra means Screenshots is passed as an ArrayList of strings under the
        // key "screenshots".
        intent.putStringArrayListExtra("screenshots", gameDetails.Screenshots);
        startActivity(intent);
    }

    public void updateGameImageView(){
        // The image URL is re-encoded the same way as the age group logo and joined to
        // Constants.SITE_URL.
        String imageUrl =getSelectedPlatform().Image;
        try {
            URL url = new URL(imageUrl);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            String correctEncodedURL=uri.toURL().getPath();
            correctEncodedURL=Constants.SITE_URL+correctEncodedURL;
            productImg.setImageUrl(correctEncodedURL, VolleyQueue.getInstance(getActivity()).getImageLoader());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Linear search by id; the first match wins if ids repeat, and null is returned when no
     * platform has SelectedPlatformId.
     */
    public PlatfromG getSelectedPlatform(){
        for (PlatfromG platfromG:gameDetails.Platforms){
            if (platfromG.Id==gameDetails.SelectedPlatformId){
                return  platfromG;
            }
        }
        return null;
    }

    /**
     * Only the selected platform's zones are searched, so whenever the platform changes
     * SelectedZoneId has to be reset to one of the new platform's zones, as onItemSelected does;
     * no match returns null.
     */
    public Zone getSelectedZone(){
        for (Zone zone:getSelectedPlatform().Zones){
            if (zone.Id==gameDetails.SelectedZoneId){
                return  zone;
            }
        }
        return null;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (fromOnCreate){
            return;
        }
        // Each case writes the new choice both to a position field and, for platform and zone, to
        // the matching id on gameDetails, which is what the getters and requests read.
        switch (parent.getId()){
            case R.id.platformSpinner:
                selected_platform = position;
                PlatfromG pla = gameDetails.Platforms.get(position);
                gameDetails.SelectedPlatformId = pla.Id;

                // A new platform resets the zone to its first entry; the zone adapter is given the
                // new list before the zone spinner is moved back to position 0.
                Zone zone = pla.Zones.get(0);
                gameDetails.SelectedZoneId = zone.Id;

                zonesSpinnerAdapter.setZones(pla.Zones);
                zonesSpinnerAdapter.notifyDataSetChanged();
                selected_zone = 0;
                zonesSpinner.setSelection(selected_zone);
                // The product image and all platform- and zone-dependent labels are refreshed for
                // the new choice.
                updateGameImageView();
                updateViews(pla, zone);
                break;

            case R.id.zoneSpinner:
                selected_zone = position;
                // The position indexes the selected platform's zone list, the same list the zones
                // adapter was given.
                Zone zon = getSelectedPlatform().Zones.get(selected_zone);
                gameDetails.SelectedZoneId = zon.Id;
                updateViews(getSelectedPlatform(), zon);
                break;

            case R.id.quantitySpinner:
                selected_quantity = position;
                totalPrice.setText("");
                // The unit price times the quantity, with the price's decimals: "59.99" at
                // position 2 (quantity 3) gives "179.97". A price with no dot, or a non-numeric
                // one, leaves the total empty.
                String splittedPrice[]= getSelectedZone().Price.split("\\.");
                if (splittedPrice.length>1){
                    try {
                        String resultPrice=new BigDecimal(getSelectedZone().Price).multiply(new BigDecimal(selected_quantity+1)).toPlainString();
                        totalPrice.setText(resultPrice);
                    }
                    catch(NumberFormatException nfe)
                    {
                        // Not a number; the total price stays empty.
                    }
                }
                break;

            default:
                break;
        }


        }
    /**
     * Rewrites rating, release date, status, unit price and zone titles, then recomputes the total
     * with the current quantity: price "20.50" at quantity position 1 gives "41.00", because
     * BigDecimal keeps the price's two decimals.
     */
    public void updateViews(PlatfromG pla,Zone zon){
        ratingTxtView.setText(""+pla.Rating);
        releaseDate.setText(pla.ReleaseDate);
        gameStatus.setText(zon.Status);
        price.setText(zon.Price);
        String zones="";
        int i=0;
        for (Zone obj:pla.Zones){
            if (i==0){
                zones=obj.Title;
            }else{
                zones+=" , "+obj.Title;
            }
            i++;
        }
        this.zones.setText(zones);
        totalPrice.setText("");
        // A price needs a dot to get a total: "60" splits into one part, so the total stays empty.
        String splittedPrice[]= zon.Price.split("\\.");
        if (splittedPrice.length>1){
            try {
                String resultPrice=new BigDecimal(zon.Price).multiply(new BigDecimal(selected_quantity+1)).toPlainString();
                totalPrice.setText(resultPrice);
            }
            catch(NumberFormatException nfe)
            {
                // Not a number; the total price stays empty.
            }
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    private void shareTextUrl(String link) {
        // The link is sent as plain text through a chooser, with a fixed subject line.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
        share.putExtra(Intent.EXTRA_TEXT, link);

        startActivity(Intent.createChooser(share, "Share link!"));
    }

    public void preorder(){

        // The quantity sent is position + 1; any failure shows a fixed message instead of the
        // server's error text.
        final SVProgressHUD svProgressHUD= new SVProgressHUD(getActivity());
        svProgressHUD.showWithStatus("Preordering..");
        Api.getInstance().preorder(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object result, String error) {
                if (error == null) {
                    svProgressHUD.showSuccessWithStatus("Preordered successfully");
                }else{
                    svProgressHUD.showErrorWithStatus("Error adding item to cart.");
                }
            }
        },"" + gameDetails.ProductId,  "" + getSelectedPlatform().Id,  "" + getSelectedZone().Id, "" + (selected_quantity+1),getActivity());
}




/**
 * Opens the selected platform's raw Image URL full screen, without the encoding and SITE_URL
 * prefix used for the product image view.
 */
public void navigateToFullScreen(){
    Intent intent= new Intent(getActivity(), FullScreenActivity.class);
    intent.putExtra("url",getSelectedPlatform().Image);
    startActivity(intent);
    }
}
