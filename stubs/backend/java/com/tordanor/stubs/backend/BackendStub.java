/*
 * Backend stand-in (test class path only): a small working replacement of the operator's middleware, which can't be
 * had. JDK HttpServer on loopback at a free port, data from backend-data.json, state kept in memory. Tests and the
 * Robolectric start call start(), which sets the system property tordanor.server.url that getServerUrl() reads.
 * @V3 calls get the envelope {status, errorCode, message, payload}; @V2 calls get bare JSON. Errors: wrong
 * credentials 200 + EC10 (unknown device PID: EC12; an account's security code missing or wrong: EC15), no or expired
 * session HTTP 401, unknown ids HTTP 404, refused
 * account and registration requests HTTP 400 + WG00xx. It serves its own streams (HLS playlists over a generated
 * silent MPEG-TS segment) and images; mailed codes are printed to the log.
 */
package com.tordanor.stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStub {
    public static final String URL_PROPERTY = "tordanor.server.url";
    private static final String JSON = "application/json;charset=UTF-8", HLS = "application/vnd.apple.mpegurl";
    private static final long DAY = 86_400_000L;
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter Z_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static BackendStub current;

    public final String baseUrl;
    /** Last code mailed to each address (registration confirmation, password reset). */
    public final Map<String, String> mailbox = new ConcurrentHashMap<>();
    /** Device tokens pushed by the app and statistics batches received, in arrival order. */
    public final List<JsonElement> pushTokens = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonElement> statistics = Collections.synchronizedList(new ArrayList<>());
    /** Set by a test: the next API answer carries X-Announcement: true, as the middleware flags new announcements. */
    public volatile boolean announce;

    private final JsonObject data;
    private final HttpServer server;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>(), devices = new HashMap<>(); // by cookie / by "mac/serial"
    private final Map<String, String> deviceIds = new HashMap<>(); // identifier given to each device ("mac/serial") at its first login
    private final Map<String, JsonObject> pending = new HashMap<>(); // registrations and password resets by id
    private final String updated = Z_FORMAT.format(Instant.now());
    private final Random random = new Random();
    private final byte[] segment = segment();
    private int nextId = 1000; // for records, profiles and subscribers made here

    /** One subscriber: its account object from the data file (profiles, password, ... edited in place) and its state. */
    private static final class User {
        final JsonObject a;
        int profile;
        final Set<Integer> favChannels = new HashSet<>(), favVods = new HashSet<>(), favShows = new HashSet<>();
        final Set<Integer> watchedVods = new HashSet<>(), watchedEpisodes = new HashSet<>();
        final Map<String, long[]> resume = new HashMap<>(); // "VOD:id" / "EPISODE:id" -> {stoppedTime sec, changed ms}
        final List<JsonObject> records = new ArrayList<>();

        User(JsonObject a) {
            this.a = a;
            profile = a.getAsJsonArray("profiles").size() > 0 ? a.getAsJsonArray("profiles").get(0).getAsJsonObject().get("id").getAsInt() : 0;
        }

        String s(String key) { return a.has(key) ? a.get(key).getAsString() : null; }
    }

    /** An answer other than the normal one: HTTP code plus server error code. */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int http;
        final String code;

        Fail(int http, String code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    /** Starts a fresh stand-in (stopping the previous one), points tordanor.server.url at it and returns its base URL. */
    public static synchronized String start() {
        if (current != null) current.stop();
        try {
            current = new BackendStub();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty(URL_PROPERTY, current.baseUrl);
        return current.baseUrl;
    }

    public static synchronized BackendStub current() { return current; }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("[backend-stub] listening at " + start());
        Thread.currentThread().join();
    }

    public void stop() { server.stop(0); }

    /** Ends every session, as the middleware does when they expire: the next call answers 401. */
    public synchronized void expireSessions() { sessions.clear(); }

    /** Adds a channel (an object as in the data file's "channels") to the line-up, as the operator does in the middleware. */
    public synchronized void addChannel(String channel) { data.getAsJsonArray("channels").add(JsonParser.parseString(channel)); }

    private BackendStub() throws IOException {
        try (Reader r = new InputStreamReader(BackendStub.class.getResourceAsStream("/backend-data.json"), UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement a : data.getAsJsonArray("accounts")) users.add(new User(a.getAsJsonObject()));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        String host = loopback.getHostAddress();
        baseUrl = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange x) {
        try {
            new Call(x).run();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    // region one request

    private final class Call {
        final HttpExchange x;
        final String method, path;
        final Map<String, List<String>> query = new HashMap<>();
        final JsonObject body;
        User user;
        String session; // the caller's session cookie, when known
        Matcher g;

        Call(HttpExchange x) throws IOException {
            this.x = x;
            method = x.getRequestMethod();
            path = x.getRequestURI().getPath().trim().replaceAll("^/+|/+$", "");
            String q = x.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                String[] p = kv.split("=", 2);
                query.computeIfAbsent(decode(p[0]), k -> new ArrayList<>()).add(p.length > 1 ? decode(p[1]) : "");
            }
            String text = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
            JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            if (parsed != null && parsed.isJsonArray() && path.equals("api/v2/stats")) body.add("stats", parsed);
            List<String> cookies = x.getRequestHeaders().getOrDefault("Cookie", List.of());
            for (String header : cookies)
                for (String c : header.split(";"))
                    if (user == null && sessions.containsKey(c.trim().replace("SESSION=", ""))) user = sessions.get(session = c.trim().replace("SESSION=", ""));
        }

        boolean on(String m, String regex) {
            if (!method.equals(m)) return false;
            g = Pattern.compile(regex).matcher(path);
            return g.matches();
        }

        int n(int group) { return Integer.parseInt(g.group(group)); }

        String q(String key) { return query.containsKey(key) ? query.get(key).get(0) : null; }

        int qi(String key, int def) {
            String v = q(key);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        void run() throws IOException {
            try {
                synchronized (BackendStub.this) {
                    if (!media() && !open()) {
                        if (user == null) throw new Fail(401, "401", "No session");
                        if (!account() && !tv() && !vod() && !shows() && !library()) throw new Fail(404, "404", "No route");
                    }
                }
            } catch (Fail f) {
                if (f.http == 404) System.out.println("[backend-stub] 404 " + method + " " + path + ": " + f.getMessage());
                send(f.http, JSON, GSON.toJson(obj("status", "ERROR", "errorCode", f.code, "message", f.getMessage())).getBytes(UTF_8));
            }
        }

        void send(int code, String type, byte[] bytes) throws IOException {
            if (type != null) x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
            if (bytes != null) x.getResponseBody().write(bytes);
        }

        /** @V3 success envelope. */
        boolean ok(Object payload) throws IOException { return bare(obj("status", "OK", "payload", payload)); }

        /** @V2 answer: the bare value. */
        boolean bare(Object value) throws IOException {
            if (announce) {
                announce = false;
                x.getResponseHeaders().set("X-Announcement", "true");
            }
            send(200, JSON, GSON.toJson(tree(value)).getBytes(UTF_8));
            return true;
        }

        boolean noContent() throws IOException {
            send(204, null, null);
            return true;
        }

        // region routes

        boolean media() throws IOException {
            if (!path.startsWith("media/")) return false;
            boolean live = on("GET", "media/live/(\\d+)\\.m3u8");
            if (live || on("GET", "media/vod/[\\w-]+\\.m3u8")) { // live: a sliding window of 3 segments; VOD: 5 segments
                if (live) need(channel(n(1)));
                long first = live ? System.currentTimeMillis() / 2000 : 0;
                StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
                for (long i = first; i < first + (live ? 3 : 5); i++) b.append("#EXTINF:2.0,\n").append(baseUrl).append("media/segment.ts?n=").append(i).append('\n');
                send(200, HLS, b.append(live ? "" : "#EXT-X-ENDLIST\n").toString().getBytes(UTF_8));
            } else if (on("GET", "media/segment\\.ts")) {
                send(200, "video/mp2t", segment);
            } else if (on("GET", "media/img/([\\w-]+)\\.png")) {
                send(200, "image/png", png(g.group(1)));
            } else if (path.startsWith("media/continue/")) { // rewind keep-alive
                bare(new JsonObject());
            } else throw new Fail(404, "404", "No media");
            return true;
        }

        /** Calls answered without a session: login, platform info, registration, password reset. */
        boolean open() throws IOException {
            if (on("POST", "[^/]+/auth")) return ok(login());
            if (on("GET", "[^/]+/api/v3/info")) return ok(obj("countries", data.get("countries")));
            if (on("GET", "[^/]+/api/v3/features")) return ok(data.get("platformFeatures"));
            if (on("GET", "api/v3/social-login/settings")) return ok(data.get("socialLogin"));
            if (on("POST", "[^/]+/api/v3/subscribers/register")) {
                String email = str(body, "email"), username = str(body, "username"), password = str(body, "password");
                if (email == null || !email.contains("@")) throw new Fail(400, "WG0024", "E-mail is not valid");
                if (password == null || password.length() < 6) throw new Fail(400, "WG0034", "Password is not valid");
                if (username != null && find(u -> username.equalsIgnoreCase(u.s("username"))) != null) throw new Fail(400, "WG0075", "Username is taken");
                if (find(u -> email.equalsIgnoreCase(u.s("email"))) != null) throw new Fail(400, "WG0022", "E-mail is taken");
                String rid = UUID.randomUUID().toString();
                pending.put(rid, obj("kind", "register", "email", email, "username", username != null ? username : email, "password", password,
                        "status", "WAITING_EMAIL_CONFIRMATION"));
                mail(rid);
                return ok(obj("id", rid, "timeValue", 10, "timePeriod", "MINUTE"));
            }
            if (on("POST", "[^/]+/api/v3/subscribers/register/confirm")) {
                JsonObject r = code("register");
                JsonObject a = obj("username", str(r, "username"), "password", str(r, "password"),
                        "email", str(r, "email"), "subscriberName", str(r, "username"),
                        "subscriberId", String.valueOf(nextId), "accountNumber", "A-" + nextId++, "expirationTime", "2035-12-31T00:00:00Z", "toaAccepted", false,
                        "profiles", List.of(obj("id", nextId++, "name", str(r, "username"))));
                data.getAsJsonArray("accounts").add(a);
                users.add(new User(a));
                r.addProperty("status", "DONE");
                return ok(obj("remainsSeconds", 0, "email", str(r, "email")));
            }
            if (on("POST", "[^/]+/api/v3/subscribers/register/resend")) {
                mail(pendingId("register"));
                return ok(null);
            }
            if (on("POST", "[^/]+/api/v3/subscribers/register/([^/]+)")) {
                JsonObject r = pending.get(g.group(1));
                if (r == null) throw new Fail(404, "404", "Unknown registration");
                // A finished registration assigns the asking device to the new subscriber, so its next login needs no credentials.
                User u = "DONE".equals(str(r, "status")) ? find(x -> str(r, "email").equals(x.s("email"))) : null;
                if (u != null) devices.put(str(body, "macAddress") + "/" + str(body, "serialNumber"), u);
                return ok(obj("status", str(r, "status")));
            }
            if (on("POST", "[^/]+/api/v3/account/password/initiate")) {
                String account = str(body, "email");
                User u = find(x -> account != null && (account.equalsIgnoreCase(x.s("email")) || account.equalsIgnoreCase(x.s("username"))));
                if (u == null || u.s("email") == null) throw new Fail(400, "WG0069", "Password reset is not allowed for this account");
                String rid = UUID.randomUUID().toString();
                pending.put(rid, obj("kind", "reset", "email", u.s("email"), "username", u.s("username")));
                mail(rid);
                return ok(obj("id", rid, "timeValue", 10, "timePeriod", "MINUTE"));
            }
            if (on("POST", "[^/]+/api/v3/account/password/resend")) return ok(obj("remainsSeconds", mail(pendingId("reset")), "email", null));
            if (on("POST", "[^/]+/api/v3/account/password/verify")) {
                code("reset");
                return ok(null);
            }
            if (on("POST", "[^/]+/api/v3/account/password/reset")) {
                JsonObject r = code("reset");
                String password = str(body, "password");
                if (password == null || password.length() < 6) throw new Fail(400, "WG0081", "Password is not valid");
                find(u -> str(r, "username").equals(u.s("username"))).a.addProperty("password", password);
                pending.values().remove(r);
                return ok(null);
            }
            return false;
        }

        boolean account() throws IOException {
            if (on("POST", "api/v3/session/refresh")) return ok(null);
            if (on("GET", "api/media/screensaver")) return bare(new JsonObject());
            if (on("POST", "logout")) {
                sessions.remove(session);
                devices.values().removeIf(u -> u == user);
                return bare(new JsonObject());
            }
            if (on("GET", "api/v3/chat/pubnub/keyset")) return ok(data.get("chatKeys"));
            if (on("GET", "api/v3/messaging/options")) {
                JsonObject o = data.getAsJsonObject("fingerprint").deepCopy();
                o.add("servers", tree(List.of(System.getProperty("tordanor.nats.url", "nats://" + InetAddress.getLoopbackAddress().getHostAddress() + ":4222"))));
                return ok(o);
            }
            if (on("POST", "api/v3/device/push_token")) {
                pushTokens.add(body);
                return ok(null);
            }
            if (on("POST", "api/v2/stats")) {
                statistics.add(body.has("stats") ? body.get("stats") : body);
                return bare(new JsonObject());
            }
            if (on("GET", "api/account/toa")) return bare(announcements(tree(List.of(data.get("terms")))));
            if (on("POST", "api/account/toa")) {
                user.a.addProperty("toaAccepted", !Boolean.FALSE.equals(bool(body, "accept")));
                return bare(new JsonObject());
            }
            if (on("GET", "api/device/announcements")) return bare(announcements(data.get("announcements")));
            JsonArray profiles = user.a.getAsJsonArray("profiles");
            if (on("GET", "api/v3/profiles")) return ok(profiles);
            if (on("POST", "api/v3/profiles")) {
                JsonObject p = obj("id", nextId++, "name", str(body, "name"));
                profiles.add(p);
                return ok(p);
            }
            if (on("GET", "api/v3/profiles/(\\d+)")) return ok(profile(n(1)));
            if (on("PUT", "api/v3/profiles/(\\d+)")) {
                profile(n(1)).addProperty("name", str(body, "name"));
                return noContent();
            }
            if (on("DELETE", "api/v3/profiles/(\\d+)")) {
                profiles.remove(profile(n(1)));
                return noContent();
            }
            if (on("PATCH", "api/v3/profiles/(\\d+)/active")) {
                user.profile = profile(n(1)).get("id").getAsInt();
                return noContent();
            }
            if (on("PUT", "[^/]+/api/v3/account/password")) {
                String old = str(body, "password"), neu = str(body, "newPassword");
                if (!user.s("password").equals(old)) throw new Fail(400, "WG0083", "Password is wrong");
                if (neu == null || neu.isEmpty()) throw new Fail(400, "WG0078", "Password is required");
                if (neu.equals(old)) throw new Fail(400, "WG0082", "Old and new passwords are equal");
                user.a.addProperty("password", neu);
                if (Boolean.TRUE.equals(bool(body, "logout")))
                    sessions.entrySet().removeIf(e -> e.getValue() == user && !e.getKey().equals(session));
                return ok(null);
            }
            if (on("PUT", "[^/]+/api/v3/account/username")) {
                String name = str(body, "username");
                if (name == null || name.isEmpty()) throw new Fail(400, "WG0076", "Username is required");
                if (find(u -> u != user && name.equalsIgnoreCase(u.s("username"))) != null) throw new Fail(400, "WG0075", "Username is taken");
                user.a.addProperty("username", name);
                return ok(null);
            }
            return false;
        }

        boolean tv() throws IOException {
            if (on("GET", "api/v3/channels/tv") || on("GET", "api/media/channels")) {
                boolean v3 = path.startsWith("api/v3");
                if (query.containsKey("updatedTimeOnly") || query.containsKey("idsOnly")) {
                    List<JsonObject> list = new ArrayList<>();
                    for (JsonObject c : all("channels")) list.add(obj("id", id(c), "updated", updated));
                    return v3 ? ok(list) : bare(list);
                }
                int category = qi("categoryId", 0);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : all("channels")) if (category == 0 || ids(c).contains(category)) list.add(channelJson(c));
                return v3 ? ok(list) : bare(list);
            }
            if (on("GET", "api/media/tv/categories")) return bare(data.get("tvCategories"));
            if (on("POST", "api/media/tv/epg")) {
                long now = System.currentTimeMillis();
                long from = Math.max(time(str(body, "from"), now - DAY), now - 7 * DAY), to = Math.min(time(str(body, "to"), now + DAY), now + 3 * DAY);
                JsonElement wanted = body.get("epgIds");
                Map<String, List<JsonObject>> epg = new LinkedHashMap<>();
                for (JsonObject c : all("channels")) {
                    String epgId = str(c, "epgId");
                    if (wanted != null && wanted.isJsonArray() && !wanted.getAsJsonArray().contains(c.get("epgId"))) continue;
                    List<JsonObject> list = new ArrayList<>();
                    for (Object[] p : programmes(c, from, to))
                        list.add(obj("start", Z_FORMAT.format(Instant.ofEpochMilli((Long) p[0])), "stop", Z_FORMAT.format(Instant.ofEpochMilli((Long) p[1])),
                                "title", p[2], "description", p[2] + " on " + str(c, "name")));
                    epg.put(epgId, list);
                }
                return bare(epg);
            }
            if (on("GET", "api/v3/channels/tv/(\\d+)/url")) return ok(obj("playbackUrl", baseUrl + "media/live/" + need(channel(n(1))).get("id") + ".m3u8"));
            if (on("POST", "api/media/channels/(\\d+)/rewind")) {
                need(channel(n(1)));
                long at = body.has("timeSeconds") ? lng(body, "timeSeconds") : System.currentTimeMillis() / 1000;
                return bare(obj("playUrl", baseUrl + "media/vod/rewind-" + n(1) + "-" + at + ".m3u8",
                        "continueUrl", baseUrl + "media/continue/" + UUID.randomUUID(), "fromSec", System.currentTimeMillis() / 1000));
            }
            if (on("PATCH", "api/v3/channels/(tv|radio)/(\\d+)")) {
                need(channel(n(2)));
                favourite(user.favChannels, n(2));
                return ok(null);
            }
            if (on("GET", "api/v3/channels/tv/catchups")) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : all("catchups"))
                    list.add(obj("id", id(c), "days", num(c, "days"), "scheduleType", str(c, "scheduleType"),
                            "sortOrder", id(c), "simpleChannel", simpleChannel(channel(num(c, "channelId")))));
                return ok(list);
            }
            if (on("GET", "api/v3/channels/tv/(\\d+)/catchups/(\\d+)/programmes")) {
                JsonObject c = catchup(n(1), n(2));
                long now = System.currentTimeMillis();
                List<JsonObject> list = new ArrayList<>();
                for (Object[] p : programmes(channel(n(1)), now - num(c, "days") * DAY, now))
                    if ((Long) p[1] <= now)
                        list.add(obj("id", (int) ((Long) p[0] / 60000), "name", p[2], "startSec", (Long) p[0] / 1000, "endSec", (Long) p[1] / 1000));
                return ok(list);
            }
            if (on("GET", "api/v3/channels/tv/(\\d+)/catchups/(\\d+)/programmes/(\\d+)/url")) {
                catchup(n(1), n(2));
                return ok(obj("playbackUrl", baseUrl + "media/vod/catchup-" + n(1) + "-" + n(3) + ".m3u8"));
            }
            if (on("POST", "api/v3/channels/tv/(\\d+)/record")) {
                JsonObject c = need(channel(n(1)));
                long start = Long.parseLong(q("start")), stop = Long.parseLong(q("stop"));
                if (stop <= start) throw new Fail(400, "WG0400", "Bad time range");
                String name = str(c, "name");
                for (Object[] p : programmes(c, start * 1000, start * 1000 + 1)) name = (String) p[2];
                JsonObject r = obj("id", nextId++, "channelId", n(1), "name", name, "start", start, "stop", stop, "addedTime", System.currentTimeMillis() / 1000);
                user.records.add(r);
                return ok(obj("id", id(r)));
            }
            return false;
        }

        boolean vod() throws IOException {
            if (on("GET", "api/v3/vods") || on("GET", "api/media/vods")) {
                boolean v3 = path.startsWith("api/v3");
                List<JsonObject> list = new ArrayList<>();
                if (query.containsKey("updatedTimeOnly") || query.containsKey("idsOnly")) {
                    for (JsonObject m : all("movies"))
                        list.add(query.containsKey("idsOnly") ? obj("id", id(m)) : obj("id", id(m), "updated", updated));
                    return v3 ? ok(list) : bare(list);
                }
                int category = qi("categoryId", 0);
                String text = q("q");
                boolean favourites = "true".equals(q("only-favorites"));
                for (JsonObject m : all("movies"))
                    if ((category == 0 || ids(m).contains(category)) && matches(m, text) && (!favourites || user.favVods.contains(id(m))))
                        list.add(movieJson(m));
                JsonObject page = page(list, qi("page", 0), qi("count", list.size()));
                return v3 ? ok(page) : bare(page);
            }
            if (on("GET", "api/media/vods/categories")) return bare(categories("movieCategories"));
            if (on("PATCH", "api/v3/vods/(\\d+)")) {
                need(movie(n(1)));
                Boolean fav = bool(body, "favorite"), watched = bool(body, "watched");
                if (fav != null) setFlag(user.favVods, n(1), fav);
                if (watched != null) setFlag(user.watchedVods, n(1), watched);
                return ok(null);
            }
            if (on("GET", "api/v3/vods/(\\d+)/url")) {
                if (need(movie(n(1))).has("blockedByAcl")) throw new Fail(403, "EC04", "Not in your package");
                return ok(obj("playbackUrl", baseUrl + "media/vod/movie-" + n(1) + ".m3u8"));
            }
            if (on("GET", "api/v3/vods/(\\d+)/trailer/url")) {
                if (!need(movie(n(1))).get("trailer").getAsBoolean()) throw new Fail(404, "404", "No trailer");
                return ok(obj("playbackUrl", baseUrl + "media/vod/trailer-" + n(1) + ".m3u8"));
            }
            if (on("POST", "api/media/vods/(\\d+)/watched")) {
                need(movie(n(1)));
                user.watchedVods.add(n(1));
                return bare(new JsonObject());
            }
            if (on("PUT", "api/v3/vods/(\\d+)/continue-watching")) {
                need(movie(n(1)));
                user.resume.put("VOD:" + n(1), new long[]{lng(body, "stoppedTime"), System.nanoTime()});
                return ok(null);
            }
            if (on("GET", "api/v3/continue-watching")) {
                List<Map.Entry<String, long[]>> entries = new ArrayList<>(user.resume.entrySet());
                entries.sort(Comparator.comparingLong(e -> -e.getValue()[1]));
                if ("asc".equalsIgnoreCase(q("sort-order"))) Collections.reverse(entries);
                List<JsonObject> list = new ArrayList<>();
                for (Map.Entry<String, long[]> e : entries) list.add(continueItem(e.getKey()));
                return ok(page(list, qi("page", 0), qi("count", list.size())));
            }
            if (on("GET", "api/v3/carousels/banners")) {
                JsonObject b = data.getAsJsonObject("banners");
                List<JsonObject> bundles = new ArrayList<>();
                for (JsonElement e : b.getAsJsonArray("bundles")) {
                    JsonObject o = e.getAsJsonObject(), content = item(str(o, "contentType"), num(o, "contentId"));
                    String image = img("banner" + id(o));
                    bundles.add(obj("id", id(o), "sortOrder", num(o, "sortOrder"), "contentType", str(o, "contentType"),
                            "resourceType", "CONTENT", "mobileBannerUrl", image, "tabletBannerUrl", image, "tvBannerUrl", image, "content", content));
                }
                return ok(List.of(obj("autoScrollEnabled", bool(b, "autoScrollEnabled"), "autoScrollIn", num(b, "autoScrollIn"),
                        "bannerBundles", bundles)));
            }
            if (on("GET", "api/v3/carousels/featured")) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject f : all("featured")) {
                    String type = str(f, "type");
                    List<JsonObject> content = new ArrayList<>();
                    int order = 0;
                    for (int itemId : ids(f, "items")) {
                        JsonObject o = obj("contentItemId", itemId, "contentType", type, "order", ++order);
                        o.add(type.equals("VOD") ? "vod" : type.equals("TV_SHOW") ? "tvShow" : "channel", item(type, itemId));
                        content.add(o);
                    }
                    list.add(obj("id", id(f), "type", type, "enabledOnModulePage", true, "content", content));
                }
                return ok(list);
            }
            return false;
        }

        boolean shows() throws IOException {
            if (!path.startsWith("api/v3/tvshows")) return false;
            if (on("GET", "api/v3/tvshows")) {
                List<JsonObject> list = new ArrayList<>();
                if (query.containsKey("updatedTimeOnly")) {
                    for (JsonObject s : all("tvShows")) list.add(obj("id", id(s), "updated", updated));
                    return ok(list);
                }
                List<String> wanted = query.get("ids");
                int category = qi("categoryId", 0);
                boolean favourites = "true".equals(q("only-favorites"));
                for (JsonObject s : all("tvShows"))
                    if ((wanted == null || wanted.contains(String.valueOf(id(s)))) && (category == 0 || ids(s).contains(category))
                            && matches(s, q("q")) && (!favourites || user.favShows.contains(id(s)))) list.add(showJson(s));
                sort(list);
                return ok(page(list, qi("page", 0), qi("count", list.size())));
            }
            if (on("GET", "api/v3/tvshows/categories")) return ok(page(categories("tvShowCategories"), 0, 1000));
            if (on("GET", "api/v3/tvshows/categories/(\\d+)/subcategories")) {
                for (JsonObject c : categories("tvShowCategories"))
                    if (id(c) == n(1)) {
                        List<JsonObject> subs = new ArrayList<>();
                        if (c.has("subOnDemandCategories")) c.getAsJsonArray("subOnDemandCategories").forEach(e -> subs.add(e.getAsJsonObject()));
                        return ok(page(subs, 0, 1000));
                    }
                throw new Fail(404, "404", "Unknown category");
            }
            if (on("PATCH", "api/v3/tvshows/(\\d+)")) {
                need(show(n(1)));
                favourite(user.favShows, n(1));
                return ok(null);
            }
            if (on("GET", "api/v3/tvshows/(\\d+)/trailer/url")) {
                if (!need(show(n(1))).get("trailer").getAsBoolean()) throw new Fail(404, "404", "No trailer");
                return ok(obj("playbackUrl", baseUrl + "media/vod/show-trailer-" + n(1) + ".m3u8"));
            }
            if (on("GET", "api/v3/tvshows/(\\d+)/seasons")) {
                List<JsonObject> list = new ArrayList<>();
                JsonObject s = need(show(n(1)));
                if (s.has("seasons")) for (JsonElement e : s.getAsJsonArray("seasons")) list.add(seasonJson(e.getAsJsonObject(), list.size()));
                return ok(page(list, qi("page", 0), qi("count", list.size())));
            }
            if (on("GET", "api/v3/tvshows/(\\d+)/seasons/(\\d+)")) return ok(seasonJson(season(n(1), n(2)), 0));
            if (on("GET", "api/v3/tvshows/(\\d+)(?:/seasons/(\\d+))?/episodes")) {
                JsonArray episodes = (g.group(2) != null ? season(n(1), n(2)) : need(show(n(1)))).getAsJsonArray("episodes");
                List<JsonObject> list = new ArrayList<>();
                if (episodes != null) for (JsonElement e : episodes) if (matches(e.getAsJsonObject(), q("q"))) list.add(episodeJson(e.getAsJsonObject(), list.size()));
                return ok(page(list, qi("page", 0), qi("count", list.size())));
            }
            if (!on(method, "api/v3/tvshows/(\\d+)(?:/seasons/(\\d+))?/episodes/(\\d+)(/url|/watched|/continue-watching)?")) return false;
            JsonObject episode = null;
            JsonArray episodes = (g.group(2) != null ? season(n(1), n(2)) : need(show(n(1)))).getAsJsonArray("episodes");
            if (episodes != null) for (JsonElement e : episodes) if (id(e.getAsJsonObject()) == n(3)) episode = e.getAsJsonObject();
            need(episode);
            String tail = g.group(4) == null ? "" : g.group(4);
            if (method.equals("GET") && tail.isEmpty()) return ok(episodeJson(episode, 0));
            if (method.equals("GET") && tail.equals("/url")) return ok(obj("playbackUrl", baseUrl + "media/vod/episode-" + n(3) + ".m3u8"));
            if (tail.equals("/watched")) {
                user.watchedEpisodes.add(n(3));
                return ok(null);
            }
            if (method.equals("PUT") && tail.equals("/continue-watching")) {
                user.resume.put("EPISODE:" + n(3), new long[]{lng(body, "stoppedTime"), System.nanoTime()});
                return ok(null);
            }
            return false;
        }

        boolean library() throws IOException {
            if (on("POST", "api/v3/library/records")) {
                JsonObject filter = body.has("filter") && body.get("filter").isJsonObject() ? body.getAsJsonObject("filter") : new JsonObject();
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject r : user.records) if (matchRecord(r, filter)) list.add(recordJson(r));
                JsonElement sort = body.get("sort");
                if (sort != null && sort.isJsonArray() && sort.getAsJsonArray().size() > 0) {
                    JsonObject s = sort.getAsJsonArray().get(0).getAsJsonObject();
                    String property = str(s, "property");
                    Comparator<JsonObject> c = "name".equals(property) ? Comparator.comparing(o -> str(o, "name").toLowerCase())
                            : Comparator.comparingLong(o -> o.get("addedTime".equals(property) ? "addedTime" : "id").getAsLong());
                    list.sort("DESC".equalsIgnoreCase(str(s, "direction")) ? c.reversed() : c);
                }
                int size = body.has("size") ? num(body, "size") : Math.max(1, list.size());
                return ok(page(list, body.has("page") ? num(body, "page") : 0, size));
            }
            if (on("GET", "api/v3/library/records/(\\d+)")) return ok(recordJson(record(n(1))));
            if (on("GET", "api/v3/library/records/(\\d+)/url")) {
                if (!recordJson(record(n(1))).get("status").getAsString().equals("READY")) throw new Fail(404, "404", "Record is not ready");
                return ok(obj("playbackUrl", baseUrl + "media/vod/record-" + n(1) + ".m3u8"));
            }
            if (on("DELETE", "api/v3/library/records/(\\d+)")) {
                user.records.remove(record(n(1)));
                return ok(null);
            }
            if (on("DELETE", "api/v3/library/records")) {
                Set<String> gone = new HashSet<>(Arrays.asList(String.valueOf(q("ids")).split("\\D+")));
                user.records.removeIf(r -> gone.contains(str(r, "id")));
                return ok(null);
            }
            return false;
        }

        // endregion

        // region login, codes, state

        /** Credentials, a Facebook token or a link code name the subscriber; without them the device (assigned at its last login) or the PID does. */
        JsonObject login() {
            String token = str(body, "accessToken"), name = str(body, "username"), password = str(body, "password"),
                    linkCode = str(body, "linkCode"), pid = str(body, "pid"), device = str(body, "macAddress") + "/" + str(body, "serialNumber");
            User u;
            if (token != null && !token.isEmpty()) u = find(x -> token.equals(x.s("accessToken")));
            else if (name != null && !name.isEmpty())
                u = find(x -> (name.equalsIgnoreCase(x.s("username")) || name.equalsIgnoreCase(x.s("email"))) && x.s("password").equals(password));
            else if (linkCode != null && !linkCode.isEmpty()) u = find(x -> linkCode.equals(x.s("linkCode")));
            else {
                u = devices.containsKey(device) ? devices.get(device) : find(x -> pid != null && pid.equals(x.s("pid")));
                if (u == null) throw new Fail(200, "EC12", "Device has no subscriber");
            }
            if (u == null) throw new Fail(200, "EC10", "Wrong credentials");
            String securityCode = u.s("securityCode"), givenCode = str(body, "securityCode");
            if (securityCode != null && !securityCode.equals(givenCode))
                throw new Fail(200, "EC15", givenCode == null || givenCode.isEmpty() ? "Security code required" : "Security code is not valid");
            devices.put(device, u);
            JsonObject boxes = data.getAsJsonObject("device");
            String identifier = deviceIds.computeIfAbsent(device, d -> str(boxes, "identifierPrefix") + (deviceIds.size() + 1));
            session = UUID.randomUUID().toString();
            sessions.put(session, u);
            x.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/; HttpOnly");
            return put(data.getAsJsonObject("features").deepCopy(), "subscriberName", u.s("subscriberName"), "subscriberId", u.s("subscriberId"),
                    "accountNumber", u.s("accountNumber"), "expirationTime", u.s("expirationTime"), "profileId", String.valueOf(u.profile),
                    "providerId", "stub-provider", "sessionId", session, "toa", !bool(u.a, "toaAccepted"), "timezone", "UTC", "screensaver", 0,
                    "version", "1.45.0#stub", "apiVersion", "3", "deviceModel", str(body, "deviceModel"), "logoUrl", img("logo"),
                    "announcements", data.get("announcements"), "tokens", Map.of(), "deviceIdentifier", identifier, "deviceFirmware", str(boxes, "firmware"),
                    "deviceISP", str(boxes, "isp"), "deviceExternalIP", x.getRemoteAddress().getAddress().getHostAddress(), "packageName", u.s("packageName"),
                    "devices", String.valueOf(Collections.frequency(devices.values(), u)));
        }

        /** Makes and "mails" a new code for a pending registration or reset; returns seconds until another may be asked. */
        int mail(String rid) {
            JsonObject r = pending.get(rid);
            String code = String.format("%06d", random.nextInt(1_000_000));
            r.addProperty("code", code);
            mailbox.put(str(r, "email"), code);
            System.out.println("[backend-stub] mail to " + str(r, "email") + ": your " + str(r, "kind") + " code is " + code);
            return 60;
        }

        String pendingId(String kind) {
            String rid = str(body, "id");
            JsonObject r = rid == null ? null : pending.get(rid);
            if (r == null || !str(r, "kind").equals(kind)) throw new Fail(400, kind.equals("register") ? "WG0038" : "WG0046", "Unknown or expired request");
            return rid;
        }

        /** The pending request named in the body, when the body carries its code. */
        JsonObject code(String kind) {
            JsonObject r = pending.get(pendingId(kind));
            if (!str(r, "code").equals(str(body, "code")))
                throw new Fail(400, kind.equals("register") ? "WG0063" : "WG0070", "Code is not valid");
            return r;
        }

        JsonObject profile(int id) {
            for (JsonElement p : user.a.getAsJsonArray("profiles")) if (id(p.getAsJsonObject()) == id) return p.getAsJsonObject();
            throw new Fail(404, "404", "Unknown profile");
        }

        JsonObject record(int id) {
            for (JsonObject r : user.records) if (id(r) == id) return r;
            throw new Fail(404, "404", "Unknown record");
        }

        JsonObject catchup(int channelId, int catchupId) {
            for (JsonObject c : all("catchups")) if (id(c) == catchupId && num(c, "channelId") == channelId) return c;
            throw new Fail(404, "404", "Unknown catch-up");
        }

        JsonObject season(int showId, int seasonId) {
            JsonObject s = need(show(showId));
            if (s.has("seasons")) for (JsonElement e : s.getAsJsonArray("seasons")) if (id(e.getAsJsonObject()) == seasonId) return e.getAsJsonObject();
            throw new Fail(404, "404", "Unknown season");
        }

        void favourite(Set<Integer> set, int id) {
            Boolean fav = bool(body, "favorite");
            setFlag(set, id, fav == null || fav);
        }

        boolean matchRecord(JsonObject r, JsonObject f) {
            JsonElement channels = f.get("channelIds");
            if (channels != null && channels.isJsonArray() && channels.getAsJsonArray().size() > 0 && !channels.getAsJsonArray().contains(r.get("channelId"))) return false;
            String text = str(f, "searchStr");
            if (text != null && !str(r, "name").toLowerCase().contains(text.toLowerCase())) return false;
            for (String field : new String[]{"start", "stop", "addedTime", "lastRetryTime"}) {
                JsonElement t = f.get(field.equals("addedTime") || field.equals("lastRetryTime") ? field + "Filter" : field + "TimeFilter");
                if (t == null || !t.isJsonObject() || !r.has(field)) continue;
                long v = r.get(field).getAsLong(), limit = t.getAsJsonObject().get("timeSec").getAsLong();
                String op = String.valueOf(str(t.getAsJsonObject(), "operator"));
                if (op.equals("GT") && v <= limit || op.equals("GTE") && v < limit || op.equals("LT") && v >= limit || op.equals("LTE") && v > limit) return false;
            }
            JsonElement statuses = f.get("statuses");
            if (statuses != null && statuses.isJsonObject() && statuses.getAsJsonObject().size() > 0) {
                JsonElement own = statuses.getAsJsonObject().get(status(r));
                return own != null && (!own.isJsonObject() || matchRecord(r, own.getAsJsonObject()));
            }
            return true;
        }

        // endregion

        // region JSON the app reads

        JsonObject channelJson(JsonObject c) {
            JsonObject o = put(c.deepCopy(), "logoUrl", img("channel" + id(c)), "liveRewind", true, "chatAllowed", true, "updated", updated,
                    "favorite", user.favChannels.contains(id(c)), "locked", c.has("locked") && bool(c, "locked"));
            o.remove("schedule");
            return o;
        }

        JsonObject simpleChannel(JsonObject c) {
            return obj("id", id(c), "name", str(c, "name"), "logoUrl", img("channel" + id(c)),
                    "locked", c.has("locked") && bool(c, "locked"), "blockedByAcl", false);
        }

        JsonObject movieJson(JsonObject m) {
            int id = id(m);
            return put(m.deepCopy(), "imageUrl", img("movie" + id), "imageBackgroundUrl", img("movie-bg" + id), "imageHorizontalUrl", img("movie-wide" + id),
                    "trailerPresent", bool(m, "trailer"), "favorite", user.favVods.contains(id), "watched", user.watchedVods.contains(id),
                    "stoppedTime", stopped("VOD:" + id), "updated", updated);
        }

        JsonObject showJson(JsonObject s) {
            int id = id(s), seasons = s.has("seasons") ? s.getAsJsonArray("seasons").size() : 0, episodes = 0;
            if (s.has("episodes")) episodes = s.getAsJsonArray("episodes").size();
            else for (JsonElement e : s.getAsJsonArray("seasons")) episodes += e.getAsJsonObject().getAsJsonArray("episodes").size();
            JsonObject o = put(s.deepCopy(), "portraitImageUrl", img("show" + id), "landscapeImageUrl", img("show-wide" + id),
                    "backgroundImageUrl", img("show-bg" + id), "isTrailerExists", bool(s, "trailer"), "isWithSeason", seasons > 0,
                    "seasonCount", seasons, "episodeCount", episodes, "favorite", user.favShows.contains(id), "updated", updated);
            o.remove("seasons");
            o.remove("episodes");
            return o;
        }

        JsonObject seasonJson(JsonObject se, int index) {
            JsonObject o = put(se.deepCopy(), "sortOrder", index + 1);
            o.remove("episodes");
            return o;
        }

        JsonObject episodeJson(JsonObject e, int index) {
            int id = id(e);
            return put(e.deepCopy(), "sortOrder", index + 1, "description", str(e, "name"), "resolution", "HD", "portraitImageUrl", img("episode" + id),
                    "landscapeImageUrl", img("episode-wide" + id), "backgroundImageUrl", img("episode-bg" + id),
                    "watched", user.watchedEpisodes.contains(id), "stoppedTime", stopped("EPISODE:" + id));
        }

        JsonObject continueItem(String key) {
            int id = Integer.parseInt(key.substring(key.indexOf(':') + 1));
            if (key.startsWith("VOD:")) {
                JsonObject m = movie(id);
                return obj("contentType", "VOD", "contentId", id, "contentName", str(m, "name"), "stoppedTime", stopped(key),
                        "length", str(m, "length"), "portraitImageUrl", img("movie" + id), "landscapeImageUrl", img("movie-wide" + id),
                        "backgroundImageUrl", img("movie-bg" + id), "description", str(m, "description"), "favorite", user.favVods.contains(id),
                        "year", str(m, "year"), "blockedByAcl", m.has("blockedByAcl"));
            }
            for (JsonObject s : all("tvShows")) {
                List<JsonObject> seasons = new ArrayList<>();
                if (s.has("seasons")) s.getAsJsonArray("seasons").forEach(e -> seasons.add(e.getAsJsonObject()));
                else seasons.add(s);
                for (JsonObject se : seasons)
                    for (JsonElement e : se.getAsJsonArray("episodes")) {
                        JsonObject ep = e.getAsJsonObject();
                        if (id(ep) != id) continue;
                        boolean withSeason = se != s;
                        return obj("contentType", "EPISODE", "contentId", id, "contentName", str(ep, "name"), "stoppedTime", stopped(key),
                                "length", str(ep, "length"), "episodeNumber", str(ep, "displayNumber"), "tvShowId", id(s),
                                "tvShowName", str(s, "name"), "isWithSeason", withSeason, "seasonId", withSeason ? id(se) : null,
                                "seasonName", withSeason ? str(se, "name") : null, "seasonNumber", withSeason ? str(se, "displayNumber") : null,
                                "seasonCount", seasons.size(), "portraitImageUrl", img("episode" + id), "landscapeImageUrl", img("episode-wide" + id),
                                "backgroundImageUrl", img("episode-bg" + id), "favorite", user.favShows.contains(id(s)), "blockedByAcl", false);
                    }
            }
            throw new Fail(404, "404", "Unknown content");
        }

        JsonObject recordJson(JsonObject r) {
            return obj("id", id(r), "name", str(r, "name"), "start", lng(r, "start"), "stop", lng(r, "stop"),
                    "addedTime", lng(r, "addedTime"), "status", status(r), "channel", simpleChannel(channel(num(r, "channelId"))));
        }

        String status(JsonObject r) {
            long now = System.currentTimeMillis() / 1000;
            return now < lng(r, "start") ? "SCHEDULED" : now < lng(r, "stop") ? "PENDING" : "READY";
        }

        JsonObject item(String type, int id) {
            return type.equals("VOD") ? movieJson(need(movie(id))) : type.equals("TV_SHOW") ? showJson(need(show(id))) : channelJson(need(channel(id)));
        }

        long stopped(String key) { return user.resume.containsKey(key) ? user.resume.get(key)[0] : 0; }

        void sort(List<JsonObject> list) {
            Comparator<JsonObject> c = Comparator.comparingInt(BackendStub::id); // data order stands for sort order and added/updated time
            list.sort("desc".equalsIgnoreCase(q("sort-order")) ? c.reversed() : c);
        }

        // endregion
    }

    // endregion

    // region data helpers

    private List<JsonObject> all(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject byId(String key, int id) {
        for (JsonObject o : all(key)) if (id(o) == id) return o;
        return null;
    }

    private JsonObject channel(int id) { return byId("channels", id); }

    private JsonObject movie(int id) { return byId("movies", id); }

    private JsonObject show(int id) { return byId("tvShows", id); }

    private User find(Predicate<User> test) {
        for (User u : users) if (test.test(u)) return u;
        return null;
    }

    private static JsonObject need(JsonObject o) {
        if (o == null) throw new Fail(404, "404", "Unknown id");
        return o;
    }

    private static int id(JsonObject o) { return o.get("id").getAsInt(); }

    private static List<Integer> ids(JsonObject o) { return ids(o, "categoryIds"); }

    private static List<Integer> ids(JsonObject o, String key) {
        List<Integer> list = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsInt());
        return list;
    }

    private static boolean matches(JsonObject o, String text) {
        return text == null || text.isEmpty() || str(o, "name").toLowerCase().contains(text.toLowerCase());
    }

    private static void setFlag(Set<Integer> set, int id, boolean on) {
        if (on) set.add(id);
        else set.remove(id);
    }

    /** Categories as OnDemandCategoryResponse: {id, name, sortOrder, parentCategory, views, subOnDemandCategories}. */
    private List<JsonObject> categories(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : all(key)) list.add(category(c, null));
        return list;
    }

    private static JsonObject category(JsonObject c, Integer parent) {
        List<JsonObject> subs = new ArrayList<>();
        if (c.has("sub")) for (JsonElement s : c.getAsJsonArray("sub")) subs.add(category(s.getAsJsonObject(), id(c)));
        JsonObject o = obj("id", id(c), "name", str(c, "name"), "sortOrder", num(c, "sortOrder"), "views", 0, "parentCategory", parent);
        if (c.has("sub")) o.add("subOnDemandCategories", tree(subs));
        return o;
    }

    /** The programmes of a channel's day schedule, repeated from each midnight UTC, that overlap [from, to): {startMs, stopMs, title}. */
    private static List<Object[]> programmes(JsonObject channel, long from, long to) {
        List<Object[]> list = new ArrayList<>();
        JsonArray schedule = channel.getAsJsonArray("schedule");
        for (long day = Math.floorDiv(from, DAY) * DAY; day < to; day += DAY)
            for (long t = day, i = 0; t < day + DAY; i++) {
                JsonArray p = schedule.get((int) (i % schedule.size())).getAsJsonArray();
                long stop = Math.min(t + p.get(1).getAsLong() * 60_000, day + DAY);
                if (stop > from && t < to) list.add(new Object[]{t, stop, p.get(0).getAsString()});
                t = stop;
            }
        return list;
    }

    private static JsonObject announcements(JsonElement list) { return obj("announcements", list, "tokens", Map.of()); }

    /** A Spring-style page (ContentResponse) of a list, page numbers from 0. */
    private static JsonObject page(List<JsonObject> list, int page, int size) {
        size = Math.max(size, 1);
        int from = Math.min(page * size, list.size()), to = Math.min(from + size, list.size()), pages = (list.size() + size - 1) / size;
        return obj("number", page, "size", size, "first", page == 0, "last", page >= pages - 1, "totalPages", pages,
                "totalElements", list.size(), "numberOfElements", to - from, "content", list.subList(from, to));
    }

    private String img(String name) { return baseUrl + "media/img/" + name + ".png"; }

    private static long time(String text, long fallback) {
        try {
            return LocalDateTime.parse(text.replace("Z", "")).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonObject obj(Object... keysAndValues) { return put(new JsonObject(), keysAndValues); }

    private static JsonObject put(JsonObject o, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], tree(keysAndValues[i + 1]));
        return o;
    }

    private static JsonElement tree(Object value) { return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value); }

    private static String str(JsonObject o, String key) { return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null; }

    private static int num(JsonObject o, String key) { return o.get(key).getAsInt(); }

    private static long lng(JsonObject o, String key) { return o.get(key).getAsLong(); }

    private static Boolean bool(JsonObject o, String key) { return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsBoolean() : null; }

    private static String decode(String s) { return URLDecoder.decode(s, UTF_8); }

    // endregion

    // region media made here

    /** A small image of one colour picked from its name. */
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 36];
        Arrays.fill(pixels, java.awt.Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.5f, 0.7f));
        image.setRGB(0, 0, 64, 36, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A 2-second MPEG-TS segment: PAT, PMT and one PES of silent AAC-LC frames (ADTS, 44.1 kHz mono) on PID 0x101. */
    private static byte[] segment() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        psi(out, 0, new int[]{0x00, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xF0, 0x00});
        psi(out, 0x1000, new int[]{0x02, 0xB0, 0x12, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE1, 0x01, 0xF0, 0x00, 0x0F, 0xE1, 0x01, 0xF0, 0x00});
        int[] frame = {0xFF, 0xF1, 0x50, 0x40, 0x01, 0x7F, 0xFC, 0x01, 0x00, 0x00, 0x07}; // ADTS header (length 11) + empty mono frame
        long pts = 90_000;
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        int length = 8 + 86 * frame.length;
        for (int b : new int[]{0, 0, 1, 0xC0, length >> 8, length & 0xFF, 0x80, 0x80, 0x05, (int) (0x21 | ((pts >> 29) & 0x0E)), (int) (pts >> 22) & 0xFF,
                (int) ((pts >> 14) & 0xFE) | 1, (int) (pts >> 7) & 0xFF, (int) ((pts << 1) & 0xFE) | 1}) pes.write(b);
        for (int i = 0; i < 86; i++) for (int b : frame) pes.write(b);
        byte[] payload = pes.toByteArray();
        for (int at = 0, cc = 0; at < payload.length; cc++) {
            int left = payload.length - at, take = Math.min(left, 184);
            out.write(0x47);
            out.write((at == 0 ? 0x40 : 0) | 0x01);
            out.write(0x01);
            if (take == 184) out.write(0x10 | (cc & 0xF));
            else {
                out.write(0x30 | (cc & 0xF));
                int adaptation = 183 - take;
                out.write(adaptation);
                if (adaptation > 0) out.write(0x00);
                for (int i = 1; i < adaptation; i++) out.write(0xFF);
            }
            out.write(payload, at, take);
            at += take;
        }
        return out.toByteArray();
    }

    private static void psi(ByteArrayOutputStream out, int pid, int[] section) {
        int crc = -1;
        for (int b : section) {
            crc ^= b << 24;
            for (int i = 0; i < 8; i++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        int[] head = {0x47, 0x40 | (pid >> 8), pid & 0xFF, 0x10, 0x00};
        for (int b : head) out.write(b);
        for (int b : section) out.write(b);
        for (int s = 24; s >= 0; s -= 8) out.write(crc >>> s);
        for (int i = head.length + section.length + 4; i < 188; i++) out.write(0xFF);
    }

    // endregion
}
