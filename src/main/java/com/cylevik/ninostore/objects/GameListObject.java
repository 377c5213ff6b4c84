/*
 * One page of game products with total count, page index and page size.
 */
package com.cylevik.ninostore.objects;

import java.util.ArrayList;

public class GameListObject {
    public int Total;
    public int PageIndex;
    public int PageSize;
    public ArrayList<GameProduct> List;
}
