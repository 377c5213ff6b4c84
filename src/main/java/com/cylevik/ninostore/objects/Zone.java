/*
 * Serializable zone offering a product: id, title, status id and text, price as text, and an
 * image.
 */
package com.cylevik.ninostore.objects;

import java.io.Serializable;

public class Zone implements Serializable {
    public int Id;

    public String Title;

    public int StatusId;
    public String Status;
    public String Price;
    public String Image;

}
