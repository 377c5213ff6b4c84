package com.cylevik.ninostore.objects;

/**
 * Id is a boxed Integer and may be null; Logo has no default.
 */
public class Platform {
    public Integer Id;
    public String Title;
    public String Logo;

}
