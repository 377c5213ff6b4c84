/*
 * One page of search results with total count, page index and page size.
 */
package com.cylevik.ninostore.objects;

import java.util.ArrayList;

public class ListObjectSearch {
    public int Total;
    public int PageIndex;
    public int PageSize;
    public ArrayList<SearchObject> List;
}
