/*
 * Generic response wrapper: an error flag, an error message and untyped returned data.
 */
package com.cylevik.ninostore.objects;

public class ReturnObject {
    public Boolean HasError;
    public String ErrorMessage;
    public Object ReturnData;

}
