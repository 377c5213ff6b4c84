/*
 * Bundles search filter criteria, set in one constructor call: a title, several int ids, a rating
 * string and a product status.
 */
package com.cylevik.ninostore.objects;

public class GameFilterObject {

    /**
     * Copies each argument to the field of the same name. Most parameters are ints, so two swapped
     * arguments still compile and silently filter on the wrong criteria.
     */
    public GameFilterObject(String title,int publisher, int agegroup, int category, int number_of_players, int supporting_feature, String rating, int product_status) {
        this.title = title;
        this.publisher = publisher;
        this.agegroup = agegroup;
        this.category = category;
        this.number_of_players = number_of_players;
        this.supporting_feature = supporting_feature;
        this.rating = rating;
        this.product_status = product_status;
    }

    public String title;
    public int publisher;
    public int agegroup;
    public int category;
    public int number_of_players;
    public int supporting_feature;
    public String rating;
    public int product_status;
}
