/*
 * Pairs a feature title with its value; the two id fields are package-private.
 */
package com.cylevik.ninostore.objects;

import java.io.Serializable;

public class Features implements Serializable {

    int Id;
    public String Title;
    int ValueId;
    public String Value;
}
