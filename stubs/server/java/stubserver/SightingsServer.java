/*
 * Stand-in for the sightings web service behind Constant.kURL, which cannot be had here.
 * A small working server on this machine (JDK HttpServer): it serves the projects, taxonomy,
 * locations and abundance types of its seed file (seed.json beside it), keeps users with their
 * passwords, stores uploaded sightings and photos and counts them, answers update counts from
 * the modification dates of its data, and serves plain placeholder images for the URLs it hands out.
 * Run: java -cp ... stubserver.SightingsServer PORT
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class SightingsServer {
    public static final String API = "/api/V2/";

    private final HttpServer http;
    private final String base;
    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    /** Every stored sighting: its fields, plus the photos' bytes. */
    public final List<Map<String, List<String>>> sightings = new ArrayList<>();
    public final List<List<byte[]>> photos = new ArrayList<>();
    /** The path and query of every request, as sent. */
    public final List<String> requests = new ArrayList<>();

    public SightingsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + API;
        try (InputStream in = SightingsServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement user : seed.getAsJsonArray("users"))
            addUser(user.getAsJsonObject());
        http.createContext(API, this::handle);
    }

    /** The value for Constant.kURL. */
    public String baseUrl() {
        return base;
    }

    public SightingsServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SightingsServer server = new SightingsServer(Integer.parseInt(args[0])).start();
        System.out.println("Sightings server at " + server.baseUrl());
    }

    // ------------------------------------------------------------------ requests

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(API.length());
        requests.add(exchange.getRequestURI().toString());
        Map<String, List<String>> params = new HashMap<>();
        List<byte[]> files = new ArrayList<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data"))
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        else
            parseForm(new String(body, StandardCharsets.UTF_8), params);

        if (name.startsWith("images/")) {
            reply(exchange, 200, "image/png", placeholder(name));
            return;
        }
        Object answer;
        switch (name) {
            case "GetPublicProjects": answer = projects(); break;
            case "GetServerTaxonomyUpdates": answer = updates(site(params), first(params, "LastCacheDate")); break;
            case "GetSpeciesCategories": answer = table(params, "categories"); break;
            case "GetCategoryGroups": answer = table(params, "groups"); break;
            case "GetCategorySpecies": answer = species(site(params)); break;
            case "GetLocations": answer = table(params, "locations"); break;
            case "GetLocationSpecies": answer = locationSpecies(site(params)); break;
            case "GetCategoryAttributes": answer = table(params, "attributes"); break;
            case "GetAttributeOptions": answer = table(params, "options"); break;
            case "GetAbundanceTypes": answer = seed.getAsJsonArray("abundanceTypes"); break;
            case "Register": answer = register(params); break;
            case "Login": answer = login(first(params, "Username"), first(params, "Password")); break;
            case "GetUserSightingCount": answer = userSightingCount(params); break;
            case "UploadSighting": answer = upload(params, files); break;
            default:
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        reply(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("Message", text);
        return message;
    }

    // ------------------------------------------------------------------ data

    private JsonObject site(String siteID) {
        JsonObject sites = seed.getAsJsonObject("sites");
        return sites.has(siteID) ? sites.getAsJsonObject(siteID) : null;
    }

    private String site(Map<String, List<String>> params) {
        return first(params, "SiteID");
    }

    private JsonArray table(Map<String, List<String>> params, String table) {
        JsonObject site = site(site(params));
        return site == null ? new JsonArray() : withImages(site.getAsJsonArray(table));
    }

    /** Resolves image links to this server and colour codes to Base64 PNG thumbnails. */
    private JsonArray withImages(JsonArray rows) {
        JsonArray out = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            for (String key : new ArrayList<>(row.keySet())) {
                JsonElement value = row.get(key);
                if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
                    continue;
                String text = value.getAsString();
                if (key.equals("ThumbnailBytes") && text.startsWith("#"))
                    row.addProperty(key, Base64.getEncoder().encodeToString(png(Color.decode(text), 48)));
                else if (text.contains("{base}"))
                    row.addProperty(key, text.replace("{base}", base));
            }
            out.add(row);
        }
        return out;
    }

    private JsonObject categoryOf(JsonObject site, int categoryID) {
        for (JsonElement category : site.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("CategoryID").getAsInt() == categoryID)
                return category.getAsJsonObject();
        }
        return null;
    }

    private JsonArray species(String siteID) {
        JsonObject site = site(siteID);
        if (site == null)
            return new JsonArray();
        JsonArray rows = withImages(site.getAsJsonArray("species"));
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            JsonObject category = categoryOf(site, row.get("SpeciesTypeID").getAsInt());
            row.addProperty("SpeciesTypeDescription", category.get("Description").getAsString());
            row.addProperty("SpeciesTypeDescriptionPlural", category.get("DescriptionPlural").getAsString());
            row.addProperty("SpeciesTypeSortOrder", category.get("SortOrder").getAsInt());
        }
        return rows;
    }

    private JsonArray locationSpecies(String siteID) {
        JsonObject site = site(siteID);
        if (site == null)
            return new JsonArray();
        JsonArray rows = new JsonArray();
        for (JsonElement element : site.getAsJsonArray("locationSpecies")) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            row.addProperty("ThumbnailBytes", Base64.getEncoder().encodeToString(png(Color.decode("#6A994E"), 48)));
            row.addProperty("SpeciesTypeSortOrder", categoryOf(site, row.get("SpeciesTypeID").getAsInt()).get("SortOrder").getAsInt());
            rows.add(row);
        }
        return rows;
    }

    private JsonArray projects() {
        JsonArray rows = withImages(seed.getAsJsonArray("projects"));
        for (JsonElement element : rows) {
            JsonObject project = element.getAsJsonObject();
            project.addProperty("SightingCount", countSightings(null, project.get("ProjectID").getAsString()));
        }
        return rows;
    }

    /** Items of the site changed after the given date (yyyy-MM-dd compares as text). */
    private JsonObject updates(String siteID, String lastCacheDate) {
        JsonObject counts = new JsonObject();
        JsonObject site = site(siteID);
        counts.addProperty("Locations", site == null ? 0 : changedAfter(site.getAsJsonArray("locations"), lastCacheDate));
        counts.addProperty("Species", site == null ? 0 : changedAfter(site.getAsJsonArray("species"), lastCacheDate));
        return counts;
    }

    private static int changedAfter(JsonArray rows, String date) {
        int count = 0;
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get("Modified").getAsString().compareTo(date == null ? "" : date) > 0)
                count++;
        }
        return count;
    }

    // ------------------------------------------------------------------ users and sightings

    private JsonObject addUser(JsonObject fields) {
        JsonObject user = fields.deepCopy();
        user.addProperty("AuthorID", users.size() + 1);
        user.addProperty("ProfileImageUrl", base + "images/user-" + (users.size() + 1) + ".png");
        users.add(user);
        return user;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"AuthorID", "Username", "FirstName", "LastName", "ProfileImageUrl"})
            answer.add(key, user.get(key));
        answer.addProperty("SightingCount", countSightings(user.get("AuthorID").getAsString(), null));
        return answer;
    }

    private JsonObject findUser(String nameOrEmail) {
        for (JsonObject user : users) {
            if (user.get("Username").getAsString().equalsIgnoreCase(nameOrEmail)
                    || user.get("Email").getAsString().equalsIgnoreCase(nameOrEmail))
                return user;
        }
        return null;
    }

    private JsonObject register(Map<String, List<String>> params) {
        String[] keys = {"Username", "Email", "FirstName", "LastName", "Password"};
        JsonObject fields = new JsonObject();
        for (String key : keys) {
            String value = first(params, key);
            if (value == null || value.isEmpty())
                return message("Please enter " + key);
            fields.addProperty(key, value);
        }
        if (findUser(fields.get("Username").getAsString()) != null || findUser(fields.get("Email").getAsString()) != null)
            return message("That username or e-mail is already registered.");
        return publicUser(addUser(fields));
    }

    private JsonObject login(String nameOrEmail, String password) {
        JsonObject user = nameOrEmail == null ? null : findUser(nameOrEmail);
        if (user == null || !user.get("Password").getAsString().equals(password))
            return message("Invalid username or password.");
        return publicUser(user);
    }

    private int countSightings(String authorID, String projectID) {
        int count = 0;
        for (Map<String, List<String>> sighting : sightings) {
            if ((authorID == null || authorID.equals(first(sighting, "AuthorID")))
                    && (projectID == null || projectID.equals(first(sighting, "SightingProjectID"))))
                count++;
        }
        return count;
    }

    private boolean isUser(String authorID) {
        for (JsonObject user : users) {
            if (user.get("AuthorID").getAsString().equals(authorID))
                return true;
        }
        return false;
    }

    private JsonObject userSightingCount(Map<String, List<String>> params) {
        String authorID = first(params, "UserID");
        if (!isUser(authorID))
            return message("Unknown user.");
        JsonObject answer = new JsonObject();
        answer.addProperty("SightingCount", countSightings(authorID, first(params, "SiteID")));
        return answer;
    }

    private JsonObject upload(Map<String, List<String>> params, List<byte[]> files) {
        String authorID = first(params, "AuthorID");
        if (!isUser(authorID))
            return message("Please log in before uploading.");
        if (site(first(params, "SightingProjectID")) == null)
            return message("Unknown project.");
        for (byte[] file : files) {
            if (file.length < 3 || (file[0] & 0xFF) != 0xFF || (file[1] & 0xFF) != 0xD8)
                return message("Photos must be JPEG images.");
        }
        sightings.add(params);
        photos.add(files);
        JsonObject answer = new JsonObject();
        answer.addProperty("SightingID", sightings.size());
        return answer;
    }

    // ------------------------------------------------------------------ encodings

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, List<String>> params) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                continue;
            try {
                params.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), k -> new ArrayList<>())
                        .add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Splits a multipart body into its text fields and its file parts. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> params, List<byte[]> files) {
        // ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length();
            if (text.startsWith("--", headersStart))
                break;
            headersStart += 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0)
                break;
            String headers = text.substring(headersStart, headersEnd);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            if (headers.contains("filename="))
                files.add(content);
            else
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            start = next + 2;
        }
    }

    private static byte[] png(Color colour, int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A solid image whose colour follows its name, so different images look different. */
    private static byte[] placeholder(String name) {
        return png(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65535f, 0.45f, 0.75f), 240);
    }
}
