/*
 * Summary of one game for lists: text fields, price and status, rating, age group, zones and the
 * platforms it lists.
 */
package com.cylevik.ninostore.objects;

import java.util.ArrayList;

public class GameProduct {
    public String Title;
    public String Id;
    public String Image;
    public String ReleaseDate;
    public String Price;
    public String Status;

    public String Summary;
    public String Publisher;

    public int Rating;

    public String AgeGroupImage;
    public String AgeGroupTitle;
    public String Zones;
    /**
     * This flag is boxed, so it is null when unset rather than false.
     */
    public Boolean HasOffer;

    public ArrayList<Platform> Platforms;
}
