/*
 * Binds a list of game products into cards and adds one footer row that shows a loading spinner
 * while loadMore is true. The item count is the product count plus one. getItemViewType returns 0
 * inside the list and 1 for the last position, and onCreateViewHolder and the ViewHolder
 * constructor use that type to inflate and look up either the card views or only the progress bar.
 * setProducts must be called before the list is counted or bound, since both read the list
 * directly. A card's button hands its product to the owning fragment's loadDetailsPage.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.fragments.GameProductsFragment;
import com.cylevik.ninostore.objects.GameProduct;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class GameProductsAdapter extends RecyclerView.Adapter<GameProductsAdapter.ViewHolder> {

    /**
     * Holds either the footer's progress bar (type 1) or the card views (type 0); the fields of
     * the other type stay null, so binding must test the position the same way the type was
     * chosen.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        FontTextView title, productStatus, productReleaseDate, productPublisher, productPrice, productSummary, zone, ratingValue;
        RelativeLayout summaryLayout, releaseDateLayout;
        NetworkImageView productImage, age_group_image;
        ProgressBar progressBar;
        Button productBtn;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if(viewType == 1){
                progressBar = itemView.findViewById(R.id.progressBar);
            }else{
                title = itemView.findViewById(R.id.title);
                productImage = itemView.findViewById(R.id.productImg);
                age_group_image = itemView.findViewById(R.id.agegroupImg);
                productStatus  = itemView.findViewById(R.id.statusValue);
                productReleaseDate  = itemView.findViewById(R.id.releaseDateValue);
                productPublisher  = itemView.findViewById(R.id.publisherValue);
                productPrice  = itemView.findViewById(R.id.priceValue);
                productSummary  = itemView.findViewById(R.id.summaryValue);
                summaryLayout = itemView.findViewById(R.id.summaryLayout);
                releaseDateLayout = itemView.findViewById(R.id.qunatityLayout);
                zone  = itemView.findViewById(R.id.zoneValue);
                ratingValue  = itemView.findViewById(R.id.ratingValue);
                productBtn = itemView.findViewById(R.id.deleteItemBtn);
            }
        }
    }

    private ArrayList<GameProduct> products;
    private Activity parent;
    private GameProductsFragment parentFragment;
    /**
     * Read only when the footer is bound, so after changing it the footer must be rebound for the
     * spinner to appear or hide.
     */
    public Boolean loadMore = false;
    public GameProductsAdapter(Activity parentLink, GameProductsFragment parentFrag){
        parent = parentLink;
        parentFragment = parentFrag;
    }

    public void setProducts(ArrayList<GameProduct> products){
        this.products = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_product_list_item_game, parent, false);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_footer_loading, parent, false);
        }
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int currentPosition = holder.getAdapterPosition();
        // The position equal to the list size is the footer, e.g. position 10 when there are 10
        // products; that holder only has progressBar.
        if(currentPosition == products.size()){
            if(loadMore){
                holder.progressBar.setVisibility(View.VISIBLE);
            }else{
                holder.progressBar.setVisibility(View.GONE);
            }
        }else {
            final GameProduct currentProduct = products.get(currentPosition);
            holder.title.setText(currentProduct.Title);
            holder.productStatus.setText(currentProduct.Status);
            // A missing release date hides the whole release-date row instead of showing empty
            // text.
            if(currentProduct.ReleaseDate == null) {
                holder.releaseDateLayout.setVisibility(View.GONE);
            }else{
                holder.productReleaseDate.setText(currentProduct.ReleaseDate);
                holder.releaseDateLayout.setVisibility(View.VISIBLE);
            }
            holder.productPublisher.setText(currentProduct.Publisher);
            holder.zone.setText(currentProduct.Zones);
            holder.productPrice.setText(currentProduct.Price);

            // Null and empty summaries both hide the summary row.
            if(currentProduct.Summary == null || currentProduct.Summary.equalsIgnoreCase("")){
                holder.summaryLayout.setVisibility(View.GONE);
            }else{
                holder.productSummary.setText(currentProduct.Summary);
                holder.summaryLayout.setVisibility(View.VISIBLE);
            }

            // Concatenating with an empty string turns the rating into text for setText.
            holder.ratingValue.setText("" + currentProduct.Rating);

            // View image
            String imageString = currentProduct.Image;
            URL url = null;
            try {
                url = new URL(imageString);
                // Rebuilding through the multi-argument URI constructor quotes illegal characters,
                // so a path such as "/img/a b.jpg" becomes "/img/a%20b.jpg". Only the path is kept
                // and appended to Constants.SITE_URL, so the host given in the product data is
                // dropped.
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                url = uri.toURL();
                holder.productImage.setImageUrl(Constants.SITE_URL + url.getPath(), VolleyQueue.getInstance(parent).getImageLoader());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                holder.productImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
            } catch (URISyntaxException e) {
                e.printStackTrace();
                holder.productImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
            }

            // View Age Group Image
            String ageGroupImage = currentProduct.AgeGroupImage;
            try {
                URL url2 = new URL(ageGroupImage);
                // The age-group image address is normalised the same way, keeping only its quoted
                // path on the site address.
                URI uri2 = new URI(url2.getProtocol(), url2.getUserInfo(), url2.getHost(), url2.getPort(), url2.getPath(), url2.getQuery(), url2.getRef());
                url2 = uri2.toURL();
                holder.age_group_image.setImageUrl(Constants.SITE_URL + url2.getPath(), VolleyQueue.getInstance(parent).getImageLoader());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                holder.age_group_image.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
            } catch (URISyntaxException e) {
                e.printStackTrace();
                holder.age_group_image.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
            }

            // currentProduct is captured as a final local and the listener is replaced on every
            // bind, so a tap opens the product bound most recently to this holder.
            holder.productBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentFragment.loadDetailsPage(currentProduct);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the list size are products (type 0); the single extra position is the
        // footer (type 1).
        if(position < products.size()){
            return 0;
        }else{
            return 1;
        }
    }

    public int getItemCount() {
        // One more than the product count for the footer, which is present even when loadMore is
        // false, with its spinner hidden.
        return products.size() + 1;
    }
}
