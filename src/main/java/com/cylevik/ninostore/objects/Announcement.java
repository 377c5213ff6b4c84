/*
 * Holds an announcement's title, HTML body and image URL as plain public fields.
 */
package com.cylevik.ninostore.objects;

public class Announcement {
    public String Title;
    public String HTML;
    public String ImageURL;
}
