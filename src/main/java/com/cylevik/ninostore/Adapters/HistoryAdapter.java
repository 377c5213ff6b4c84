/*
 * Shows order history as one flat list, with each order's header row followed by a row for each of
 * its items. setHistoryObjects builds that mixed list, and getItemViewType, onCreateViewHolder and
 * onBindViewHolder pick header or item handling with an instanceof check on each element. A
 * header's button fetches that order's details through Api, parses the JSON with Gson and opens a
 * RegisterFragment set up for order history. Item rows load their image through the Volley image
 * loader. historyArray stays null until setHistoryObjects runs, so it must be called before the
 * list is shown.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.fragments.RegisterFragment;
import com.cylevik.ninostore.objects.HistoryObject;
import com.cylevik.ninostore.objects.LookupObject;
import com.cylevik.ninostore.objects.OrderDetails;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private Activity parent;

    /**
     * Holds HistoryObject headers mixed with HistoryObject.HistoryItems rows; it is null until
     * setHistoryObjects runs.
     */
    public ArrayList<Object> historyArray;

    /**
     * Keeps each order next to its items; for example, orders with 2 and 1 items give [order1,
     * item, item, order2, item]. It replaces the list and does not notify the RecyclerView itself.
     */
    public void setHistoryObjects(ArrayList<HistoryObject> historyObjects) {
        historyArray = new ArrayList<>();

        for(HistoryObject object : historyObjects) {
            historyArray.add(object);

            for(HistoryObject.HistoryItems items : object.Items) {
                historyArray.add(items);
            }
        }
    }

    public HistoryAdapter(Activity activity) {
        parent = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Header rows (type 0) get the header layout; every other type gets the item layout.
        if(viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_list_item, parent, false);
        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        position = holder.getAdapterPosition();

        // Header rows put order fields into the same four value views that item rows use for item
        // fields.
        if(historyArray.get(position) instanceof HistoryObject) {
            final HistoryObject historyObject = (HistoryObject) historyArray.get(position);

            holder.productReleaseDate.setText(historyObject.OrderNumber);
            holder.productFeature.setText(historyObject.OrderStatus);
            holder.productPublisher.setText(historyObject.OrderDate);
            holder.productPrice.setText(historyObject.TotalAmount);

            // The listener captures this row's historyObject, and each rebind replaces it with one
            // for the new order.
            holder.productBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final SVProgressHUD hud = new SVProgressHUD(parent);
                    hud.showWithStatus("Please wait");

                    Api.getInstance().getOrderDetails(historyObject.OrderNumber, new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object result, String error) {
                            // The progress HUD is dismissed on every response; on error nothing
                            // else happens.
                            hud.dismiss();

                            if(error == null) {
                                // A successful result is treated as a JSON string for
                                // OrderDetails.
                                OrderDetails orderDetails = new Gson().fromJson((String) result, OrderDetails.class);

                                final RegisterFragment myProfileFragment = new RegisterFragment();
                                // These fields are set before the fragment is committed, so they
                                // are in place when it creates its views.
                                myProfileFragment.isPlaceOrder = true;
                                myProfileFragment.isOrderHistory = true;
                                myProfileFragment.orderStatus = orderDetails.OrderStatus;
                                myProfileFragment.orderId = orderDetails.OrderNumber;
                                myProfileFragment.profileObject = orderDetails.Address;

                                // The country list holds only the order's own country, built from
                                // the address's name and id.
                                LookupObject lookupObject = new LookupObject();
                                lookupObject.Title = orderDetails.Address.Country;
                                lookupObject.Id = orderDetails.Address.CountryId;

                                myProfileFragment.countriesArray = new ArrayList<>();
                                myProfileFragment.countriesArray.add(lookupObject);

                                // Requires the hosting Activity to be a MenuActivity; any other
                                // Activity throws ClassCastException.
                                FragmentTransaction transaction = ((MenuActivity)parent).getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.container_body, myProfileFragment);
                                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                // Added to the back stack so that Back returns to the history
                                // list.
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        }
                    }, parent);
                }
            });
        } else {
            // Any element that is not a HistoryObject is treated as a line item.
            HistoryObject.HistoryItems historyItems = (HistoryObject.HistoryItems) historyArray.get(position);

            holder.productReleaseDate.setText(historyItems.TotalAmount);
            // Quantity is turned into a String first; a bare int passed to setText would be read
            // as a string resource id.
            holder.productFeature.setText(historyItems.Quantity+"");
            holder.productPublisher.setText(historyItems.Platform);
            holder.productPrice.setText(historyItems.Zone);
            holder.title.setText(historyItems.Title);

            String imageUrl = historyItems.Image;

            try {
                URL url = new URL(imageUrl);

                // The multi-argument URI constructor percent-encodes characters that are not
                // allowed, such as spaces; for example, the path "/img/my game.jpg" becomes
                // "/img/my%20game.jpg".
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());

                url = uri.toURL();

                // Only the encoded path is kept. The image always loads from the shop site host,
                // Constants.SITE_URL, and the source's host, port and query are dropped.
                holder.productImage.setImageUrl(Constants.SITE_URL + url.getPath(), VolleyQueue.getInstance(parent).getImageLoader());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A null URL leaves the image view without an image when the source URL cannot be
                // parsed.
                holder.productImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
            } catch (URISyntaxException e) {
                e.printStackTrace();
                holder.productImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Same instanceof split as onBindViewHolder, so the view type always matches the element
        // at that position.
        if(historyArray.get(position) instanceof HistoryObject) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return historyArray.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        FontTextView title, productReleaseDate, productFeature, productPublisher, productPrice;
        NetworkImageView productImage;
        Button productBtn;

        /**
         * Only item rows (view type 1) get a title and image; header rows leave them null.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            if(viewType == 1) {
                title = itemView.findViewById(R.id.title);
                productImage = itemView.findViewById(R.id.productImg);
            }

            // Looked up for both view types: header binding uses all five of these views, and item
            // binding uses the four value views.
            productReleaseDate = itemView.findViewById(R.id.releaseDateValue);
            productPublisher = itemView.findViewById(R.id.publisherValue);
            productFeature = itemView.findViewById(R.id.featureValue);
            productPrice = itemView.findViewById(R.id.priceValue);
            productBtn = itemView.findViewById(R.id.orderDetailsBtn);
        }
    }
}
