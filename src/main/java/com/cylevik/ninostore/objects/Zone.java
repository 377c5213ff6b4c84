package com.cylevik.ninostore.objects;

/**
 * Price is text, not a number; Id and StatusId default to zero.
 */
public class Zone {
    public int Id;

    public String Title;

    public int StatusId;
    public String Status;
    public String Price;
    public String Image;

}
