/*
 * Carries registration form values, all as strings, including the birth date split into day, month
 * and year.
 */
package com.cylevik.ninostore.objects;

public class ServerRegisterObject {
    /**
     * Parameters run title, first and last name, gender, nationality, birth day, month and year,
     * then email, password, mobile, phone, address, city and country. All of them are strings, so
     * a swapped argument compiles without error.
     */
    public ServerRegisterObject(String title, String firstName, String lastName, String gender, String nationality, String bday, String bmonth, String byear, String email, String password, String mobile, String phone, String address, String city, String country) {
        this.title = title;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.nationality = nationality;
        this.bday = bday;
        this.bmonth = bmonth;
        this.byear = byear;
        this.email = email;
        this.password = password;
        this.mobile = mobile;
        this.phone = phone;
        this.address = address;
        this.city = city;
        this.country = country;
    }

    /**
     * The constructor overwrites each of these empty-string defaults, so a null argument still
     * gives a null field.
     */
    public String title = "";
    public String firstName = "";
    public String lastName = "";
    public String gender = "";
    public String nationality = "";
    public String bday = "";
    public String bmonth = "";
    public String byear = "";
    public String email = "";
    public String password = "";
    public String mobile = "";
    public String phone = "";
    public String address = "";
    public String city = "";
    public String country = "";
}
