/*
 * Shows the shopping cart as a RecyclerView list of cart rows followed by one summary footer, and
 * sends quantity changes, item removals, cart clearing and order placement to the server through
 * Api. Each row binds one CartObject, and the footer binds the shared CartInfo totals. Updates and
 * removals chain Api calls in a fixed order (change, reload list, reload totals, reload badge
 * count) and refresh the whole adapter only at the end. The Activity passed in is cast to
 * MenuActivity to read and set its shoppingCartLbl badge and to swap fragments, so it must be a
 * MenuActivity.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.fragments.RegisterFragment;
import com.cylevik.ninostore.objects.CartInfo;
import com.cylevik.ninostore.objects.CartObject;
import com.cylevik.ninostore.objects.LookupObject;
import com.cylevik.ninostore.objects.ProfileObject;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Also acts as the click listener for each row's delete button and the footer's clear button,
 * dispatched in onClick by view id.
 */
public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.ViewHolder>implements View.OnClickListener {
    /**
     * Rows shown above the footer; replaced wholesale by the server's list after an update or
     * removal, and by an empty list after clearing.
     */
    private ArrayList<CartObject> cartObjects;
    /**
     * Totals shown in the footer; replaced after an update or removal, and zeroed field by field
     * on clear.
     */
    private CartInfo cartInfo;
    /**
     * Spinner choices 1 to 99, so spinner index i always holds quantity i+1, which the bind and
     * selection code rely on.
     */
    private ArrayList<Integer> quantityArr;
    /**
     * Used for inflating spinner adapters, creating progress HUDs, reaching Volley, and as the
     * MenuActivity cast target.
     */
    private Activity parent;

    public ShoppingCartAdapter(Activity act, CartInfo cartInfo, ArrayList<CartObject> data) {
        this.parent = act;
        this.cartInfo = cartInfo;
        this.cartObjects=data;
        // The loop runs i = 1..99, giving 99 entries.
        quantityArr=new ArrayList<>();
        for (int i=1;i<100;i++)
        {
            quantityArr.add(i);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // viewType 0 comes from getItemViewType for cart rows; any other value gets the footer
        // layout.
        if(viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_shopping_cart_item, parent, false);
        }else{
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_shopping_cart_footer, parent, false);
        }
        return new ViewHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Uses the holder's current adapter position rather than the position argument; the same
        // value becomes the delete button's tag.
        final int adapterIndex=holder.getAdapterPosition();
        // The index equal to the list size is the extra footer slot from getItemCount; with 3
        // items, positions 0 to 2 are rows and 3 is the footer.
        if (adapterIndex==cartObjects.size())
        {
            holder.totalItems.setText(""+cartInfo.TotalItems);
            // With OfferCount 2 and OfferValue "5.00" this reads "2 of value (5.00 USD)".
            String secondLine = cartInfo.OfferCount + " of value" +" ("+cartInfo.OfferValue+" USD"+")";
            holder.numberOfOffers.setText(secondLine);
            holder.total.setText(cartInfo.TotalValue+" USD");
            holder.clearCartBtn.setOnClickListener(this);
        }
        else{
            final CartObject currentItem=cartObjects.get(adapterIndex);
            holder.title.setText(currentItem.Title);
            holder.productPlatform.setText(currentItem.PlatformTitle);
            holder.productZone.setText(currentItem.ZoneTitle);
            holder.productUnitPrice.setText(currentItem.UnitPrice+" USD");
            holder.productTotalPrice.setText(currentItem.TotalPrice+" USD");
            holder.productOfferValue.setText(currentItem.OfferValue+" USD");
            holder.productNetPrice.setText(currentItem.NetPrice+" USD");
            holder.deleteItemBtn.setOnClickListener(this);
            // onClick reads this tag back as an Integer to find the CartObject; it is reset on
            // every bind so a recycled holder carries the current row's index.
            holder.deleteItemBtn.setTag(adapterIndex);

            // A new ArrayAdapter is built on each bind over the shared quantity list.
            holder.productQuantity.setAdapter(new ArrayAdapter(parent,R.layout.spinner_item_black, quantityArr));
            // Quantity 3 selects index 2, which shows "3".
            holder.productQuantity.setSelection(currentItem.Quantity - 1);
            holder.productQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                    // The listener can fire for the selection just set from the bound item;
                    // comparing position+1 with the item's quantity skips that case, so
                    // updateShoppingCart runs only when the chosen quantity differs.
                    if(currentItem.Quantity!=position+1)
                    updateShoppingCart(currentItem,position+1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Only the path of the stored URL is kept and appended to Constants.SITE_URL; its
            // scheme, host, query and fragment are dropped, so ".../img/a b.png" loads SITE_URL +
            // "/img/a%20b.png".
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

    /**
     * Positions before the end of the list are rows (type 0); the single trailing position is the
     * footer (type 1).
     */
    @Override
    public int getItemViewType(int position) {
        if(position<cartObjects.size()) {
            return 0;
        }
        return 1;
    }

    /**
     * One more than the row count for the footer, so an empty cart still has one item: the footer.
     */
    @Override
    public int getItemCount() {
        return cartObjects.size() + 1;
    }

    /**
     * Non-static inner class, so the place-order handler can use the adapter's parent Activity;
     * the fields for the layout that was not inflated stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        FontTextView title,productPlatform,productZone,productUnitPrice,productTotalPrice,
                productOfferValue,productNetPrice;
        Spinner productQuantity;
        NetworkImageView productImage;
        Button deleteItemBtn;
        FontTextView totalItems,numberOfOffers,total;
        Button clearCartBtn,placeOrderBtn;

        /**
         * viewType picks which views are looked up; only footer holders register the place-order
         * listener, once when the holder is created.
         */
        public ViewHolder(View v,int viewType) {
            super(v);
            if(viewType == 0) {
                title=v.findViewById(R.id.title);
                productImage=v.findViewById(R.id.productImg);
                productPlatform=v.findViewById(R.id.platformValue);
                productZone=v.findViewById(R.id.zoneValue);
                productUnitPrice=v.findViewById(R.id.unitPriceValue);
                productTotalPrice=v.findViewById(R.id.totalPriceValue);
                productOfferValue=v.findViewById(R.id.offerValueValue);
                productNetPrice=v.findViewById(R.id.netPriceValue);
                productQuantity=v.findViewById(R.id.qunatityValue);
                deleteItemBtn=v.findViewById(R.id.deleteItemBtn);
            }
            else {
                totalItems=v.findViewById(R.id.totalItemsValue);
                numberOfOffers=v.findViewById(R.id.numberOfOffersValue);
                total=v.findViewById(R.id.totalPriceValue);
                clearCartBtn=v.findViewById(R.id.clearCart);
                placeOrderBtn=v.findViewById(R.id.placeOrderBtn);
                placeOrderBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing when the badge text is "0", i.e. when the activity shows a
                        // cart count of zero.
                        if (!((MenuActivity) parent).shoppingCartLbl.getText().toString().equalsIgnoreCase("0")) {
                            final SVProgressHUD progressHUD = new SVProgressHUD(parent);
                            progressHUD.showWithStatus("Please wait");
                            // Countries load first, then the profile; each step starts only after
                            // the previous one succeeds, and the HUD is dismissed only when both
                            // succeed.
                            Api.getInstance().getCountries(new Api.ApiCallbacks() {
                                @Override
                                public void OnResponse(Object response, String error) {
                                    if (error == null) {
                                        // The countries response arrives as an Object, so it is
                                        // serialized back to JSON and parsed into a LookupObject
                                        // list.
                                        final String responseStr = new Gson().toJson(response);
                                        final ArrayList<LookupObject> countriesArrayList = new Gson().fromJson(responseStr, new TypeToken<ArrayList<LookupObject>>() {
                                        }.getType());
                                        Api.getInstance().getProfileData(new Api.ApiCallbacks() {
                                            @Override
                                            public void OnResponse(Object response, String error) {
                                                if (error == null) {
                                                    progressHUD.dismiss();
                                                    // The profile response is cast to String and parsed
                                                    // as JSON.
                                                    ProfileObject profileObject = new Gson().fromJson((String) response, ProfileObject.class);
                                                    RegisterFragment fragment = new RegisterFragment();
                                                    // Opens RegisterFragment in place-order mode,
                                                    // prefilled with the profile and countries list.
                                                    fragment.isPlaceOrder=true;
                                                    fragment.profileObject=profileObject;
                                                    fragment.countriesArray=countriesArrayList;
                                                    FragmentTransaction fragmentTransaction = ((MenuActivity) parent).getSupportFragmentManager().beginTransaction();
                                                    fragmentTransaction.replace(R.id.container_body, fragment);
                                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                    // Adding to the back stack lets Back return to the
                                                    // cart.
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();
                                                } else {
                                                    progressHUD.showErrorWithStatus("Error preparing data");
                                                }
                                            }
                                        }, parent);

                                    } else {
                                        progressHUD.showErrorWithStatus("Error preparing data");
                                    }
                                }
                            }, parent);
                        }
                    }
                });

            }
        }
    }

    /**
     * Any view id other than the two handled here is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The tag is the row index stored in onBindViewHolder.
            case R.id.deleteItemBtn:removeFromShoppingCart(cartObjects.get((Integer) v.getTag()));break;
            case R.id.clearCart:clearCart();break;
        }
    }

    /**
     * quantity is the new 1-based quantity, not the spinner index. The steps run in order:
     * update, reload the list, reload the totals, reload the badge count. Each request starts only
     * after the previous one succeeds, and the first failure shows its error and ends the chain.
     */
    public void updateShoppingCart(final CartObject cartObject, final int quantity){
        final SVProgressHUD progressHUD = new SVProgressHUD(parent);
        progressHUD.showWithStatus("Updating Cart..");
        // Product, platform and zone ids and the new quantity are sent as strings.
        Api.getInstance().updateCart(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if (error==null) {
                    Api.getInstance().getCartList(new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object response, String error) {
                            if (error==null) {
                                cartObjects = new ArrayList<>();
                                // The field is replaced by the server's list; the adapter is not
                                // notified until the whole chain succeeds.
                                cartObjects = new Gson().fromJson((String)response, new TypeToken<ArrayList<CartObject>>(){}.getType());
                                Api.getInstance().getCartInfo(new Api.ApiCallbacks() {
                                    @Override
                                    public void OnResponse(Object response, String error) {
                                        if (error==null) {
                                            cartInfo=new Gson()
                                                    .fromJson((String)response, CartInfo.class);
                                            Api.getInstance().getCartCount(new Api.ApiCallbacks() {
                                                @Override
                                                public void OnResponse(Object response, String error) {
                                                    if (error == null) {
                                                        ((MenuActivity) parent).shoppingCartLbl.setText(response + "");
                                                        // Refreshes every row and the footer at once, after
                                                        // the badge has been set.
                                                        notifyDataSetChanged();
                                                        progressHUD.showSuccessWithStatus("Updated successfully");
                                                    } else {
                                                        progressHUD.showErrorWithStatus(error);
                                                    }
                                                }
                                            }, parent);
                                        } else {
                                            progressHUD.showErrorWithStatus(error);
                                        }
                                    }
                                }, parent);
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
        }, cartObject.ProductId+"", cartObject.PlatformId+"", cartObject.ZoneId+"", quantity+"", parent);
    }

    /**
     * Same chain as updateShoppingCart, keyed on product, platform and zone ids: remove on the
     * server, reload list, totals and badge count, then refresh; the first failure shows its error
     * and ends the chain.
     */
    public void removeFromShoppingCart(final CartObject cartObject){
        final SVProgressHUD progressHUD = new SVProgressHUD(parent);
        progressHUD.showWithStatus("Removing Item..");
        Api.getInstance().removeFromCart(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if (error==null) {
                    Api.getInstance().getCartList(new Api.ApiCallbacks() {
                        @Override
                        public void OnResponse(Object response, String error) {
                            if (error==null) {
                                cartObjects = new ArrayList<>();
                                cartObjects = new Gson().fromJson((String)response, new TypeToken<ArrayList<CartObject>>(){}.getType());
                                Api.getInstance().getCartInfo(new Api.ApiCallbacks() {
                                    @Override
                                    public void OnResponse(Object response, String error) {
                                        if (error==null) {
                                            cartInfo=new Gson()
                                                    .fromJson((String)response, CartInfo.class);
                                            Api.getInstance().getCartCount(new Api.ApiCallbacks() {
                                                @Override
                                                public void OnResponse(Object response, String error) {
                                                    if (error == null) {
                                                        ((MenuActivity) parent).shoppingCartLbl.setText(response + "");
                                                        notifyDataSetChanged();
                                                        progressHUD.showSuccessWithStatus("Removed successfully");
                                                    } else {
                                                        progressHUD.showErrorWithStatus(error);
                                                    }
                                                }
                                            }, parent);
                                        } else {
                                            progressHUD.showErrorWithStatus(error);
                                        }
                                    }
                                }, parent);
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
        }, cartObject.ProductId+"", cartObject.PlatformId+"", cartObject.ZoneId+"", parent);
    }

    /**
     * Clears on the server with one call, then resets local state directly instead of reloading
     * it.
     */
    public void clearCart(){
        final SVProgressHUD progressHUD = new SVProgressHUD(parent);
        progressHUD.showWithStatus("Clearing Cart..");
        Api.getInstance().clearCart(new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object response, String error) {
                if (error==null) {
                    ((MenuActivity) parent).shoppingCartLbl.setText("0");
                    cartObjects = new ArrayList<>();
                    // The totals object is changed in place, so any other holder of the same
                    // CartInfo reference sees the zeros too.
                    cartInfo.OfferValue="0.00";
                    cartInfo.OfferCount=0;
                    cartInfo.TotalItems=0;
                    cartInfo.TotalValue=0;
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
