package com.cylevik.ninostore.objects;

/**
 * Id and ValueId are package-private, so only this package reads them.
 */
public class Features {

    int Id;
    public String Title;
    int ValueId;
    public String Value;
}
