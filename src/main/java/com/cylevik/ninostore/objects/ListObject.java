/*
 * One page of products with total count, page index and page size.
 */
package com.cylevik.ninostore.objects;

import java.util.ArrayList;

public class ListObject {
    public int Total;
    public int PageIndex;
    public int PageSize;
    public ArrayList<Product> List;
}
