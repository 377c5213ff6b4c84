/*
 * Summarizes a cart: item count, total value, and offer value and count.
 */
package com.cylevik.ninostore.objects;

public class CartInfo {
    public int TotalItems;
    public double TotalValue;
    public String OfferValue;
    public int OfferCount;
}
