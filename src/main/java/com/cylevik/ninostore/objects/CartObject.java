/*
 * Describes one cart line: product, platform and zone ids with display text, the price and offer
 * as text, and the quantity.
 */
package com.cylevik.ninostore.objects;

public class CartObject {
    public int ProductId;
    public int PlatformId;
    public int ZoneId;
    public String Title;
    public String Image;
    public String Price;
    public String OfferValue;
    public String PlatformTitle;
    public String PlatformImage;
    public String ZoneTitle;
    public int Quantity;
    /**
     * Unit, total and net prices are boxed Doubles, so they stay null when unset, unlike the int
     * fields, which default to zero.
     */
    public Double UnitPrice;
    public Double TotalPrice;
    public Double NetPrice;
}
