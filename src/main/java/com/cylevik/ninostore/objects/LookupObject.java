/*
 * Serializable id and title pair, used here for genres, type, publisher and features.
 */
package com.cylevik.ninostore.objects;

import java.io.Serializable;

public class LookupObject implements Serializable {
    public Integer Id;
    public String Title;
}
