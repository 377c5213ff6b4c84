// Stand-in for the store web API, used by the app's tests: the catalog, accounts, carts,
// wish lists, pre-orders and orders, and one method per endpoint. Every answer is computed
// from the request and this state. Not thread-safe: StoreServer calls it under its lock.
package storestub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    /** A business error: sent as HasError with this message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ApiError(String message) {
            super(message);
        }
    }

    // ------------------------------------------------------------------ model

    static final class Item { // a lookup entry: title, genre, brand, platform, zone, ...
        int id;
        String title, logo, group;
        List<Item> values = new ArrayList<Item>(); // Lookup/Features only
    }

    static final class ZoneOffer {
        int zone, status;
        long price, offer; // cents
        String image;
    }

    static final class Offering { // one platform of a product
        int platform, rating;
        String releaseDate, image;
        List<ZoneOffer> zones = new ArrayList<ZoneOffer>();
    }

    static final class Product {
        int id, type, brand, ageGroup;
        String title, summary, description, trailer;
        List<Integer> genres = new ArrayList<Integer>(), supportFeatures = new ArrayList<Integer>(),
                featureValues = new ArrayList<Integer>();
        List<String> screenshots = new ArrayList<String>();
        List<Offering> platforms = new ArrayList<Offering>();
    }

    static final class Line {
        int product, platform, zone, quantity, id;
    }

    static final class Order {
        int number;
        String date, status, mobile, phone, address, city, country;
        List<Line> lines = new ArrayList<Line>();
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(); // snapshot
        long total;
    }

    static final class User {
        int id, titleId, genderId, nationalityId, countryId, platformPos;
        String email = "", password = "", confirmCode = "", facebookId = "";
        boolean confirmed;
        String firstName = "", lastName = "", day = "1", month = "1", year = "1990";
        String mobile = "", phone = "", address = "", city = "";
        Map<String, Line> cart = new LinkedHashMap<String, Line>();
        Map<String, Line> preorders = new LinkedHashMap<String, Line>();
        Map<String, Line> wishlist = new LinkedHashMap<String, Line>();
        List<Order> orders = new ArrayList<Order>();
    }

    private final List<String> titles = new ArrayList<String>(), genders = new ArrayList<String>(),
            countries = new ArrayList<String>();
    private final Map<Integer, Item> platforms = new LinkedHashMap<Integer, Item>();
    private final Map<Integer, Item> zones = new LinkedHashMap<Integer, Item>(), statuses = new LinkedHashMap<Integer, Item>(),
            types = new LinkedHashMap<Integer, Item>(), brands = new LinkedHashMap<Integer, Item>(),
            ageGroups = new LinkedHashMap<Integer, Item>(), genres = new LinkedHashMap<Integer, Item>(),
            supportFeatures = new LinkedHashMap<Integer, Item>(), features = new LinkedHashMap<Integer, Item>();
    private final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
    private final List<Map<String, Object>> theater = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> announcements = new ArrayList<Map<String, Object>>();
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final Map<String, String> mails = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextOrderNumber = 1001, nextLineId = 1;

    // ------------------------------------------------------------------ seed

    static Store load(File seed, String origin) {
        String text;
        try {
            text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("store seed not found at " + seed.getAbsolutePath()
                    + " (run from the project root)", e);
        }
        JsonObject root = new Gson().fromJson(text.replace("{base}", origin), JsonObject.class);
        Store s = new Store();
        for (JsonElement e : root.getAsJsonArray("titles")) s.titles.add(e.getAsString());
        for (JsonElement e : root.getAsJsonArray("genders")) s.genders.add(e.getAsString());
        for (JsonElement e : root.getAsJsonArray("countries")) s.countries.add(e.getAsString());
        readItems(root.getAsJsonArray("platforms"), s.platforms);
        readItems(root.getAsJsonArray("zones"), s.zones);
        readItems(root.getAsJsonArray("statuses"), s.statuses);
        readItems(root.getAsJsonArray("types"), s.types);
        readItems(root.getAsJsonArray("brands"), s.brands);
        readItems(root.getAsJsonArray("ageGroups"), s.ageGroups);
        readItems(root.getAsJsonArray("genres"), s.genres);
        readItems(root.getAsJsonArray("supportFeatures"), s.supportFeatures);
        readItems(root.getAsJsonArray("features"), s.features);
        for (JsonElement e : root.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            Product p = new Product();
            p.id = o.get("Id").getAsInt();
            p.type = o.get("Type").getAsInt();
            p.title = str(o, "Title");
            p.brand = o.get("Brand").getAsInt();
            p.ageGroup = o.get("AgeGroup").getAsInt();
            p.summary = str(o, "Summary");
            p.description = o.has("Description") ? str(o, "Description") : "<p>" + p.summary + "</p>";
            p.trailer = str(o, "Trailer");
            ints(o.getAsJsonArray("Genres"), p.genres);
            ints(o.getAsJsonArray("SupportFeatures"), p.supportFeatures);
            ints(o.getAsJsonArray("Features"), p.featureValues);
            if (o.has("Screenshots")) {
                for (JsonElement x : o.getAsJsonArray("Screenshots")) p.screenshots.add(x.getAsString());
            }
            for (JsonElement pe : o.getAsJsonArray("Platforms")) {
                JsonObject po = pe.getAsJsonObject();
                Offering off = new Offering();
                off.platform = po.get("Id").getAsInt();
                off.rating = po.has("Rating") ? po.get("Rating").getAsInt() : 0;
                off.releaseDate = str(po, "ReleaseDate");
                off.image = po.has("Image") ? str(po, "Image") : origin + "/img/p" + p.id + "-" + off.platform + ".png";
                for (JsonElement ze : po.getAsJsonArray("Zones")) {
                    JsonObject zo = ze.getAsJsonObject();
                    ZoneOffer z = new ZoneOffer();
                    z.zone = zo.get("Id").getAsInt();
                    z.status = zo.get("Status").getAsInt();
                    z.price = cents(str(zo, "Price"));
                    z.offer = zo.has("Offer") ? cents(str(zo, "Offer")) : 0;
                    z.image = str(zo, "Image");
                    off.zones.add(z);
                }
                p.platforms.add(off);
            }
            s.products.put(p.id, p);
        }
        for (JsonElement e : root.getAsJsonArray("theater")) {
            JsonObject o = e.getAsJsonObject();
            Map<String, Object> t = new LinkedHashMap<String, Object>();
            t.put("ProductId", o.get("Product").getAsInt());
            t.put("VersionId", o.get("Platform").getAsInt());
            t.put("ZoneId", o.get("Zone").getAsInt());
            t.put("ProductTitle", s.products.get(o.get("Product").getAsInt()).title);
            t.put("ThumbImage", str(o, "Thumb"));
            t.put("CoverImage", str(o, "Cover"));
            s.theater.add(t);
        }
        for (JsonElement e : root.getAsJsonArray("announcements")) {
            JsonObject o = e.getAsJsonObject();
            s.announcements.add(map("Title", str(o, "Title"), "HTML", str(o, "HTML"), "ImageURL", str(o, "ImageURL")));
        }
        for (JsonElement e : root.getAsJsonArray("users")) s.seedUser(e.getAsJsonObject());
        return s;
    }

    private void seedUser(JsonObject o) {
        User u = newUser();
        u.email = str(o, "Email");
        u.password = md5(str(o, "Password"));
        u.confirmed = o.has("Confirmed") && o.get("Confirmed").getAsBoolean();
        u.facebookId = str(o, "FacebookId");
        u.titleId = o.get("TitleId").getAsInt();
        u.firstName = str(o, "FirstName");
        u.lastName = str(o, "LastName");
        u.genderId = o.get("GenderId").getAsInt();
        u.nationalityId = o.get("NationalityId").getAsInt();
        u.day = str(o, "DayOfBirth");
        u.month = str(o, "MonthOfBirth");
        u.year = str(o, "YearOfBirth");
        u.mobile = str(o, "Mobile");
        u.phone = str(o, "Phone");
        u.address = str(o, "Address");
        u.city = str(o, "City");
        u.countryId = o.get("CountryId").getAsInt();
        u.platformPos = o.get("PreferedPlatformId").getAsInt();
        if (!o.has("Orders")) return;
        for (JsonElement e : o.getAsJsonArray("Orders")) {
            JsonObject oo = e.getAsJsonObject();
            Order ord = new Order();
            ord.number = oo.get("OrderNumber").getAsInt();
            ord.date = str(oo, "OrderDate");
            ord.status = str(oo, "OrderStatus");
            ord.mobile = str(oo, "Mobile");
            ord.phone = str(oo, "Phone");
            ord.address = str(oo, "Address");
            ord.city = str(oo, "City");
            ord.country = str(oo, "Country");
            for (JsonElement le : oo.getAsJsonArray("Lines")) {
                JsonArray a = le.getAsJsonArray();
                ord.lines.add(line(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt(), a.get(3).getAsInt()));
            }
            snapshot(ord);
            u.orders.add(ord);
            nextOrderNumber = Math.max(nextOrderNumber, ord.number + 1);
        }
    }

    private static void readItems(JsonArray a, Map<Integer, Item> into) {
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            Item it = new Item();
            it.id = o.get("Id").getAsInt();
            it.title = str(o, "Title");
            it.logo = str(o, "Logo");
            it.group = str(o, "Group");
            if (o.has("Values")) readValues(o.getAsJsonArray("Values"), it.values);
            into.put(it.id, it);
        }
    }

    private static void readValues(JsonArray a, List<Item> into) {
        for (JsonElement e : a) {
            Item v = new Item();
            v.id = e.getAsJsonObject().get("Id").getAsInt();
            v.title = str(e.getAsJsonObject(), "Title");
            into.add(v);
        }
    }

    private static void ints(JsonArray a, List<Integer> into) {
        if (a != null) for (JsonElement e : a) into.add(e.getAsInt());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    String lastMail(String email) {
        return email == null ? null : mails.get(email.trim().toLowerCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------ dispatch

    Object call(String controller, String action, Map<String, String> q, String token) {
        String route = controller + "/" + action;
        switch (route) {
            case "membership/register": return register(q);
            case "membership/login": return login(q);
            case "membership/isconfirmed": return user(token).confirmed;
            case "membership/confirm": return confirm(user(token), q);
            case "membership/forgetpassword": return forgetPassword(q);
            case "membership/facebook": return facebook(q);
            case "validations/emailexists": return emailExists(q);

            case "lookup/titles": return names(titles, q);
            case "lookup/genders": return names(genders, q);
            case "lookup/countries": return names(countries, q);
            case "lookup/platforms": return lookupPlatforms(q);
            case "lookup/brands": return lookupBrands(q);
            case "lookup/agegroups": return lookup(ageGroups.values(), q, true);
            case "lookup/genres": return lookup(genres.values(), q, false);
            case "lookup/supportfeatures": return lookup(supportFeatures.values(), q, false);
            case "lookup/statuses": return lookup(statuses.values(), q, false);
            case "lookup/features": return lookupFeatures(q);

            case "home/gametheater": return gameTheater(q);
            case "home/announcements": return announcements;
            case "home/topgames": return topGames(q);
            case "home/bestsellinggames": return bestSelling(q);
            case "home/comingsoongames": return comingSoon(q);
            case "home/platformexplorer": return lookupPlatforms(new HashMap<String, String>());
            case "home/sharelink": return shareLink(q);

            case "modules/list": return list(q);
            case "modules/details": return details(q);

            case "securedmembership/profile": return profile(user(token));
            case "securedmembership/update": return updateProfile(user(token), q);

            case "cart/add": return cartAdd(user(token), q);
            case "cart/count": return cartCount(user(token));
            case "cart/remove": return remove(user(token).cart, q);
            case "cart/update": return cartUpdate(user(token), q);
            case "cart/clear": user(token).cart.clear(); return true;
            case "cart/list": return cartList(user(token));
            case "cart/info": return cartInfo(user(token));
            case "cart/preorder": return preorder(user(token), q);

            case "wishlist/add": return wishAdd(user(token), q);
            case "wishlist/remove": return remove(user(token).wishlist, q);
            case "wishlist/clear": user(token).wishlist.clear(); return true;
            case "wishlist/list": return wishList(user(token));

            case "order/create": return orderCreate(user(token), q);
            case "order/history": return history(user(token));
            case "order/details": return orderDetails(user(token), q);
            case "order/cancel": return orderMove(user(token), q, "New Order", "Cancelled", "Only new orders can be cancelled.");
            case "order/confirm": return orderMove(user(token), q, "Completed", "Confirmed", "Only completed orders can be confirmed.");
            default: throw new ApiError("Unknown API call: " + route);
        }
    }

    // ------------------------------------------------------------------ parameters

    /** The parameter's value, with a missing value or the text "null" read as "". */
    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null || v.equals("null") ? "" : v;
    }

    private static int num(Map<String, String> q, String key, int dflt) {
        return toInt(p(q, key).trim(), dflt);
    }

    private static int toInt(String s, int dflt) {
        if (s == null || s.isEmpty()) return dflt;
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static boolean isNumber(String s) {
        return s != null && s.matches("\\d{1,4}");
    }

    // ------------------------------------------------------------------ membership

    private User newUser() {
        User u = new User();
        u.id = nextUserId++;
        users.add(u);
        return u;
    }

    private User byEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (User u : users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private User user(String token) {
        User u = token == null ? null : tokens.get(token.trim());
        if (u == null) throw new ApiError("Please log in first.");
        return u;
    }

    private String issueToken(User u) {
        String t = hex(16);
        tokens.put(t, u);
        return t;
    }

    private Object register(Map<String, String> q) {
        String email = p(q, "email").trim();
        String password = p(q, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("Invalid email address.");
        if (byEmail(email) != null) throw new ApiError("Email address already exists.");
        if (password.length() < 6) throw new ApiError("Password must be at least 6 characters.");
        User u = newUser();
        u.email = email;
        u.password = md5(password); // Login sends the MD5 hex of what was typed
        fillProfile(u, q, "title", "firstname", "lastname", "gender", "nationality", "bday", "bmonth", "byear", "country");
        u.confirmCode = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        mail(email, "Welcome to the store. Your confirmation code is " + u.confirmCode);
        return issueToken(u);
    }

    /** Shared by Register and SecuredMembership/Update; ids are list positions (0 = none). */
    private void fillProfile(User u, Map<String, String> q, String title, String first, String last, String gender,
                             String nationality, String day, String month, String year, String country) {
        u.titleId = position(num(q, title, 0), titles.size());
        u.firstName = p(q, first).trim();
        u.lastName = p(q, last).trim();
        u.genderId = position(num(q, gender, 0), genders.size());
        u.nationalityId = position(num(q, nationality, 0), countries.size());
        if (isNumber(p(q, day).trim())) u.day = p(q, day).trim();
        if (isNumber(p(q, month).trim())) u.month = p(q, month).trim();
        if (isNumber(p(q, year).trim())) u.year = p(q, year).trim();
        u.mobile = p(q, "mobile").trim();
        u.phone = p(q, "phone").trim();
        u.address = p(q, "address").trim();
        u.city = p(q, "city").trim();
        u.countryId = position(num(q, country, 0), countries.size());
    }

    private static int position(int pos, int size) {
        return pos < 0 || pos > size ? 0 : pos;
    }

    private Object login(Map<String, String> q) {
        User u = byEmail(p(q, "email"));
        if (u == null || u.password.isEmpty() || !u.password.equalsIgnoreCase(p(q, "password").trim())) {
            throw new ApiError("Invalid email or password.");
        }
        return issueToken(u); // also for unconfirmed users: IsConfirmed decides what comes next
    }

    private Object confirm(User u, Map<String, String> q) {
        if (u.confirmed) return true;
        String code = p(q, "confirm_code").trim();
        if (code.isEmpty() || !code.equals(u.confirmCode)) throw new ApiError("Invalid code.");
        u.confirmed = true;
        return true;
    }

    private Object forgetPassword(Map<String, String> q) {
        User u = byEmail(p(q, "email"));
        if (u == null) throw new ApiError("No account uses this email address.");
        String alphabet = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append(alphabet.charAt(random.nextInt(alphabet.length())));
        u.password = md5(pw.toString());
        mail(u.email, "Your new password is " + pw);
        return true;
    }

    private Object facebook(Map<String, String> q) {
        String fbId = p(q, "facebookid").trim();
        if (fbId.isEmpty()) throw new ApiError("Facebook login failed.");
        String email = p(q, "email").trim();
        User u = null;
        for (User x : users) if (x.facebookId.equals(fbId)) u = x;
        if (u == null) u = byEmail(email);
        if (u == null) {
            u = newUser();
            u.email = email;
            u.firstName = p(q, "firstname").trim();
            u.lastName = p(q, "lastname").trim();
            String g = p(q, "gender").trim();
            u.genderId = 0;
            for (int i = 0; i < genders.size(); i++) if (genders.get(i).equalsIgnoreCase(g)) u.genderId = i + 1;
        }
        u.facebookId = fbId;
        u.confirmed = true;
        return issueToken(u);
    }

    private Object emailExists(Map<String, String> q) {
        String email = p(q, "email").trim();
        if (email.isEmpty()) throw new ApiError("Email address is required.");
        return byEmail(email) != null;
    }

    private void mail(String email, String body) {
        mails.put(email.toLowerCase(Locale.ROOT), body);
    }

    // ------------------------------------------------------------------ lookups

    private static boolean allowNull(Map<String, String> q) {
        return "true".equalsIgnoreCase(p(q, "allownull").trim());
    }

    private static List<Object> names(List<String> list, Map<String, String> q) {
        List<Object> out = new ArrayList<Object>();
        if (allowNull(q)) out.add(map("Id", 0, "Title", p(q, "nulltext")));
        for (int i = 0; i < list.size(); i++) out.add(map("Id", i + 1, "Title", list.get(i)));
        return out;
    }

    private static List<Object> lookup(Iterable<Item> items, Map<String, String> q, boolean withLogo) {
        List<Object> out = new ArrayList<Object>();
        if (allowNull(q)) out.add(withLogo ? map("Id", 0, "Title", p(q, "nulltext"), "Logo", null)
                : map("Id", 0, "Title", p(q, "nulltext")));
        for (Item it : items) {
            out.add(withLogo ? map("Id", it.id, "Title", it.title, "Logo", it.logo) : map("Id", it.id, "Title", it.title));
        }
        return out;
    }

    private List<Item> gamePlatforms() {
        List<Item> out = new ArrayList<Item>();
        for (Item it : platforms.values()) if ("games".equals(it.group)) out.add(it);
        return out;
    }

    private Object lookupPlatforms(Map<String, String> q) {
        return lookup(gamePlatforms(), q, true);
    }

    private Object lookupBrands(Map<String, String> q) {
        int type = num(q, "type", 0);
        List<Item> used = new ArrayList<Item>();
        for (Item b : brands.values()) {
            for (Product pr : products.values()) {
                if (pr.brand == b.id && (type == 0 || pr.type == type)) {
                    used.add(b);
                    break;
                }
            }
        }
        return lookup(used, q, false);
    }

    private Object lookupFeatures(Map<String, String> q) {
        List<Object> out = new ArrayList<Object>();
        if (allowNull(q)) out.add(map("Id", 0, "Title", p(q, "nulltext"), "Values", new ArrayList<Object>()));
        for (Item f : features.values()) {
            List<Object> values = new ArrayList<Object>();
            for (Item v : f.values) values.add(map("Id", v.id, "Title", v.title));
            out.add(map("Id", f.id, "Title", f.title, "Values", values));
        }
        return out;
    }

    // ------------------------------------------------------------------ home

    private static int platformParam(Map<String, String> q) {
        return num(q, "platform", 2);
    }

    private Object gameTheater(Map<String, String> q) {
        int platform = platformParam(q);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : theater) if (((Integer) t.get("VersionId")) == platform) out.add(t);
        return out;
    }

    private Map<String, Object> game(Product pr, Offering off, ZoneOffer z) {
        return map("GameId", pr.id, "ZoneId", z.zone, "PlatformId", off.platform, "GameTitle", pr.title,
                "LargeThumbImage", off.image, "ReleaseDate", off.releaseDate, "Rating", off.rating);
    }

    private Object topGames(Map<String, String> q) {
        final int platform = platformParam(q);
        List<Product> games = new ArrayList<Product>();
        for (Product pr : products.values()) {
            Offering off = offering(pr, platform);
            if (pr.type == 2 && off != null && off.rating > 0) games.add(pr);
        }
        Collections.sort(games, new Comparator<Product>() {
            public int compare(Product a, Product b) {
                int r = offering(b, platform).rating - offering(a, platform).rating;
                return r != 0 ? r : a.id - b.id;
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Product pr : games.subList(0, Math.min(10, games.size()))) {
            Offering off = offering(pr, platform);
            ZoneOffer z = off.zones.get(0);
            for (ZoneOffer x : off.zones) {
                if (x.status == 3 || x.status == 4) {
                    z = x;
                    break;
                }
            }
            out.add(game(pr, off, z));
        }
        return out;
    }

    private Object bestSelling(Map<String, String> q) {
        int platform = platformParam(q);
        final Map<Integer, Integer> units = new LinkedHashMap<Integer, Integer>();
        final Map<Integer, Integer> zoneOf = new HashMap<Integer, Integer>();
        for (User u : users) {
            for (Order o : u.orders) {
                if ("Cancelled".equals(o.status)) continue;
                for (Line l : o.lines) {
                    Product pr = products.get(l.product);
                    if (l.platform != platform || pr == null || pr.type != 2) continue;
                    Integer had = units.get(l.product);
                    units.put(l.product, (had == null ? 0 : had) + l.quantity);
                    if (!zoneOf.containsKey(l.product)) zoneOf.put(l.product, l.zone);
                }
            }
        }
        List<Integer> ids = new ArrayList<Integer>(units.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                int r = units.get(b) - units.get(a);
                return r != 0 ? r : a - b;
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Integer id : ids.subList(0, Math.min(10, ids.size()))) {
            Product pr = products.get(id);
            Offering off = offering(pr, platform);
            ZoneOffer z = zoneOffer(off, zoneOf.get(id));
            if (off == null) continue;
            out.add(game(pr, off, z != null ? z : off.zones.get(0)));
        }
        return out;
    }

    private Object comingSoon(Map<String, String> q) {
        int platform = platformParam(q);
        List<Object> out = new ArrayList<Object>();
        for (Product pr : products.values()) {
            Offering off = offering(pr, platform);
            if (pr.type != 2 || off == null) continue;
            for (ZoneOffer z : off.zones) {
                if (z.status == 2) {
                    out.add(game(pr, off, z));
                    break;
                }
            }
        }
        return out;
    }

    private Object shareLink(Map<String, String> q) { // never an error: the app casts the answer to String
        String product = p(q, "product").trim();
        String platform = p(q, "platform").trim();
        String url = "https://shop.example/product/" + toInt(product, 0);
        if (toInt(platform, 0) != 0) url += "?platform=" + toInt(platform, 0);
        return url;
    }

    // ------------------------------------------------------------------ catalog

    private static Offering offering(Product pr, int platform) {
        if (pr == null) return null;
        for (Offering o : pr.platforms) if (o.platform == platform) return o;
        return null;
    }

    private static ZoneOffer zoneOffer(Offering off, Integer zone) {
        if (off == null || zone == null) return null;
        for (ZoneOffer z : off.zones) if (z.zone == zone) return z;
        return null;
    }

    private String title(Map<Integer, Item> items, int id) {
        Item it = items.get(id);
        return it == null ? "" : it.title;
    }

    private static String squash(String s) {
        return s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private Object list(Map<String, String> q) {
        int type = num(q, "type", 0), version = num(q, "versionid", 0), brand = num(q, "brandid", 0);
        int age = num(q, "agegroupid", 0), genre = num(q, "categoryid", 0), support = num(q, "supportfeature", 0);
        int players = num(q, "numberofplayers", 0), status = num(q, "status", 0);
        int pageSize = num(q, "pagesize", 10), pageIndex = Math.max(0, num(q, "pageindex", 0));
        if (pageSize <= 0) pageSize = 10;
        String text = squash(p(q, "q"));
        Double rating = null;
        try {
            if (!p(q, "rating").trim().isEmpty()) rating = Double.valueOf(p(q, "rating").trim());
        } catch (NumberFormatException ignored) {
            // not a number: no rating filter
        }
        List<Object> matches = new ArrayList<Object>();
        for (Product pr : products.values()) {
            if (type != 0 && pr.type != type) continue;
            if (brand != 0 && pr.brand != brand) continue;
            if (age != 0 && pr.ageGroup != age) continue;
            if (genre != 0 && !pr.genres.contains(genre)) continue;
            if (support != 0 && !pr.supportFeatures.contains(support)) continue;
            if (players != 0 && !pr.featureValues.contains(players)) continue;
            if (!text.isEmpty() && !squash(pr.title).contains(text)) continue;
            Offering chosen = null;
            ZoneOffer zone = null;
            for (Offering off : pr.platforms) {
                if (version != 0 && off.platform != version) continue;
                if (rating != null && !(off.rating > rating)) continue;
                for (ZoneOffer z : off.zones) {
                    if (status == 0 || z.status == status) {
                        zone = z;
                        break;
                    }
                }
                if (zone != null) {
                    chosen = off;
                    break;
                }
            }
            if (chosen != null) matches.add(listItem(pr, chosen, zone));
        }
        int from = Math.min(matches.size(), pageIndex * pageSize);
        int to = Math.min(matches.size(), from + pageSize);
        return map("Total", matches.size(), "PageIndex", pageIndex, "PageSize", pageSize,
                "List", new ArrayList<Object>(matches.subList(from, to)));
    }

    /** One row that serves Product, GameProduct and SearchObject alike. */
    private Map<String, Object> listItem(Product pr, Offering off, ZoneOffer z) {
        List<String> zoneTitles = new ArrayList<String>();
        for (ZoneOffer x : off.zones) zoneTitles.add(title(zones, x.zone));
        List<String> featureText = new ArrayList<String>();
        for (Map<String, Object> f : featureList(pr)) featureText.add(f.get("Title") + ": " + f.get("Value"));
        for (Integer sf : pr.supportFeatures) featureText.add(title(supportFeatures, sf));
        List<Object> plats = new ArrayList<Object>();
        for (Offering o : pr.platforms) {
            Item it = platforms.get(o.platform);
            plats.add(map("Id", o.platform, "Title", it == null ? "" : it.title, "Logo", it == null ? null : it.logo));
        }
        Item age = ageGroups.get(pr.ageGroup);
        Map<String, Object> m = map("Id", pr.id + "-" + off.platform + "-" + z.zone, "Title", pr.title,
                "Image", off.image, "Publisher", title(brands, pr.brand), "ReleaseDate", off.releaseDate,
                "Price", money(z.price), "Status", title(statuses, z.status), "Summary", pr.summary);
        m.put("Features", featureText.isEmpty() ? null : join(featureText, ", "));
        m.put("Zones", join(zoneTitles, " , "));
        m.put("Rating", off.rating);
        m.put("AgeGroupImage", age == null ? null : age.logo);
        m.put("AgeGroupTitle", age == null ? null : age.title);
        m.put("PlatformName", title(platforms, off.platform));
        m.put("ZoneName", title(zones, z.zone));
        m.put("HasOffer", z.offer > 0);
        m.put("Platforms", plats);
        return m;
    }

    /** The product's features, number of players first (seed order of the feature groups). */
    private List<Map<String, Object>> featureList(Product pr) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Item f : features.values()) {
            for (Item v : f.values) {
                if (pr.featureValues.contains(v.id)) {
                    out.add(map("Id", f.id, "Title", f.title, "ValueId", v.id, "Value", v.title));
                }
            }
        }
        return out;
    }

    private Object details(Map<String, String> q) {
        String[] id = p(q, "id").trim().split("-");
        Product pr = products.get(toInt(id[0], -1));
        if (pr == null) throw new ApiError("Product not found.");
        Offering off = id.length > 1 ? offering(pr, toInt(id[1], -1)) : null;
        if (off == null) off = pr.platforms.get(0);
        ZoneOffer zone = id.length > 2 ? zoneOffer(off, toInt(id[2], -1)) : null;
        if (zone == null) zone = off.zones.get(0);

        List<Object> genreList = new ArrayList<Object>();
        for (Integer g : pr.genres) genreList.add(map("Id", g, "Title", title(genres, g)));
        List<Object> supportList = new ArrayList<Object>();
        for (Integer s : pr.supportFeatures) supportList.add(map("Id", s, "Title", title(supportFeatures, s)));
        List<Object> plats = new ArrayList<Object>();
        for (Offering o : pr.platforms) {
            List<Object> zs = new ArrayList<Object>();
            for (ZoneOffer z : o.zones) {
                zs.add(map("Id", z.zone, "Title", title(zones, z.zone), "StatusId", z.status,
                        "Status", title(statuses, z.status), "Price", money(z.price), "Image", z.image));
            }
            Item it = platforms.get(o.platform);
            plats.add(map("Id", o.platform, "Title", it == null ? "" : it.title, "Image", o.image,
                    "Logo", it == null ? null : it.logo, "Zones", zs, "Rating", o.rating, "ReleaseDate", o.releaseDate));
        }
        Item age = ageGroups.get(pr.ageGroup);
        Map<String, Object> m = map("ProductId", pr.id, "SelectedPlatformId", off.platform, "SelectedZoneId", zone.zone,
                "Title", pr.title, "Summary", pr.summary, "Description", pr.description, "Genres", genreList);
        m.put("Type", map("Id", pr.type, "Title", title(types, pr.type)));
        m.put("Publisher", map("Id", pr.brand, "Title", title(brands, pr.brand)));
        m.put("AgeGroup", map("Id", pr.ageGroup, "Title", age == null ? "" : age.title, "Logo", age == null ? null : age.logo));
        m.put("SupportingFeatures", supportList);
        m.put("Features", featureList(pr));
        m.put("Sceenshots", pr.screenshots);
        m.put("TrailerURL", pr.trailer);
        m.put("Platforms", plats);
        return m;
    }

    // ------------------------------------------------------------------ profile

    private String nameAt(List<String> list, int pos) {
        return pos >= 1 && pos <= list.size() ? list.get(pos - 1) : "";
    }

    private Map<String, Object> profileMap(User u) {
        List<Item> plats = gamePlatforms();
        Map<String, Object> m = map("Id", u.id, "Email", u.email, "TitleId", u.titleId, "Title", nameAt(titles, u.titleId),
                "FirstName", u.firstName, "LastName", u.lastName, "GenderId", u.genderId, "Gender", nameAt(genders, u.genderId));
        m.put("NationalityId", u.nationalityId);
        m.put("Nationality", nameAt(countries, u.nationalityId));
        m.put("DayOfBirth", u.day);
        m.put("MonthOfBirth", u.month);
        m.put("YearOfBirth", u.year);
        m.put("Mobile", u.mobile);
        m.put("Phone", u.phone);
        m.put("Address", u.address);
        m.put("City", u.city);
        m.put("CountryId", u.countryId);
        m.put("Country", nameAt(countries, u.countryId));
        // A position in Lookup/Platforms?allownull=true (0 = none), as the profile screen uses it.
        m.put("PreferedPlatformId", u.platformPos);
        m.put("PreferedPlatform", u.platformPos >= 1 && u.platformPos <= plats.size() ? plats.get(u.platformPos - 1).title : "");
        return m;
    }

    private Object profile(User u) {
        return profileMap(u);
    }

    private Object updateProfile(User u, Map<String, String> q) {
        fillProfile(u, q, "title_id", "first_name", "last_name", "gender_id", "nationality_id",
                "birth_day", "birth_month", "birth_year", "country_id");
        u.platformPos = position(num(q, "platform_id", 0), gamePlatforms().size());
        return true;
    }

    // ------------------------------------------------------------------ cart and wish list

    private static String key(int product, int platform, int zone) {
        return product + "-" + platform + "-" + zone;
    }

    private Line line(int product, int platform, int zone, int quantity) {
        Line l = new Line();
        l.product = product;
        l.platform = platform;
        l.zone = zone;
        l.quantity = quantity;
        l.id = nextLineId++;
        return l;
    }

    /** The zone named by product_id, platform_id and zone_id, or an ApiError. */
    private ZoneOffer requireZone(Map<String, String> q) {
        Product pr = products.get(num(q, "product_id", -1));
        ZoneOffer z = zoneOffer(offering(pr, num(q, "platform_id", -1)), num(q, "zone_id", -1));
        if (z == null) throw new ApiError("Item not found.");
        return z;
    }

    private static int quantity(Map<String, String> q) {
        int n = num(q, "quantity", 1);
        if (n < 1) throw new ApiError("Invalid quantity.");
        return n;
    }

    private Object cartAdd(User u, Map<String, String> q) {
        ZoneOffer z = requireZone(q);
        if (z.status == 2) throw new ApiError("This item is not released yet; pre-order it instead.");
        if (z.status != 3 && z.status != 4) throw new ApiError("This item is out of stock.");
        return addTo(u.cart, q);
    }

    /** Adds the request's quantity to its line in lines, starting a new line when there is none; at most 99. */
    private Object addTo(Map<String, Line> lines, Map<String, String> q) {
        int n = quantity(q);
        String k = key(num(q, "product_id", 0), num(q, "platform_id", 0), num(q, "zone_id", 0));
        Line l = lines.get(k);
        if (l == null) {
            l = line(num(q, "product_id", 0), num(q, "platform_id", 0), num(q, "zone_id", 0), 0);
            lines.put(k, l);
        }
        l.quantity = Math.min(99, l.quantity + n);
        return true;
    }

    private Object cartUpdate(User u, Map<String, String> q) {
        Line l = u.cart.get(key(num(q, "product_id", 0), num(q, "platform_id", 0), num(q, "zone_id", 0)));
        if (l == null) throw new ApiError("This item is not in your cart.");
        l.quantity = Math.min(99, quantity(q));
        return true;
    }

    private static Object remove(Map<String, Line> lines, Map<String, String> q) {
        lines.remove(key(num(q, "product_id", 0), num(q, "platform_id", 0), num(q, "zone_id", 0)));
        return true; // also when already gone: a retried request must not fail
    }

    private static Object cartCount(User u) {
        int n = 0;
        for (Line l : u.cart.values()) n += l.quantity;
        return n;
    }

    private Object preorder(User u, Map<String, String> q) {
        ZoneOffer z = requireZone(q);
        if (z.status != 2) throw new ApiError("This item can't be pre-ordered.");
        return addTo(u.preorders, q);
    }

    private Object cartList(User u) {
        List<Object> out = new ArrayList<Object>();
        for (Line l : u.cart.values()) {
            ZoneOffer z = zoneOffer(offering(products.get(l.product), l.platform), l.zone);
            Map<String, Object> m = lineFields(l, z);
            m.put("OfferValue", money(z.offer * l.quantity));
            m.put("Quantity", l.quantity);
            m.put("UnitPrice", z.price / 100.0);
            m.put("TotalPrice", z.price * l.quantity / 100.0);
            m.put("NetPrice", (z.price - z.offer) * l.quantity / 100.0);
            out.add(m);
        }
        return out;
    }

    /** The fields that cart and wish-list lines share. */
    private Map<String, Object> lineFields(Line l, ZoneOffer z) {
        Product pr = products.get(l.product);
        Item plat = platforms.get(l.platform);
        Map<String, Object> m = map("ProductId", l.product, "PlatformId", l.platform, "ZoneId", l.zone,
                "Title", pr.title, "Image", offering(pr, l.platform).image, "Price", money(z.price));
        m.put("PlatformTitle", plat == null ? "" : plat.title);
        m.put("PlatformImage", plat == null ? null : plat.logo);
        m.put("ZoneTitle", title(zones, l.zone));
        return m;
    }

    private Object cartInfo(User u) {
        int items = 0, offers = 0;
        long total = 0, offer = 0;
        for (Line l : u.cart.values()) {
            ZoneOffer z = zoneOffer(offering(products.get(l.product), l.platform), l.zone);
            items += l.quantity;
            total += (z.price - z.offer) * l.quantity;
            offer += z.offer * l.quantity;
            if (z.offer > 0) offers++;
        }
        return map("TotalItems", items, "TotalValue", total / 100.0, "OfferValue", money(offer), "OfferCount", offers);
    }

    private Object wishAdd(User u, Map<String, String> q) {
        requireZone(q);
        int product = num(q, "product_id", 0), platform = num(q, "platform_id", 0), zone = num(q, "zone_id", 0);
        String k = key(product, platform, zone);
        if (!u.wishlist.containsKey(k)) u.wishlist.put(k, line(product, platform, zone, 1));
        return true;
    }

    private Object wishList(User u) {
        List<Object> out = new ArrayList<Object>();
        for (Line l : u.wishlist.values()) {
            ZoneOffer z = zoneOffer(offering(products.get(l.product), l.platform), l.zone);
            Map<String, Object> m = lineFields(l, z);
            m.put("WishlistId", l.id);
            m.put("StatusId", z.status);
            m.put("OfferValue", money(z.offer));
            m.put("NetPrice", money(z.price - z.offer));
            out.add(m);
        }
        return out;
    }

    // ------------------------------------------------------------------ orders

    /** Fills the order's item snapshot and total from the catalog as it is now. */
    private void snapshot(Order o) {
        o.items.clear();
        o.total = 0;
        for (Line l : o.lines) {
            Product pr = products.get(l.product);
            Offering off = offering(pr, l.platform);
            ZoneOffer z = zoneOffer(off, l.zone);
            if (z == null) throw new IllegalStateException("seed order line names an unknown item: " + key(l.product, l.platform, l.zone));
            long amount = (z.price - z.offer) * l.quantity;
            o.total += amount;
            Item plat = platforms.get(l.platform);
            o.items.add(map("ProductId", l.product, "PlatformId", l.platform, "ZoneId", l.zone, "Title", pr.title,
                    "Image", off.image, "Platform", plat == null ? "" : plat.title, "PlatformImage", plat == null ? null : plat.logo,
                    "Zone", title(zones, l.zone), "Quantity", l.quantity, "TotalAmount", money(amount)));
        }
    }

    private Object orderCreate(User u, Map<String, String> q) {
        if (u.cart.isEmpty()) throw new ApiError("Your cart is empty.");
        String mobile = p(q, "mobile").trim(), city = p(q, "city").trim(), address = p(q, "address").trim();
        if (mobile.isEmpty()) throw new ApiError("Please enter your mobile number.");
        if (city.isEmpty()) throw new ApiError("Please enter your city.");
        if (address.isEmpty()) throw new ApiError("Please enter your address.");
        String country = null;
        for (String c : countries) if (c.equalsIgnoreCase(p(q, "country").trim())) country = c;
        if (country == null) throw new ApiError("Please choose a country.");
        Order o = new Order();
        o.number = nextOrderNumber++;
        o.date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        o.status = "New Order";
        o.mobile = mobile;
        o.phone = p(q, "phone").trim();
        o.city = city;
        o.address = address;
        o.country = country;
        o.lines.addAll(u.cart.values());
        snapshot(o);
        u.orders.add(o);
        u.cart.clear();
        return o.number;
    }

    private Object history(User u) {
        List<Object> out = new ArrayList<Object>();
        for (int i = u.orders.size() - 1; i >= 0; i--) {
            Order o = u.orders.get(i);
            out.add(map("OrderNumber", String.valueOf(o.number), "OrderDate", o.date, "OrderStatus", o.status,
                    "TotalAmount", money(o.total), "Items", o.items));
        }
        return out;
    }

    private Order order(User u, Map<String, String> q) {
        int number = num(q, "id", -1);
        for (Order o : u.orders) if (o.number == number) return o;
        throw new ApiError("Order not found.");
    }

    private Object orderDetails(User u, Map<String, String> q) {
        Order o = order(u, q);
        Map<String, Object> address = profileMap(u);
        address.put("Mobile", o.mobile);
        address.put("Phone", o.phone);
        address.put("Address", o.address);
        address.put("City", o.city);
        address.put("Country", o.country);
        address.put("CountryId", 0); // the app's order screen shows a one-entry country list
        return map("Address", address, "OrderNumber", String.valueOf(o.number), "OrderStatus", o.status);
    }

    private Object orderMove(User u, Map<String, String> q, String from, String to, String refusal) {
        Order o = order(u, q);
        if (!o.status.equalsIgnoreCase(from)) throw new ApiError(refusal);
        o.status = to;
        return true;
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String join(List<String> parts, String sep) {
        StringBuilder b = new StringBuilder();
        for (String s : parts) {
            if (b.length() > 0) b.append(sep);
            b.append(s);
        }
        return b.toString();
    }

    private static long cents(String price) {
        return new BigDecimal(price).movePointRight(2).longValue();
    }

    static String money(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
