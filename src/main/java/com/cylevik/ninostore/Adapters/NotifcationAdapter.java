/*
 * Lists saved notifications and lets each one open the product it refers to. The list is loaded
 * once, when the adapter is constructed, from NotificationObject.notificationsList. Tapping a
 * row's button calls loadDetailsPage, which fetches the item through Api, parses it with Gson and
 * passes it to openProductDetails. openProductDetails opens the plain product page or the game
 * page depending on the notification's isGame value.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.fragments.GameProductDetailsFragment;
import com.cylevik.ninostore.fragments.ProductDetailsFragment;
import com.cylevik.ninostore.objects.GameDetails;
import com.cylevik.ninostore.objects.NotificationObject;
import com.cylevik.ninostore.utilities.Api;

import java.util.ArrayList;

public class NotifcationAdapter extends RecyclerView.Adapter<NotifcationAdapter.ViewHolder> {

    private Activity parent;

    public ArrayList<NotificationObject> notificationObjects;

    public NotifcationAdapter(Activity activity) {

        parent = activity;

        // Loaded only once, so notifications saved later appear only in a newly created adapter; a
        // null result becomes an empty list so getItemCount returns 0.
        notificationObjects = NotificationObject.notificationsList(activity);

        if(notificationObjects == null) {
            notificationObjects = new ArrayList<>();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_notification_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        position = holder.getAdapterPosition();

        final NotificationObject object = notificationObjects.get(position);

        holder.title.setText(notificationObjects.get(position).notificationContent);

        holder.productBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A productId of "0" ends the tap without any request.
                if(object.productId.equalsIgnoreCase("0")) {
                    return;
                }

                // A missing isGame is treated as "0", which later selects the plain product page.
                loadDetailsPage(object.productId, object.isGame == null ? "0" : object.isGame);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses the same layout, so one view type is enough.
        return 1;
    }

    @Override
    public int getItemCount() {
        return notificationObjects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        FontTextView title;
        Button productBtn;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            productBtn = itemView.findViewById(R.id.orderDetailsBtn);

        }
    }

    /**
     * The HUD stays up during the request; it is dismissed on success and switched to the error
     * text on failure.
     */
    public void loadDetailsPage(String productId, final String isGame) {
        final SVProgressHUD currentHud = new SVProgressHUD(parent);
        currentHud.showWithStatus("Loading data...");

        Api.getInstance().getItemDetails(productId, new Api.ApiCallbacks() {
            @Override
            public void OnResponse(Object result, String error) {

                // Only a null error counts as success; the result is then parsed as a GameDetails
                // JSON string.
                if (error == null) {

                    currentHud.dismiss();

                    GameDetails gameDetailsObject = new Gson().fromJson((String) result, GameDetails.class);

                    openProductDetails(gameDetailsObject, isGame);
                } else {
                    currentHud.showErrorWithStatus(error);
                }
            }
        }, parent);
    }

    /**
     * An isGame of "0" (ignoring case) opens ProductDetailsFragment, and any other value opens
     * GameProductDetailsFragment. Both branches use the tag "Games" and add the fragment's class
     * name to the back stack.
     */
    public void openProductDetails(GameDetails gameDetailsObject, String isGame) {

        if(isGame.equalsIgnoreCase("0")) {
            final ProductDetailsFragment detailsFragment = new ProductDetailsFragment();
            detailsFragment.gameDetails = gameDetailsObject;

            // Requires the hosting Activity to be a MenuActivity, as in the game branch below.
            FragmentTransaction transaction = ((MenuActivity)parent).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container_body, detailsFragment, "Games");
            transaction.addToBackStack(detailsFragment.getClass().getName());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        } else {

            final GameProductDetailsFragment detailsFragment = new GameProductDetailsFragment();
            detailsFragment.gameDetails = gameDetailsObject;

            FragmentTransaction transaction = ((MenuActivity)parent).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container_body, detailsFragment, "Games");
            transaction.addToBackStack(detailsFragment.getClass().getName());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }
}
