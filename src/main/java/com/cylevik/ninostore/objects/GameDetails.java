/*
 * Carries a product's full details: text, lookup-based genres, type and publisher, features,
 * screenshots, trailer, and per-platform data with its zones. It is Serializable, as are the
 * LookupObject, Platform, Features and PlatfromG types it holds.
 */
package com.cylevik.ninostore.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GameDetails implements Serializable {
    public int ProductId;
    public int SelectedPlatformId;
    public int SelectedZoneId;

    public String Title;
    public String Summary;
    public String Description;

    public ArrayList<LookupObject> Genres;
    public LookupObject Type;
    public LookupObject Publisher;
    public Platform AgeGroup;

    public ArrayList<LookupObject> SupportingFeatures;
    public ArrayList<Features> Features;

    /**
     * Gson fills this list from the JSON key spelled exactly as in the annotation, not from the
     * field name.
     */
    @SerializedName(value = "Sceenshots")
    public ArrayList<String> Screenshots;
    public String TrailerURL;

    public ArrayList<PlatfromG> Platforms;

}
