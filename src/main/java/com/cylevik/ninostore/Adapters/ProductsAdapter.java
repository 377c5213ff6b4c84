/*
 * Lists products in a RecyclerView with one extra footer row after the last product, which shows a
 * progress bar while loadMore is true. Each product row fills in its title, status, publisher and
 * price, and shows the release date, features and summary sections only when present. It loads the
 * image through the VolleyQueue image loader and, when its button is tapped, passes the product Id
 * to the ProductsFragment's loadDetailsPage. setProducts must be called before the list is laid
 * out, because the count, view type and bind methods all read products.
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
import com.cylevik.ninostore.fragments.ProductsFragment;
import com.cylevik.ninostore.objects.Product;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.VolleyQueue;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    /**
     * Read when the footer row is bound; a change shows only once that row is bound again.
     */
    public Boolean loadMore = false;
    private Activity parent;
    private ArrayList<Product> products;
    private ProductsFragment productsFragment;

    public ProductsAdapter(Activity activity, ProductsFragment productsFragment) {
        this.parent = activity;
        this.productsFragment = productsFragment;
    }

    /**
     * Stores the reference, so later changes to the caller's list change what the adapter reports.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    @Override
    public ProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 0)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_product_list_item, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_footer_loading, parent, false);

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ProductsAdapter.ViewHolder holder, int position) {
        int adapterPos = holder.getAdapterPosition();
        // The footer sits at index products.size(), one past the last product; with 3 products it
        // is row 3.
        if (adapterPos == products.size()) { // footer
            if (loadMore)
                holder.progressBar.setVisibility(View.VISIBLE);
            else
                holder.progressBar.setVisibility(View.GONE);
        } else {
            final Product product = products.get(adapterPos);
            holder.title.setText(product.Title);
            holder.productStatus.setText(product.Status);

            // Each optional section is shown or hidden on every bind, because a reused holder may
            // still carry the visibility set for another product.
            if (product.ReleaseDate == null) {
                holder.releaseDateLayout.setVisibility(View.GONE);
            } else {
                holder.productReleaseDate.setText((product.ReleaseDate));
                holder.releaseDateLayout.setVisibility(View.VISIBLE);
            }

            holder.productPublisher.setText(product.Publisher);
            if (product.Features == null) {
                holder.featureLayout.setVisibility(View.GONE);
            } else {
                holder.productFeature.setText((product.Features));
                holder.featureLayout.setVisibility(View.VISIBLE);
            }
            holder.productPrice.setText(product.Price);

            // Summary is also hidden when it is an empty string, while release date and features
            // are hidden only when null.
            if (product.Summary == null || product.Summary.equalsIgnoreCase("")) {
                holder.summaryLayout.setVisibility(View.GONE);
            } else {
                holder.productSummary.setText((product.Summary));
                holder.summaryLayout.setVisibility(View.VISIBLE);
            }

            String imgURL = product.Image;
            try {
                URL url = new URL(imgURL);
                // The multi-argument URI constructor percent-encodes characters not allowed in a
                // path, so a path like /img/a b.jpg becomes /img/a%20b.jpg.
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                URL newUrl = uri.toURL();
                // Only the encoded path is kept and joined to Constants.SITE_URL, so the host,
                // port and query of the stored URL are dropped.
                holder.productImage.setImageUrl(Constants.SITE_URL + newUrl.getPath(), VolleyQueue.getInstance(parent).getImageLoader());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A URL that cannot be parsed gets a null image URL, which replaces any image left
                // from a recycled row.
                holder.productImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
            } catch (URISyntaxException e) {
                e.printStackTrace();
                holder.productImage.setImageUrl(null, VolleyQueue.getInstance(parent).getImageLoader());
            }

            holder.productBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures the product of this bind, so a tap opens the product the row showed
                    // when last bound.
                    productsFragment.loadDetailsPage(product.Id);
                }
            });

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past products.size() is the footer, type 1.
        if (position < products.size())
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        // One more than the number of products, for the footer, so an empty list still shows the
        // footer row.
        return products.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        // General
        FontTextView title;

        // Product item
        NetworkImageView productImage;
        FontTextView productFeature, productPrice, productSummary, productPublisher, productReleaseDate, productStatus;
        RelativeLayout featureLayout, releaseDateLayout, summaryLayout;

        Button productBtn;

        // Footer
        ProgressBar progressBar;

        /**
         * Footer holders look up only progressBar and product holders leave it null, which is why
         * the bind method checks the position before using either set of views.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                progressBar = itemView.findViewById(R.id.progressBar);
            } else {

                title = itemView.findViewById(R.id.title);
                productImage = itemView.findViewById(R.id.productImg);
                productStatus = itemView.findViewById(R.id.statusValue);
                productReleaseDate = itemView.findViewById(R.id.releaseDateValue);
                productPublisher = itemView.findViewById(R.id.publisherValue);
                productFeature = itemView.findViewById(R.id.featureValue);
                productPrice = itemView.findViewById(R.id.priceValue);
                productSummary = itemView.findViewById(R.id.summaryValue);
                featureLayout = itemView.findViewById(R.id.unitPriceLayout);
                summaryLayout = itemView.findViewById(R.id.summaryLayout);
                releaseDateLayout = itemView.findViewById(R.id.qunatityLayout);
                productBtn = itemView.findViewById(R.id.deleteItemBtn);
            }
        }
    }
}
