/*
 * Holds a user's profile: ids paired with display text for title, gender, nationality, country and
 * preferred platform. It also keeps the name, the birth date as day, month and year strings, and
 * contact and address details.
 */
package com.cylevik.ninostore.objects;

public class ProfileObject {
    public int Id;
    /**
     * These empty-string defaults apply only before the constructor runs. It overwrites every
     * field with its argument, so a null argument leaves null. PreferedPlatform has no default.
     */
    public String Email = "";
    public int TitleId;
    public String Title = "";
    public String FirstName = "";
    public String LastName = "";
    public int GenderId;
    public String Gender = "";
    public int NationalityId;
    public String Nationality = "";
    public String DayOfBirth = "";
    public String MonthOfBirth = "";
    public String YearOfBirth = "";
    public String Mobile = "";
    public String Phone = "";
    public String Address = "";
    public String City = "";
    public int CountryId;
    public String Country = "";
    public int PreferedPlatformId;
    public String PreferedPlatform;

    /**
     * Parameter order differs from field order: countryId, city and country come right after the
     * birth date, then the platform values, and mobile, phone and address come last. Callers must
     * follow this parameter order, not the field order.
     */
    public ProfileObject(int id, String email, int titleId, String title, String firstName, String lastName, int genderId, String gender, int nationalityId, String nationality, String dayOfBirth, String monthOfBirth, String yearOfBirth, int countryId, String city, String country, int preferedPlatformId, String preferedPlatform,String mobile, String phone, String address) {
        Id = id;
        Email = email;
        TitleId = titleId;
        Title = title;
        FirstName = firstName;
        LastName = lastName;
        GenderId = genderId;
        Gender = gender;
        NationalityId = nationalityId;
        Nationality = nationality;
        DayOfBirth = dayOfBirth;
        MonthOfBirth = monthOfBirth;
        YearOfBirth = yearOfBirth;
        CountryId = countryId;
        City = city;
        Country = country;
        PreferedPlatformId = preferedPlatformId;
        PreferedPlatform = preferedPlatform;
        Phone = phone;
        Mobile = mobile;
        Address = address;
    }
}
