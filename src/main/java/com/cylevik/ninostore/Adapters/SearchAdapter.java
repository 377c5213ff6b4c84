/*
 * Lists product search results in a RecyclerView, with one extra footer row after the last
 * product. Product rows show text fields and a network image, and their button asks
 * ProductsFragment to load that product's details. The footer shows a progress bar while loadMore
 * is true. setSearchProducts must be called before the list is measured, because the item count
 * and view types both read the product list.
 */
package com.cylevik.ninostore.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.custom.FontTextView;
import com.cylevik.ninostore.fragments.ProductsFragment;
import com.cylevik.ninostore.objects.SearchObject;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Stored by reference, not copied; this adapter reads the caller's list directly on each bind.
     */
    private ArrayList<SearchObject> products;
    private Activity parent;
    private ProductsFragment productsFragment;
    /**
     * Read only when the footer is bound, so a change takes effect the next time that row binds.
     */
    public Boolean loadMore = false;
    public SearchAdapter(Activity parent, ProductsFragment productsFragment){
        this.parent = parent;
        this.productsFragment = productsFragment;
    }
    public void setSearchProducts(ArrayList<SearchObject> products){
        this.products = products;
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parentLay, int viewType) {
        View convertView = null;

        if(viewType == 0){
            convertView = LayoutInflater.from(parentLay.getContext()).inflate(R.layout.fragment_search_list_item, parentLay, false);
        }else{
            convertView = LayoutInflater.from(parentLay.getContext()).inflate(R.layout.recycle_view_footer_loading, parentLay, false);
        }



        return new ViewHolder(convertView, viewType);
    }

    @Override
    public void onBindViewHolder(final SearchAdapter.ViewHolder holder, int gridPosition) {
        int position = holder.getAdapterPosition();

        // The position equal to the list size is the footer; with 10 products, that is position
        // 10.
        if(position == products.size()){
            if(loadMore){
                holder.progressBar.setVisibility(View.VISIBLE);
            }else{
                holder.progressBar.setVisibility(View.GONE);
            }
            return;
        }
        final SearchObject currentProduct = products.get(position);
        holder.title.setText(currentProduct.Title);
        holder.productStatus.setText(currentProduct.Status);
        holder.productPublisher.setText(currentProduct.Publisher);
        holder.productPrice.setText(currentProduct.Price);
        holder.productPlatform.setText(currentProduct.PlatformName);
        holder.productZone.setText(currentProduct.ZoneName);

        String imagePath = currentProduct.Image;
        try {
            // The URL is rebuilt with the multi-argument URI constructor, which quotes characters
            // not allowed in a path, so a space becomes %20. Only the resulting path is appended
            // to Constants.SITE_URL, so the host of the incoming URL is dropped.
            URL url = new URL(imagePath);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            url = uri.toURL();
            holder.productImage.setImageUrl(Constants.SITE_URL + url.getPath(), VolleyQueue.getInstance(parent).getImageLoader());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // On a parse failure the image URL is set to null, so the view does not keep an image
            // loaded for an earlier product.
            holder.productImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            holder.productImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
        }

        holder.productBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentProduct is captured per bind, so a recycled row's button always opens the
                // product it currently shows.
                productsFragment.loadDetailsPage(currentProduct.Id);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
       if(position < products.size()){
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // One more than the list size to make room for the footer, so an empty list still shows
        // the footer row.
        return products.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        FontTextView  title, productStatus, productPublisher, productPrice, productZone, productPlatform;
        Button productBtn;
        NetworkImageView productImage;
        ProgressBar progressBar;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // Footer holders look up only the progress bar, and the product fields stay null.
            if(viewType == 1){
                this.progressBar = itemView.findViewById(R.id.progressBar);
                return;
            }
            this.title = itemView.findViewById(R.id.title);
            this.productImage = itemView.findViewById(R.id.productImg);
            this.productStatus = itemView.findViewById(R.id.statusValue);
            this.productPublisher = itemView.findViewById(R.id.publisherValue);
            this.productPrice = itemView.findViewById(R.id.priceValue);
            this.productBtn = itemView.findViewById(R.id.deleteItemBtn);
            this.productPlatform = itemView.findViewById(R.id.releaseDateValue);
            this.productZone = itemView.findViewById(R.id.summaryValue);
        }
    }
}
