/*
 * DropServer - a stand-in for the One Billion Drop app's web service (POST /ws), and for the two
 * Google Places web-service calls the place picker makes (autocomplete and details), for local runs.
 * Everything is kept in memory and lost when it stops. JDK only.
 *
 * Start from the checkout root:  java stubs/server/DropServer.java [port]   (default 8080)
 * Data files categories.txt and places.txt are looked up in the directory given by the system
 * property dropserver.dir, else in stubs/server/, else in the working directory.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DropServer {

    static class User { String id, name, email, password, address, country, org, avatar = ""; }
    static class Post { String userId, id, catId, catName, subId, subName, address, lat, lng, message, image = "", created; }
    static class Category { String id, name; List<String[]> subs = new ArrayList<>(); }
    static class Place { String id, name, desc; double lat, lng; }
    static class Upload { String filename; byte[] data; Upload(String f, byte[] d) { filename = f; data = d; } }
    /** Thrown to refuse a request; becomes {"message_code":0,"message":...}. */
    static class Refusal extends RuntimeException { Refusal(String m) { super(m); } }

    static final List<Category> categories = new ArrayList<>();
    static final List<Place> places = new ArrayList<>();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Set<String>> following = new HashMap<>(); // follower id -> followed ids
    static final List<Post> posts = new ArrayList<>();                 // creation order
    static final Map<String, byte[]> files = new HashMap<>();
    static int nextUserId = 1, nextPostId = 1, nextFileId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        loadCategories(dataFile("categories.txt"));
        loadPlaces(dataFile("places.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/ws", ex -> handle(ex, DropServer::ws));
        server.createContext("/files/", ex -> handle(ex, DropServer::file));
        server.createContext("/maps/api/place/autocomplete/json", ex -> handle(ex, DropServer::autocomplete));
        server.createContext("/maps/api/place/details/json", ex -> handle(ex, DropServer::details));
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("DropServer listening on http://0.0.0.0:" + port + "/ (POST /ws, GET /files/<name>, GET /maps/api/place/...)");
    }

    // ---------------------------------------------------------------- data files

    static Path dataFile(String name) {
        String dir = System.getProperty("dropserver.dir");
        if (dir != null) return Path.of(dir, name);
        Path p = Path.of("stubs", "server", name);
        if (Files.exists(p)) return p;
        if (Files.exists(Path.of(name))) return Path.of(name);
        System.err.println("Cannot find " + name + ": run from the checkout root, or pass -Ddropserver.dir=DIR");
        System.exit(1);
        return null;
    }

    static void loadCategories(Path file) throws IOException {
        int subId = 1;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank()) continue;
            String[] parts = line.split("\\|", 2);
            Category c = new Category();
            c.id = String.valueOf(categories.size() + 1);
            c.name = parts[0].trim();
            if (parts.length > 1)
                for (String s : parts[1].split(";"))
                    if (!s.isBlank()) c.subs.add(new String[]{String.valueOf(subId++), s.trim()});
            categories.add(c);
        }
    }

    static void loadPlaces(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f.length < 5) continue;
            Place p = new Place();
            p.id = f[0].trim(); p.name = f[1].trim(); p.desc = f[2].trim();
            p.lat = Double.parseDouble(f[3].trim()); p.lng = Double.parseDouble(f[4].trim());
            places.add(p);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    interface Handler { void run(HttpExchange ex) throws IOException; }

    static void handle(HttpExchange ex, Handler h) throws IOException {
        try {
            h.run(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    json(map("message_code", 0, "message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static void sendJson(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json(value).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)");
    static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body into text fields and file parts, working on bytes. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> fields, Map<String, Upload> uploads) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) throw new Refusal("Multipart body without boundary.");
        String b = bm.group(2) != null ? bm.group(2) : bm.group(1);
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) return;
        pos += delim.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2; // end of delimiter line
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (pos < 2 || headEnd < 0) break;
            String headers = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int start = headEnd + 4, end = indexOf(body, next, start);
            if (end < 0) break;
            String disposition = "";
            for (String h : headers.split("\r\n"))
                if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = h.substring(20);
            Matcher nm = NAME.matcher(disposition), fm = FILENAME.matcher(disposition);
            if (nm.find()) {
                byte[] content = Arrays.copyOfRange(body, start, end);
                if (fm.find()) { if (content.length > 0) uploads.put(nm.group(1), new Upload(fm.group(1), content)); }
                else fields.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + next.length;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON writing

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    static void writeJson(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object o : c) { if (!first) sb.append(','); first = false; writeJson(sb, o); }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : v.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    case '\b' -> sb.append("\\b");
                    case '\f' -> sb.append("\\f");
                    default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- POST /ws

    static void ws(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) throw new Refusal("Use POST.");
            String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> f = new HashMap<>();
            Map<String, Upload> up = new HashMap<>();
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) parseMultipart(body, type, f, up);
            else f.putAll(parseUrlEncoded(new String(body, StandardCharsets.UTF_8)));
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host"))
                    .orElse("localhost:" + ex.getLocalAddress().getPort());
            synchronized (DropServer.class) { reply = action(req(f, "action"), f, up, "http://" + host + "/files/"); }
        } catch (Refusal r) {
            reply = map("message_code", 0, "message", r.getMessage());
        }
        sendJson(ex, reply);
    }

    static String req(Map<String, String> f, String name) {
        String v = f.get(name);
        if (v == null || v.trim().isEmpty()) throw new Refusal("Missing required field: " + name);
        return v.trim();
    }

    static String opt(Map<String, String> f, String name) { return f.getOrDefault(name, "").trim(); }

    static User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Refusal("User not found.");
        return u;
    }

    static User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    static String store(Upload up) {
        String ext = up.filename.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpeg";
        String name = "img" + (nextFileId++) + ext;
        files.put(name, up.data);
        return name;
    }

    static String url(String base, String file) { return file.isEmpty() ? "" : base + file; }

    static Map<String, Object> userFields(User u, String base) {
        return map("user_id", u.id, "name", u.name, "email_id", u.email, "address", u.address,
                "country", u.country, "organisation", u.org, "user_avatar", url(base, u.avatar));
    }

    static Map<String, Object> ok(String message, Map<String, Object> fields) {
        Map<String, Object> m = map("message_code", 1, "message", message);
        m.putAll(fields);
        return m;
    }

    static List<Object> postList(java.util.function.Predicate<Post> which, String base) {
        List<Object> out = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (!which.test(p)) continue;
            User u = users.get(p.userId);
            out.add(map("user_id", p.userId, "post_id", p.id, "category_id", p.catId, "category_name", p.catName,
                    "sub_category_id", p.subId, "sub_category_name", p.subName, "address", p.address,
                    "latitude", p.lat, "longitude", p.lng, "message", p.message, "post_image", url(base, p.image),
                    "post_created", p.created, "name", u.name, "user_avatar", url(base, u.avatar), "email_id", u.email));
        }
        return out;
    }

    static Map<String, Object> action(String action, Map<String, String> f, Map<String, Upload> up, String base) {
        switch (action) {
            case "Login": {
                User u = byEmail(req(f, "email_id"));
                if (u == null || !u.password.equals(f.getOrDefault("password", "")))
                    throw new Refusal("Invalid email or password.");
                return ok("Login successful", userFields(u, base));
            }
            case "Registration": {
                String name = req(f, "name"), email = req(f, "email_id"), password = req(f, "password");
                if (byEmail(email) != null) throw new Refusal("Email already registered.");
                User u = new User();
                u.id = String.valueOf(nextUserId++);
                u.name = name; u.email = email; u.password = f.get("password");
                u.address = opt(f, "address"); u.country = opt(f, "country"); u.org = opt(f, "organisation");
                if (up.containsKey("user_avatar")) u.avatar = store(up.get("user_avatar"));
                users.put(u.id, u);
                return ok("Registration successful", userFields(u, base));
            }
            case "forgot_password": {
                if (byEmail(req(f, "email_id")) == null) throw new Refusal("Email address not found.");
                return map("message_code", 1, "message", "A new password has been sent to your email.");
            }
            case "update_profile": {
                User u = user(req(f, "user_id"));
                if (f.containsKey("name") && !opt(f, "name").isEmpty()) u.name = opt(f, "name");
                if (f.containsKey("address")) u.address = opt(f, "address");
                if (f.containsKey("country")) u.country = opt(f, "country");
                if (f.containsKey("organisation")) u.org = opt(f, "organisation");
                if (up.containsKey("user_avatar")) u.avatar = store(up.get("user_avatar"));
                return ok("Profile updated", userFields(u, base));
            }
            case "Profile_Details": {
                Map<String, Object> m = ok("Profile details", userFields(user(req(f, "user_id")), base));
                m.put("is_followed", 0);
                return m;
            }
            case "get_alluser": {
                User me = user(req(f, "user_id"));
                Set<String> mine = following.getOrDefault(me.id, Set.of());
                List<Object> all = new ArrayList<>();
                for (User u : users.values()) {
                    if (u == me) continue;
                    Map<String, Object> m = userFields(u, base);
                    m.put("is_followed", mine.contains(u.id) ? 1 : 0);
                    all.add(m);
                }
                return map("message_code", 1, "all_users", all);
            }
            case "follow_user": {
                User target = user(req(f, "user_id")), follower = user(req(f, "followed_by"));
                if (target == follower) throw new Refusal("You can't follow yourself.");
                Set<String> set = following.computeIfAbsent(follower.id, k -> new HashSet<>());
                boolean removed = set.remove(target.id);
                if (!removed) set.add(target.id);
                return map("message_code", 1, "message", removed ? "Unfollowed" : "Followed");
            }
            case "add_post": {
                User u = user(req(f, "user_id"));
                String address = opt(f, "address"), lat = opt(f, "latitude"), lng = opt(f, "longitude");
                try { Double.parseDouble(lat); Double.parseDouble(lng); }
                catch (NumberFormatException e) { throw new Refusal("Location is required."); }
                Post p = new Post();
                p.catId = req(f, "category_id");
                p.userId = u.id; p.id = String.valueOf(nextPostId++);
                p.catName = opt(f, "category_name"); p.subId = opt(f, "sub_category_id"); p.subName = opt(f, "sub_category_name");
                for (Category c : categories) { // fill names the form-encoded body doesn't carry
                    if (!c.id.equals(p.catId)) continue;
                    if (p.catName.isEmpty()) p.catName = c.name;
                    for (String[] s : c.subs) if (s[0].equals(p.subId) && p.subName.isEmpty()) p.subName = s[1];
                }
                p.address = address; p.lat = lat; p.lng = lng; p.message = opt(f, "message");
                if (up.containsKey("post_image")) p.image = store(up.get("post_image"));
                p.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                posts.add(p);
                return map("message_code", 1, "message", "Drop added", "post_id", p.id);
            }
            case "Followed_Post_List": {
                User u = user(req(f, "user_id"));
                Set<String> mine = following.getOrDefault(u.id, Set.of());
                return map("message_code", 1, "data", postList(p -> mine.contains(p.userId), base));
            }
            case "user_posts": {
                User u = user(req(f, "user_id"));
                return map("message_code", 1, "data", postList(p -> p.userId.equals(u.id), base));
            }
            case "category_list": {
                List<Object> list = new ArrayList<>();
                for (Category c : categories) {
                    List<Object> subs = new ArrayList<>();
                    for (String[] s : c.subs) subs.add(map("sub_category_id", s[0], "sub_category_name", s[1]));
                    list.add(map("category_id", c.id, "category_name", c.name, "subcat", subs));
                }
                return map("message_code", 1, "category", list);
            }
            default:
                throw new Refusal("Unknown action: " + action);
        }
    }

    // ---------------------------------------------------------------- GET /files/<name>

    static void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (DropServer.class) { data = files.get(name); }
        if (data == null) { send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8)); return; }
        boolean png = data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        send(ex, 200, png ? "image/png" : "image/jpeg", data);
    }

    // ---------------------------------------------------------------- Google Places stand-in

    static void autocomplete(HttpExchange ex) throws IOException {
        // Only input is read. The Places service also needs a key parameter and answers
        // REQUEST_DENIED without one, while this stub ignores key and every other parameter.
        String input = parseUrlEncoded(ex.getRequestURI().getRawQuery()).getOrDefault("input", "").trim();
        if (input.isEmpty()) {
            sendJson(ex, map("status", "INVALID_REQUEST", "predictions", List.of(), "error_message", "input is required"));
            return;
        }
        String q = input.toLowerCase(Locale.ROOT);
        List<Object> predictions = new ArrayList<>();
        // Each loaded place whose name or description contains the input, ignoring case, is
        // offered in file order. Real predictions also carry fields such as terms, types and
        // matched_substrings, which are left out here.
        for (Place p : places)
            if (p.name.toLowerCase(Locale.ROOT).contains(q) || p.desc.toLowerCase(Locale.ROOT).contains(q))
                predictions.add(map("place_id", p.id, "description", p.name + ", " + p.desc,
                        "structured_formatting", map("main_text", p.name, "secondary_text", p.desc)));
        sendJson(ex, map("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions));
    }

    static void details(HttpExchange ex) throws IOException {
        // Only the placeid parameter is read, so a request that names the place with place_id,
        // which the Places service accepts, gets INVALID_REQUEST here.
        String id = parseUrlEncoded(ex.getRequestURI().getRawQuery()).getOrDefault("placeid", "").trim();
        if (id.isEmpty()) {
            sendJson(ex, map("status", "INVALID_REQUEST", "error_message", "placeid is required"));
            return;
        }
        for (Place p : places)
            if (p.id.equals(id)) {
                // The result holds only the id, name, address and location. The Places service
                // returns many more fields, such as address_components, which are absent here.
                sendJson(ex, map("status", "OK", "html_attributions", List.of(), "result", map("place_id", p.id, "name", p.name,
                        "formatted_address", p.name + ", " + p.desc,
                        "geometry", map("location", map("lat", p.lat, "lng", p.lng)))));
                return;
            }
        sendJson(ex, map("status", "NOT_FOUND"));
    }
}
