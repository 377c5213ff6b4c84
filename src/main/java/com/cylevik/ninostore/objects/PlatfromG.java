/*
 * Per-platform product data: id, title, images, rating, release date and the zones it is offered
 * in.
 */
package com.cylevik.ninostore.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class PlatfromG implements Serializable {

    public int Id;
    public String Title;
    public String Image;
    public String Logo;
    public ArrayList<Zone> Zones;
    public int Rating;
    public String ReleaseDate;

}
