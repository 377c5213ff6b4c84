/*
 * Pairs an order number and status with an address profile; the constructor empties only the two
 * strings.
 */
package com.cylevik.ninostore.objects;

public class OrderDetails {
    public ProfileObject Address;
    public String OrderNumber;
    public String OrderStatus;

    public OrderDetails(){
        OrderNumber="";
        OrderStatus="";
    }
}
