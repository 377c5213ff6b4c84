/*
 * Shows game covers with titles and turns a tap on a cover into a details request followed by a
 * fragment swap. Binding loads each cover through the shared Volley image loader after normalising
 * its address. The click handler shows a progress HUD and asks Api.getItemDetails for the item
 * keyed by game, platform and zone ids. It parses the JSON reply with Gson into GameDetails and
 * replaces the container_body fragment with a details fragment on the back stack. setGamesArray
 * must be called before the list is counted or bound.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.fragments.GameProductDetailsFragment;
import com.cylevik.ninostore.objects.Game;
import com.cylevik.ninostore.objects.GameDetails;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class GamesCollectionAdapter extends RecyclerView.Adapter<GamesCollectionAdapter.ViewHolder> {

    private ArrayList<Game> gamesArray;
    private Activity parent;
    private Fragment parentFrag;

    public void setGamesArray(ArrayList<Game> gamesArr) {
        this.gamesArray = gamesArr;
    }

    public GamesCollectionAdapter(Activity parentLink, Fragment currentFrag) {
        parent = parentLink;
        parentFrag = currentFrag;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView coverImage;
        FontTextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.coverImg);
            title = itemView.findViewById(R.id.gameTitle);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_games_collection_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int currentPosition = holder.getAdapterPosition();
        // Uses the holder's adapter position rather than the bind argument to pick the game the
        // click handler will capture.
        final Game currentGame = gamesArray.get(currentPosition);
        holder.title.setText(currentGame.GameTitle);
        String imageString = currentGame.LargeThumbImage;
        URL url = null;
        try {
            url = new URL(imageString);
            // Quotes illegal characters in the address and keeps only its path, which is appended
            // to Constants.SITE_URL.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            url = uri.toURL();
            holder.coverImage.setImageUrl(Constants.SITE_URL + url.getPath(), VolleyQueue.getInstance(parent).getImageLoader());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            holder.coverImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            holder.coverImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
        }
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new HUD is made per tap; it shows until the reply arrives, then switches to
                // the error text or is dismissed before navigation.
                final SVProgressHUD currentHud = new SVProgressHUD(parent);
                currentHud.showWithStatus("Loading data ...");
                // The key joins three ids with hyphens, e.g. GameId 12, PlatformId 3 and ZoneId 1
                // give "12-3-1".
                Api.getInstance().getItemDetails(currentGame.GameId + "-" + currentGame.PlatformId + "-" + currentGame.ZoneId, new Api.ApiCallbacks() {
                    @Override
                    public void OnResponse(Object result, String callErrorString) {
                        // A non-null error string marks failure; result is read only on success
                        // and cast to String, so the raw JSON text must arrive there.
                        if (callErrorString != null) {
                            currentHud.showErrorWithStatus(callErrorString);
                        } else {
                            currentHud.dismiss();
                            GameDetails game = new Gson().fromJson((String) result, GameDetails.class);

                            GameProductDetailsFragment gameProductDetailsFragment = new GameProductDetailsFragment();
                            // The parsed details are placed on the fragment's field before the
                            // transaction is committed.
                            gameProductDetailsFragment.gameDetails = game;
                            // The cast requires the activity passed to the constructor to be a
                            // MenuActivity; any other activity throws ClassCastException here.
                            FragmentManager fragmentManager = ((MenuActivity) parent).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container_body, gameProductDetailsFragment, "Games");
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            // Adding to the back stack lets Back return to the collection.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                }, parent);
            }
        });
    }

    public int getItemCount() {
        // gamesArray is null until setGamesArray is called, so counting before then throws.
        return gamesArray.size();
    }

}
