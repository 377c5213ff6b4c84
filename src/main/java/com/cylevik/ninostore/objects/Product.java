/*
 * List entry for a product with text fields, price, status and a boxed offer flag, which is null
 * when unset.
 */
package com.cylevik.ninostore.objects;

public class Product {
    public String Title;
    public String Id;
    public String Image;
    public String Publisher;
    public String ReleaseDate;
    public String Price;
    public String Status;
    public String Summary;
    public String Features;
    public Boolean HasOffer;
}
