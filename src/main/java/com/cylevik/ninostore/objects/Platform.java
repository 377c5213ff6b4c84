/*
 * Serializable platform entry with a boxed id, a title and a logo.
 */
package com.cylevik.ninostore.objects;

import java.io.Serializable;

public class Platform implements Serializable {
    public Integer Id;
    public String Title;
    public String Logo;

}
