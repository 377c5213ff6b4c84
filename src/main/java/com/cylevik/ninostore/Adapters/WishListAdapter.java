/*
 * Shows the wish list as RecyclerView rows followed by a footer holding only a clear button, and
 * sends removals, clearing and move-to-cart requests through Api. Rows bind WishListObject
 * entries, and the one position past the list maps to the footer. Moving an item adds it to the
 * cart with quantity 1, updates the MenuActivity cart badge, then removes it from the wish list,
 * which reloads the list from the server and refreshes the adapter.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.objects.WishListObject;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Also acts as the click listener for each row's delete button and the footer's clear button.
 */
public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.ViewHolder> implements View.OnClickListener{
    /**
     * Replaced by the server's list after a removal and by an empty list after clearing.
     */
    private ArrayList<WishListObject> wishListObjects;
    private Activity parent;

    public WishListAdapter(Activity act, ArrayList<WishListObject> data) {
        this.parent = act;
        this.wishListObjects = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v;
        if(viewType == 0) {
            // viewType 0 means a wish-list row; any other value gets the footer layout.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_wishlist_item, parent, false);
        }else{
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_wishlist_footer, parent, false);
        }
        return new ViewHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int adapterIndex=holder.getAdapterPosition();
        // The index equal to the list size is the footer slot added by getItemCount; with 2 items,
        // position 2 is the footer.
        if (adapterIndex==wishListObjects.size())
        {
            // Routed through onClick to clearCart, which clears the wish list.
            holder.clearCartBtn.setOnClickListener(this);
        }
        else{
            final WishListObject currentItem=wishListObjects.get(adapterIndex);
            holder.title.setText(currentItem.Title);
            holder.productPlatform.setText(currentItem.PlatformTitle);
            holder.productZone.setText(currentItem.ZoneTitle);
            holder.productUnitPrice.setText(currentItem.Price+" USD");
            holder.productOfferValue.setText(currentItem.OfferValue+" USD");
            holder.productNetPrice.setText(currentItem.NetPrice+" USD");
            holder.deleteItemBtn.setOnClickListener(this);
            // onClick reads this index back to pick the item to remove; it is reset on every bind
            // for recycled holders.
            holder.deleteItemBtn.setTag(adapterIndex);

            holder.addToShoppingCartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button does nothing unless the item's StatusId is 3 or 4.
                    if(currentItem.StatusId==3 || currentItem.StatusId==4)
                        addToShoppingCart(currentItem);
                }
            });
            // As in the cart, only the URL's path is appended to Constants.SITE_URL, and an
            // unparsable URL gives the view null.
            String imageURL = currentItem.Image;
            try {
                URL imgURL = new URL(imageURL);
                // Rebuild through URI so that unsafe characters in the path get encoded
                URI uri2 = new URI(imgURL.getProtocol(), imgURL.getUserInfo(), imgURL.getHost(), imgURL.getPort(), imgURL.getPath(), imgURL.getQuery(), imgURL.getRef());
                imgURL = uri2.toURL();
                holder.productImage.setImageUrl(Constants.SITE_URL+imgURL.getPath(), VolleyQueue.getInstance(parent).getImageLoader());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                holder.productImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
            } catch (URISyntaxException e) {
                e.printStackTrace();
                holder.productImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Rows are type 0; the single trailing position is the footer, type 1.
        if(position < wishListObjects.size()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty wish list still shows the clear button.
        return wishListObjects.size() + 1;
    }

    /**
     * Only the views for the inflated layout are looked up; the others stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        FontTextView title,productPlatform,productZone,productUnitPrice,
                productOfferValue,productNetPrice;
        NetworkImageView productImage;
        Button deleteItemBtn,addToShoppingCartBtn,clearCartBtn;

        public ViewHolder(View v,int viewType) {
            super(v);
            if(viewType == 0) {
                title=v.findViewById(R.id.title);
                productImage=v.findViewById(R.id.productImg);
                productPlatform=v.findViewById(R.id.platformValue);
                productZone=v.findViewById(R.id.zoneValue);
                productUnitPrice=v.findViewById(R.id.unitPriceValue);
                productOfferValue=v.findViewById(R.id.offerValueValue);
                productNetPrice=v.findViewById(R.id.netPriceValue);
                deleteItemBtn=v.findViewById(R.id.deleteItemBtn);
                addToShoppingCartBtn=v.findViewById(R.id.addToshoppingCart);
            }
            else {
                clearCartBtn=v.findViewById(R.id.clearCart);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The tag is the row index stored in onBindViewHolder.
            case R.id.deleteItemBtn:removeFromWishList(wishListObjects.get((Integer) v.getTag()));break;
            case R.id.clearCart:clearCart();break;
        }
    }

    /**
     * Two steps: remove on the server, then reload the list, replace the field and refresh; a
     * failure at either step shows its error and stops.
     */
    public void removeFromWishList(final WishListObject wishListObject){
        final SVProgressHUD progressHUD = new SVProgressHUD(parent);
        progressHUD.showWithStatus("Removing Item..");
        Api.getInstance().removeFromWishList(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if (error==null) {
                    Api.getInstance().getWishList(new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object response, String error) {
                            if (error==null) {
                                wishListObjects = new ArrayList<>();
                                wishListObjects = new Gson().fromJson((String)response, new TypeToken<ArrayList<WishListObject>>(){}.getType());
                                notifyDataSetChanged();
                                progressHUD.showSuccessWithStatus("WishList updated");
                                            } else {
                                progressHUD.showErrorWithStatus(error);
                            }

                        }
                    }, parent);
                }
                else{
                    progressHUD.showErrorWithStatus(error);
                }
            }
        }, wishListObject.ProductId+"", wishListObject.PlatformId+"", wishListObject.ZoneId+"", parent);
    }


    /**
     * Adds with a fixed quantity of "1"; the cart count is reloaded only after the add succeeds.
     */
    public void addToShoppingCart(final WishListObject wishListObject){
        final SVProgressHUD progressHUD = new SVProgressHUD(parent);
        progressHUD.showWithStatus("Adding to cart...");
        Api.getInstance().addToCart(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if (error==null) {
                    Api.getInstance().getCartCount(new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object response, String error) {
                            if (error==null) {
                                ((MenuActivity) parent).shoppingCartLbl.setText(response + "");
                                progressHUD.showSuccessWithStatus("Added Successfully.");
                                // Starts its own removal chain with a new HUD, so the item leaves
                                // the wish list only after both the add and the count succeed.
                                removeFromWishList(wishListObject);
                            } else {
                                progressHUD.showErrorWithStatus(error);
                            }

                        }
                    }, parent);
                }
                else{
                    progressHUD.showErrorWithStatus(error);
                }
            }
        }, wishListObject.ProductId+"", wishListObject.PlatformId+"", wishListObject.ZoneId+"", "1", parent);
    }

    /**
     * One server call; on success the local list is emptied without a reload, and the cart badge
     * is left alone.
     */
    public void clearCart(){
        final SVProgressHUD progressHUD = new SVProgressHUD(parent);
        progressHUD.showWithStatus("Clearing WishList..");
        Api.getInstance().clearWishList(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if (error==null) {
                    wishListObjects = new ArrayList<>();
                    notifyDataSetChanged();
                    progressHUD.showSuccessWithStatus("Cleared Successfully");
                }
                else{
                    progressHUD.showErrorWithStatus(error);
                }
            }
        }, parent);
    }
}
