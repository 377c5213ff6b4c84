/*
 * One search result: product text, platform and zone names, price, status and a boxed offer flag.
 */
package com.cylevik.ninostore.objects;

public class SearchObject {
    public String Title;
    public String Id;
    public String Image;
    public String Publisher;
    public String PlatformName;
    public String ZoneName;
    public String Price;
    public String Status;
    public Boolean HasOffer;
}
