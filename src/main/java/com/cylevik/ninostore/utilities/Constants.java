/*
 * Builds the request URLs for the store's web endpoints and holds the shared preference keys and
 * font names. Every endpoint path is joined to one base read from the ninostore.domain system
 * property when the class initializes, so that property must be set before Constants is first
 * used; later changes are not seen. Each getter adds a query string to its path. Free-text values
 * go through encode, so spaces, ampersands and non-ASCII letters survive. Ids, counts and lookup
 * types are appended as given and must already be URL-safe.
 */
package com.cylevik.ninostore.utilities;

import com.cylevik.ninostore.objects.ServerRegisterObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Global constants for the store
 */
public class Constants {
    // preference keys
    public static String EMAIL_ADDRESS = "email_address";
    public static String ACCESS_TOKEN = "access_token";
    public static String USER_NAME = "user_name";
    /**
     * Read as a boolean by Utilities.userExists, so it must be saved with ObjectType.BOOLEAN; an
     * unset key reads as false, meaning no user.
     */
    public static String LOGGED_IN = "logged_in";
    public static String SHOPPING_CART_COUNT = "shopping_cart_count";
    public static String SELECTED_PLAT_ID = "selected_plat_id";

    public static String MYRIAD_PRO_FONT = "Myriad Pro";
    public static String GOTHAM_BOLD_FONT = "Gotham Bold";
    public static String GOTHAM_BOOK_FONT = "Gotham";

    // Hosts on which the image paths the store sends are rebuilt: the shop's site and the store's images host.
    public static String SITE_URL = System.getProperty("ninostore.site", "https://shop.example");
    public static String IMAGES_HOST_URL = System.getProperty("ninostore.images", "https://store.example");

    private static String DOMAIN_NAME = System.getProperty("ninostore.domain", "https://shop.example/ajax/");
    private static String REGISTER_URL = DOMAIN_NAME + "Membership/Register";
    private static String CONFIRM_URL = DOMAIN_NAME + "Membership/Confirm";
    private static String IS_CONFIRMED_URL = DOMAIN_NAME + "Membership/IsConfirmed";
    private static String REGISTER_FACEBOOK_URL = DOMAIN_NAME + "Membership/Facebook";
    private static String FORGET_PASSWORD_URL = DOMAIN_NAME + "Membership/ForgetPassword";
    private static String LOGIN_URL = DOMAIN_NAME + "Membership/Login";
    private static String TITLES_URL = DOMAIN_NAME + "Lookup/Titles";
    private static String GENDERS_URL = DOMAIN_NAME + "Lookup/Genders";
    private static String COUNTRIES_URL = DOMAIN_NAME + "Lookup/Countries";
    private static String EMAIL_EXISTS_URL = DOMAIN_NAME + "Validations/EmailExists";
    private static String PLATFORM_URL = DOMAIN_NAME + "Lookup/Platforms";
    private static String GAME_THEATER_URL = DOMAIN_NAME + "Home/GameTheater";
    private static String ANNOUNCEMENTS_URL = DOMAIN_NAME + "Home/Announcements";
    private static String PLATFORM_EXPLORER_URL = DOMAIN_NAME + "Home/PlatformExplorer";
    private static String BEST_SELLING_URL = DOMAIN_NAME + "Home/BestSellingGames";
    private static String COMING_SOON_URL = DOMAIN_NAME + "Home/ComingSoonGames";
    private static String TOP_GAMES_URL = DOMAIN_NAME + "Home/TopGames";
    private static String BRANDS_URL = DOMAIN_NAME + "Lookup/Brands";
    private static String AGEGROUPS_URL = DOMAIN_NAME + "Lookup/AgeGroups";
    private static String GENRES_URL = DOMAIN_NAME + "Lookup/Genres";
    private static String SUPPORT_FEATURES_URL = DOMAIN_NAME + "Lookup/SupportFeatures";
    private static String NUMBER_OF_PLAYER_URL = DOMAIN_NAME + "Lookup/Features";
    private static String GAMES_STATUS_URL = DOMAIN_NAME + "Lookup/Statuses";
    /**
     * Same path as SEARCH_LIST_URL, so both getListUrl overloads and getSearchUrl reach one
     * endpoint with different parameter sets.
     */
    private static String List_URL = DOMAIN_NAME + "Modules/List";
    private static String LIST_DETAILS = DOMAIN_NAME + "Modules/Details";
    private static String PROFILE_URL = DOMAIN_NAME + "SecuredMembership/Profile";
    private static String UPDATE_PROFILE_URL = DOMAIN_NAME + "SecuredMembership/Update";
    private static String ADD_TO_CART_URL = DOMAIN_NAME + "Cart/Add";
    private static String CART_COUNT_URL = DOMAIN_NAME + "Cart/Count";
    private static String CART_REMOVE_URL = DOMAIN_NAME + "Cart/Remove";
    private static String CART_UPDATE_URL = DOMAIN_NAME + "Cart/Update";
    private static String CART_CLEAR_URL = DOMAIN_NAME + "Cart/Clear";
    private static String CART_LIST_URL = DOMAIN_NAME + "Cart/List";
    private static String CART_INFO_URL = DOMAIN_NAME + "Cart/Info";
    private static String ADD_TO_WISH_LIST_URL = DOMAIN_NAME + "Wishlist/Add";
    private static String WISH_LIST_REMOVE_URL = DOMAIN_NAME + "Wishlist/Remove";
    private static String WISH_LIST_CLEAR_URL = DOMAIN_NAME + "Wishlist/Clear";
    private static String WISH_LIST_URL = DOMAIN_NAME + "Wishlist/List";
    private static String SEARCH_LIST_URL = DOMAIN_NAME + "Modules/List";
    private static String PREORDER_URL = DOMAIN_NAME + "Cart/PreOrder";
    private static String CREATE_ORDER_URL = DOMAIN_NAME + "Order/Create";
    private static String CONFIRM_ORDER_URL = DOMAIN_NAME + "Order/Confirm";
    private static String CANCEL_ORDER_URL = DOMAIN_NAME + "Order/Cancel";
    private static String HISTORY_ORDER_URL = DOMAIN_NAME + "Order/History";
    private static String ORDER_DETAILS_URL = DOMAIN_NAME + "Order/Details";
    private static String SHARE_LINK_URL = DOMAIN_NAME + "Home/ShareLink";

    /**
     * Turns any value into query-safe text. String.valueOf turns a null argument into the four
     * letters null and a number into its decimal form. URLEncoder then applies form encoding, so
     * "New York & Co" becomes New+York+%26+Co and non-ASCII letters become UTF-8 percent escapes.
     */
    private static String encode(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch exists only to satisfy the
            // checked exception; it would return the text unencoded.
            return text;
        }
    }


    /**
     * get user register url by passing the needed object; the password goes in the request body
     *
     * @param serverRegisterObject needed params is not null
     * @return composed url
     */

    public static String getRegisterUrl(ServerRegisterObject serverRegisterObject) {
        // Every field goes through encode whatever its type, so a birth year of 1990 appears as
        // 1990 and an unset field is sent as the text null. A null serverRegisterObject throws
        // NullPointerException on the first field read.
        return REGISTER_URL +
                "?title=" + encode(serverRegisterObject.title) +
                "&firstname=" + encode(serverRegisterObject.firstName) +
                "&lastname=" + encode(serverRegisterObject.lastName) +
                "&gender=" + encode(serverRegisterObject.gender) +
                "&nationality=" + encode(serverRegisterObject.nationality) +
                "&bday=" + encode(serverRegisterObject.bday) +
                "&bmonth=" + encode(serverRegisterObject.bmonth) +
                "&byear=" + encode(serverRegisterObject.byear) +
                "&email=" + encode(serverRegisterObject.email) +
                "&mobile=" + encode(serverRegisterObject.mobile) +
                "&phone=" + encode(serverRegisterObject.phone) +
                "&address=" + encode(serverRegisterObject.address) +
                "&city=" + encode(serverRegisterObject.city) +
                "&country=" + encode(serverRegisterObject.country);
    }

    /**
     * get user confirmation url
     *
     * @param confirmCode : needed param is not null, empty
     * @return confirmation URL
     */
    public static String getConfirmUrl(String confirmCode) {
        // Encoding keeps a + or & inside the code from being read as a space or as the start of
        // another parameter.
        return CONFIRM_URL + "?confirm_code=" + encode(confirmCode);
    }


    /**
     * get is confirmed URL
     *
     * @return URL
     */
    public static String getIsConfirmedUrl() {
        return IS_CONFIRMED_URL;
    }

    /**
     * get facebook registration URL
     *
     * @return facebook URL
     */
    public static String getFacebookUrl(String facebookId, String firstName, String lastName, String email, String gender) {
        // Parameters are written in argument order and all are encoded; a null argument sends the
        // text null rather than leaving the parameter out.
        return REGISTER_FACEBOOK_URL +
                "?facebookid=" + encode(facebookId) +
                "&firstname=" + encode(firstName) +
                "&lastname=" + encode(lastName) +
                "&email=" + encode(email) +
                "&gender=" + encode(gender);
    }

    /**
     * Forget password URL
     *
     * @return forget password URL
     */
    public static String getForgetPasswordUrl(String email) {
        return FORGET_PASSWORD_URL + "?email=" + encode(email);
    }


    /**
     * Get login URL; the password goes in the request body
     *
     * @return login URL
     */
    public static String getLoginUrl(String email) {
        return LOGIN_URL + "?email=" + encode(email);
    }

    /**
     * get all titles URL
     *
     * @return title URL
     */
    public static String getTitles(Boolean allowNull, String nullText) {
        // allowNull is a boxed Boolean that the ternary unboxes, so passing null throws
        // NullPointerException. The same allownull and nulltext pair is built the same way by
        // every lookup getter below.
        return TITLES_URL + "?allownull=" + (allowNull ? "true" : "false") + "&nulltext=" + encode(nullText);
    }

    /**
     * get all countries URL
     *
     * @return countries URL
     */
    public static String getCountries(Boolean allowNull, String nullText) {
        return COUNTRIES_URL + "?allownull=" + (allowNull ? "true" : "false") + "&nulltext=" + encode(nullText);
    }

    /**
     * get all platforms URL
     *
     * @return platforms URL
     */
    public static String getPlatforms(Boolean allowNull, String nullText) {
        return PLATFORM_URL + "?allownull=" + (allowNull ? "true" : "false") + "&nulltext=" + encode(nullText);
    }

    /**
     * get all genders
     *
     * @return gender URL
     */
    public static String getGenders(Boolean allowNull, String nullText) {
        return GENDERS_URL + "?allownull=" + (allowNull ? "true" : "false") + "&nulltext=" + encode(nullText);
    }

    /**
     * get EmailExists URL
     *
     * @return EmailExists URL
     */
    public static String getEmailExists(String email) {
        return EMAIL_EXISTS_URL + "?email=" + encode(email);
    }

    /**
     * Game Theater URL
     *
     * @return game theater URL
     */
    public static String getGameTheaterUrl(String platform) {
        // The platform is appended without encoding and must already be query-safe: platform 3
        // gives Home/GameTheater?platform=3, and a null argument becomes platform=null through
        // string concatenation.
        return GAME_THEATER_URL + "?platform=" + platform;
    }

    /**
     * get Announcements URL
     *
     * @return Announcements URL
     */
    public static String getAnnouncementsUrl() {
        return ANNOUNCEMENTS_URL;
    }

    /**
     * get Platform Explorer URL
     *
     * @return Platform Explorer URL
     */
    public static String getPlatformExplorerUrl() {
        return PLATFORM_EXPLORER_URL;
    }

    /**
     * get BestSellingGames URL
     *
     * @return BestSellingGames URL
     */
    public static String getBestSellingGamesUrl(String platform) {
        // Follows the same unencoded platform rule as getGameTheaterUrl.
        return BEST_SELLING_URL + "?platform=" + platform;
    }

    /**
     * Differs from getBestSellingGamesUrl only in its path; getTopGamesUrl below is the same
     * again.
     */
    public static String getComingSoonGamesUrl(String platform) {
        return COMING_SOON_URL + "?platform=" + platform;
    }

    public static String getTopGamesUrl(String platform) {
        return TOP_GAMES_URL + "?platform=" + platform;
    }

    public static String getBrandsUrl(Boolean allowNull, String nullText, String type) {
        // Unlike the plain lookups, this puts type first and unencoded, then the shared allownull
        // and nulltext pair. For example (true, "All brands", "1") gives
        // Lookup/Brands?type=1&allownull=true&nulltext=All+brands.
        return BRANDS_URL + "?type=" + type + "&allownull=" + (allowNull ? "true" : "false") + "&nulltext=" + encode(nullText);
    }

    public static String getAgeGroupsUrl(Boolean allowNull, String nullText) {
        return AGEGROUPS_URL + "?allownull=" + (allowNull ? "true" : "false") + "&nulltext=" + encode(nullText);
    }

    public static String getGenresUrl(Boolean allowNull, String nullText) {
        return GENRES_URL + "?allownull=" + (allowNull ? "true" : "false") + "&nulltext=" + encode(nullText);
    }

    public static String getSupportFeaturesUrl(Boolean allowNull, String nullText, String type) {
        // Same type-first layout as getBrandsUrl, with type unencoded.
        return SUPPORT_FEATURES_URL + "?type=" + type + "&allownull=" + (allowNull ? "true" : "false") + "&nulltext=" + encode(nullText);
    }

    public static String getNumberOfPlayersUrl(Boolean allowNull, String nullText, String type) {
        // Builds the number-of-players lookup on the Lookup/Features path, using the type-first
        // layout of getBrandsUrl.
        return NUMBER_OF_PLAYER_URL + "?type=" + type + "&allownull=" + (allowNull ? "true" : "false") + "&nulltext=" + encode(nullText);
    }

    public static String getStatusUrl(Boolean allowNull, String nullText, String type) {
        // Uses the type-first layout of getBrandsUrl; its Boolean unboxing follows the rule
        // described for getTitles.
        return GAMES_STATUS_URL + "?type=" + type + "&allownull=" + (allowNull ? "true" : "false") + "&nulltext=" + encode(nullText);
    }

    public static String getListUrl(int type, int pageSize, int pageindex, int versionId, String q, int brandId) {
        // Only q is encoded; the ints are written in decimal. For example (1, 20, 0, 5, "mario
        // kart", 0) gives
        // Modules/List?type=1&pagesize=20&pageindex=0&versionid=5&q=mario+kart&brandid=0.
        return List_URL + "?type=" + type +
                "&pagesize=" + pageSize +
                "&pageindex=" + pageindex +
                "&versionid=" + versionId +
                "&q=" + encode(q) +
                "&brandid=" + brandId;
    }

    public static String getListUrl(int type, int pageSize, int pageindex, int versionId,
                                    String q, int brandId, int agegroupId, int categoryId,
                                    int supportfeature, int numberofplayers, String rating, int status) {
        // Extends the short overload with filter ids. As there, only q is encoded, and rating is a
        // String appended as given, so it must already be query-safe. Every int is always written
        // out, so an unused filter is still sent as whatever number the caller passes.
        return List_URL + "?type=" + type +
                "&pagesize=" + pageSize +
                "&pageindex=" + pageindex +
                "&versionid=" + versionId +
                "&q=" + encode(q) +
                "&brandid=" + brandId +
                "&agegroupid=" + agegroupId +
                "&categoryid=" + categoryId +
                "&supportfeature=" + supportfeature +
                "&numberofplayers=" + numberofplayers +
                "&rating=" + rating +
                "&status=" + status;
    }

    public static String getListDetailsUrl(String id) {
        // The id is appended unencoded.
        return LIST_DETAILS + "?id=" + id;
    }


    public static String getProfileUrl() {
        return PROFILE_URL;
    }


    public static String getUpdateProfileUrl(ServerRegisterObject serverRegisterObject, String platformId) {
        // Reads the same ServerRegisterObject as getRegisterUrl but under different parameter
        // names, such as title_id and birth_day, and without email, so the two builders are not
        // interchangeable. platform_id is appended unencoded.
        return UPDATE_PROFILE_URL +
                "?title_id=" + encode(serverRegisterObject.title) +
                "&first_name=" + encode(serverRegisterObject.firstName) +
                "&last_name=" + encode(serverRegisterObject.lastName) +
                "&gender_id=" + encode(serverRegisterObject.gender) +
                "&nationality_id=" + encode(serverRegisterObject.nationality) +
                "&birth_day=" + encode(serverRegisterObject.bday) +
                "&birth_month=" + encode(serverRegisterObject.bmonth) +
                "&birth_year=" + encode(serverRegisterObject.byear) +
                "&mobile=" + encode(serverRegisterObject.mobile) +
                "&phone=" + encode(serverRegisterObject.phone) +
                "&address=" + encode(serverRegisterObject.address) +
                "&city=" + encode(serverRegisterObject.city) +
                "&country_id=" + encode(serverRegisterObject.country) +
                "&platform_id=" + platformId;
    }


    public static String getAddToCartUrl(String productId, String platformId, String zoneId, String quantity) {
        // Product, platform and zone together name the cart line. All four values are appended
        // unencoded, so they must be URL-safe text such as numeric ids and counts.
        return ADD_TO_CART_URL + "?product_id=" + productId +
                "&platform_id=" + platformId +
                "&zone_id=" + zoneId +
                "&quantity=" + quantity;
    }


    public static String getCartCountUrl() {
        return CART_COUNT_URL;
    }

    public static String getCartRemoveUrl(String productId, String platformId, String zoneId) {
        // Takes the same three identifiers as getAddToCartUrl, without a quantity.
        return CART_REMOVE_URL + "?product_id=" + productId +
                "&platform_id=" + platformId +
                "&zone_id=" + zoneId;
    }

    public static String getCartUpdateUrl(String productId, String platformId, String zoneId, String quantity) {
        // Same parameters in the same order as getAddToCartUrl; only the path differs.
        return CART_UPDATE_URL + "?product_id=" + productId +
                "&platform_id=" + platformId +
                "&zone_id=" + zoneId +
                "&quantity=" + quantity;
    }

    public static String getCartClearUrl() {
        return CART_CLEAR_URL;
    }

    public static String getCartListUrl() {
        return CART_LIST_URL;
    }


    public static String getCartInfoUrl() {
        return CART_INFO_URL;
    }


    public static String getAddToWishListUrl(String productId, String platformId, String zoneId) {
        // Wish list entries use the product, platform and zone triple of the cart calls, without a
        // quantity, all unencoded.
        return ADD_TO_WISH_LIST_URL + "?product_id=" + productId +
                "&platform_id=" + platformId +
                "&zone_id=" + zoneId;
    }

    public static String getWishListRemoveUrl(String productId, String platformId, String zoneId) {
        return WISH_LIST_REMOVE_URL + "?product_id=" + productId +
                "&platform_id=" + platformId +
                "&zone_id=" + zoneId;
    }


    public static String getWishListClearUrl() {
        return WISH_LIST_CLEAR_URL;
    }

    public static String getWishListUrl() {
        return WISH_LIST_URL;
    }


    public static String getSearchUrl(String pageSize, String pageIndex, String query) {
        // Reaches the same Modules/List path as getListUrl but sends only paging and the encoded
        // query. pageSize and pageIndex are strings appended as given.
        return SEARCH_LIST_URL + "?pagesize=" + pageSize +
                "&pageindex=" + pageIndex +
                "&q=" + encode(query);

    }


    public static String getPreOrderUrl(String productId, String platformId, String zoneId, String quantity) {
        // Same four unencoded parameters as getAddToCartUrl, on the Cart/PreOrder path.
        return PREORDER_URL + "?product_id=" + productId +
                "&platform_id=" + platformId +
                "&zone_id=" + zoneId +
                "&quantity=" + quantity;
    }


    public static String getCreateOrderUrl(String mobile, String phone, String city, String country, String address) {
        // Every delivery field is free text and is encoded; the address "12 Main St, Apt 4"
        // becomes 12+Main+St%2C+Apt+4.
        return CREATE_ORDER_URL + "?mobile=" + encode(mobile) +
                "&phone=" + encode(phone) +
                "&city=" + encode(city) +
                "&country=" + encode(country) +
                "&address=" + encode(address);
    }


    public static String getConfirmOrderUrl(String id) {
        // The order id is appended unencoded; the cancel and details getters take the same id in
        // the same way.
        return CONFIRM_ORDER_URL + "?id=" + id;
    }

    public static String getCancelOrderUrl(String id) {
        return CANCEL_ORDER_URL + "?id=" + id;
    }

    public static String getHistoryUrl() {
        return HISTORY_ORDER_URL;
    }

    public static String getOrderDetailsUrl(String id) {
        return ORDER_DETAILS_URL + "?id=" + id;
    }

    public static String getShareLinkUrl(String platform, String productId) {
        // The arguments come as platform then productId, but the query writes product first.
        // Swapping the arguments at a call site sends each value under the other name.
        return SHARE_LINK_URL + "?product=" + productId + "&platform=" + platform;
    }
}
