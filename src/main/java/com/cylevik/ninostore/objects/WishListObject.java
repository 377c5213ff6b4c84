/*
 * One wishlist row: wishlist, product, platform, zone and status ids with display strings. Price,
 * offer value and net price are kept as text.
 */
package com.cylevik.ninostore.objects;

public class WishListObject {

    public int WishlistId;
    public int ProductId;
    public int PlatformId;
    public int ZoneId;
    public int StatusId;
    public String Title;
    public String Image;
    public String Price;
    public String PlatformImage;
    public String PlatformTitle;
    public String ZoneTitle;
    public String OfferValue;
    public String NetPrice;

    /**
     * Zeroes each id and sets each string to empty, so no field starts out null.
     */
    public WishListObject(){
        WishlistId=0;
       ProductId=0;
        PlatformId=0;
        ZoneId=0;
        StatusId=0;
        Title="";
        Image="";
        Price="";
        PlatformImage="";
        PlatformTitle="";
        ZoneTitle="";
        OfferValue="";
        NetPrice="";
    }
}
