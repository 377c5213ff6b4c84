/*
 * Identifies a game by game, zone and platform ids, with title and thumbnail; release date and
 * rating are package-private.
 */
package com.cylevik.ninostore.objects;

public class Game {


    public  Integer GameId;
    public Integer ZoneId;
    public Integer PlatformId;
    public String GameTitle;
    public String LargeThumbImage;
    String ReleaseDate;
    Integer Rating;



}
