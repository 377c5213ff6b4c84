/*
 * Media entry for a product: product, version and zone ids, a title, a thumbnail and a cover
 * image.
 */
package com.cylevik.ninostore.objects;

public class TheaterObject {
    public Integer ProductId;
    public Integer VersionId;
    public Integer ZoneId;
    public String ProductTitle;
    public String ThumbImage;
    public String CoverImage;
}
