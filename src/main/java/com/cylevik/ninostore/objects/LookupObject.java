package com.cylevik.ninostore.objects;

/**
 * Id is a boxed Integer, so it may be null when unset.
 */
public class LookupObject {
    public Integer Id;
    public String Title;
}
