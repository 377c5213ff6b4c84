/*
 * Lists either the shopping cart or the wish list, depending on isShoppingCart. The caller fills
 * the public fields before the view is created, and setupRecyclerView passes the data for the
 * chosen mode to its adapter.
 */
package com.cylevik.ninostore.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevik.ninostore.Adapters.ShoppingCartAdapter;
import com.cylevik.ninostore.Adapters.WishListAdapter;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.objects.CartInfo;
import com.cylevik.ninostore.objects.CartObject;
import com.cylevik.ninostore.objects.WishListObject;

import java.util.ArrayList;

public class ShoppingCartFragment extends Fragment {

    RecyclerView recyclerView;

    ShoppingCartAdapter shoppingCartAdapter;
    WishListAdapter wishListAdapter;

    /**
     * cartInfo and cartObjects are read only in cart mode; wishListObjects is read only in
     * wish-list mode.
     */
    public CartInfo cartInfo;
    public ArrayList<CartObject> cartObjects;
    public ArrayList<WishListObject> wishListObjects;
    /**
     * Must be set before the view is created, because setupRecyclerView reads it to pick the
     * adapter.
     */
    public Boolean isShoppingCart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_shopping_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView(view);
    }


    public void setupRecyclerView(View view) {

        recyclerView = view.findViewById(R.id.recycleview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);

        // Only the adapter for the chosen mode is created; the other stays null.
        if (isShoppingCart) {
            shoppingCartAdapter = new ShoppingCartAdapter(getActivity(), cartInfo, cartObjects);
            recyclerView.setAdapter(shoppingCartAdapter);
        } else {
            wishListAdapter = new WishListAdapter(getActivity(), wishListObjects);
            recyclerView.setAdapter(wishListAdapter);
        }
    }

}
