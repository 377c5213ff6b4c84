/*
 * Holds a past order's number, date, status and total amount, plus its item lines as inner
 * HistoryItems.
 */
package com.cylevik.ninostore.objects;

import java.util.ArrayList;

public class HistoryObject {

    public String OrderNumber;
    public String OrderDate;
    public String OrderStatus;
    public String TotalAmount;

    /**
     * Starts the four strings as empty rather than null. Items is not set here and stays null
     * until something assigns it.
     */
    public HistoryObject() {
        OrderNumber="";
        OrderDate="";
        OrderStatus="";
        TotalAmount="";
    }

    public ArrayList<HistoryItems> Items;

    /**
     * Non-static inner class, so each instance needs an enclosing HistoryObject. Its constructor
     * zeroes the ints and empties the strings.
     */
    public class HistoryItems{
        public int ProductId;
        public int PlatformId;
        public int ZoneId;
        public String Title;
        public String Image;
        public String Platform;
        public String PlatformImage;
        public String Zone;
        public int Quantity;
        public String TotalAmount;

        public HistoryItems() {
            ProductId=0;
            PlatformId=0;
            ZoneId=0;
            Title="";
            Image="";
            Platform="";
            PlatformImage="";
            Zone="";
            Quantity=0;
            TotalAmount="";
        }

    }
}
