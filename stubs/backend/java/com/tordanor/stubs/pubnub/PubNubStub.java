/*
 * PubNub network stand-in (test class path only): PubNub's servers can't be had, so this small JDK HttpServer on
 * loopback answers the calls the chat makes with the real client (origin set by the system property
 * tordanor.pubnub.origin): publish, subscribe (long poll), history with message actions, add/remove message action,
 * leave; any other call gets {"status":200}. One in-memory log per channel; timetokens (PubNub's 100 ns units since
 * 1970) count up from the stand-in's start, so a message shows the time it was sent.
 */
package com.tordanor.stubs.pubnub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class PubNubStub {
    public static final String ORIGIN_PROPERTY = "tordanor.pubnub.origin";
    private static PubNubStub current;
    private final HttpServer server;
    private long clock = System.currentTimeMillis() * 10_000; // a handshake never answers 0, which the client would take as "start again"
    /** Per channel: published messages (history) and every event a subscriber sees, in order. */
    private final Map<String, List<JsonObject>> history = new HashMap<>(), events = new HashMap<>();

    private PubNubStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "pubnub-stub"); t.setDaemon(true); return t; }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a stand-in (stopping the previous one) and points the client's origin at it. */
    public static synchronized PubNubStub start() {
        if (current != null) current.stop();
        try {
            PubNubStub stub = current = new PubNubStub();
            System.setProperty(ORIGIN_PROPERTY, InetAddress.getLoopbackAddress().getHostAddress() + ":" + stub.server.getAddress().getPort());
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getRawPath().substring(1).split("/");
        Map<String, String> q = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null)
            for (String kv : ex.getRequestURI().getRawQuery().split("&")) { String[] s = kv.split("=", 2); q.put(s[0], s.length > 1 ? dec(s[1]) : ""); }
        // Every call is answered whatever the keys, signature or auth token in the path and query,
        // while the real service rejects unknown keys.
        String uuid = q.getOrDefault("uuid", "");
        Object answer;
        try {
            // Only the meta query parameter is read here; store and ttl are ignored, so every
            // message goes into history, where the real service leaves out a message sent with
            // store=0.
            if (p[0].equals("publish")) { // publish/{pub}/{sub}/0/{channel}/0/{message}
                JsonObject m = new JsonObject();
                m.add("message", JsonParser.parseString(dec(p[6])));
                m.addProperty("uuid", uuid);
                if (q.containsKey("meta")) m.add("meta", JsonParser.parseString(q.get("meta")));
                String tt = publish(dec(p[4]), m, 0);
                answer = List.of(1, "Sent", tt);
            } else if (p[0].equals("v2") && p[1].equals("subscribe")) { // v2/subscribe/{sub}/{channels}/0
                answer = subscribe(Arrays.asList(dec(p[3]).split(",")), Long.parseLong(q.getOrDefault("tt", "0")));
            } else if (p[0].equals("v3") && p[1].equals("history-with-actions")) { // .../sub-key/{sub}/channel/{ch}
                // Only start and max are read; an end bound and the other paging flags are
                // ignored.
                answer = history(dec(p[5]), q.containsKey("start") ? Long.parseLong(q.get("start")) : Long.MAX_VALUE, Integer.parseInt(q.getOrDefault("max", "25")));
            } else if (p[0].equals("v1") && p[1].equals("message-actions")) { // v1/message-actions/{sub}/channel/{ch}/message/{mtt}[/action/{att}]
                answer = action(dec(p[4]), Long.parseLong(p[6]), ex.getRequestMethod().equals("DELETE") ? Long.parseLong(p[8]) : null,
                        ex.getRequestMethod().equals("DELETE") ? null : JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject(), uuid);
            } else {
                // Leave, heartbeat and any unknown path all get this one body with status 200,
                // while the real service gives each endpoint its own fields and status.
                answer = Map.of("status", 200, "message", "OK", "service", "stub");
            }
        } catch (RuntimeException e) {
            // Any malformed or unhandled request gets one generic 400 body, without the error
            // message the real service returns.
            answer = null;
        }
        byte[] out = (answer == null ? "{\"status\":400,\"error\":true}" : new Gson().toJson(answer)).getBytes(UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(answer == null ? 400 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Logs a message (type 0) or an action event (type 3) for a channel, wakes the waiting subscribers. */
    private synchronized String publish(String channel, JsonObject item, int type) {
        long tt = ++clock;
        item.addProperty("timetoken", String.valueOf(tt));
        if (type == 0) history.computeIfAbsent(channel, c -> new ArrayList<>()).add(item);
        JsonObject e = new JsonObject();
        e.addProperty("c", channel);
        e.addProperty("b", channel);
        e.addProperty("i", item.has("uuid") ? item.get("uuid").getAsString() : "");
        e.addProperty("e", type);
        e.add("d", type == 0 ? item.get("message") : item.get("event"));
        if (item.has("meta")) e.add("u", item.get("meta"));
        JsonObject pm = new JsonObject();
        pm.addProperty("t", String.valueOf(tt));
        pm.addProperty("r", 1);
        e.add("p", pm);
        events.computeIfAbsent(channel, c -> new ArrayList<>()).add(e);
        notifyAll();
        return String.valueOf(tt);
    }

    /** tt 0 answers the current timetoken at once; otherwise waits up to 5 s for later events on the channels. */
    private synchronized JsonObject subscribe(List<String> channels, long tt) {
        List<JsonObject> found = new ArrayList<>();
        // The real service holds a subscribe long poll for minutes before an empty answer; here an
        // empty poll returns after 5 s, so a client loops back with the same timetoken far more
        // often.
        long deadline = System.currentTimeMillis() + 5000;
        while (tt != 0 && found.isEmpty() && System.currentTimeMillis() < deadline) {
            for (String c : channels)
                for (JsonObject e : events.getOrDefault(c, List.of()))
                    if (e.getAsJsonObject("p").get("t").getAsLong() > tt) found.add(e);
            if (found.isEmpty()) try { wait(200); } catch (InterruptedException ie) { break; }
        }
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(clock));
        t.addProperty("r", 1);
        JsonObject env = new JsonObject();
        env.add("t", t);
        env.add("m", new Gson().toJsonTree(found));
        return env;
    }

    /** The newest max messages older than start, oldest first, with their actions grouped by type and value. */
    private synchronized JsonObject history(String channel, long start, int max) {
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject m : history.getOrDefault(channel, List.of()))
            if (m.get("timetoken").getAsLong() < start) older.add(m);
        JsonArray page = new JsonArray();
        for (JsonObject m : older.subList(Math.max(0, older.size() - max), older.size())) {
            JsonObject item = m.deepCopy();
            item.add("timetoken", new JsonPrimitive(m.get("timetoken").getAsLong()));
            if (!item.has("actions")) item.add("actions", new JsonObject());
            page.add(item);
        }
        JsonObject channels = new JsonObject();
        channels.add(channel, page);
        JsonObject env = new JsonObject();
        env.addProperty("status", 200);
        env.addProperty("error", false);
        env.addProperty("error_message", "");
        env.add("channels", channels);
        return env;
    }

    /** Adds (body given) or removes an action on a logged message, and sends the event to subscribers. */
    private synchronized Object action(String channel, long messageTt, Long actionTt, JsonObject body, String uuid) {
        JsonObject message = history.getOrDefault(channel, List.of()).stream()
                .filter(m -> m.get("timetoken").getAsLong() == messageTt).findFirst().orElseThrow();
        if (!message.has("actions")) message.add("actions", new JsonObject());
        JsonObject actions = message.getAsJsonObject("actions"), data = new JsonObject();
        if (body != null) {
            long att = clock + 1;
            JsonObject giver = new JsonObject();
            giver.addProperty("uuid", uuid);
            giver.addProperty("actionTimetoken", String.valueOf(att));
            JsonObject byValue = actions.has(body.get("type").getAsString()) ? actions.getAsJsonObject(body.get("type").getAsString()) : new JsonObject();
            actions.add(body.get("type").getAsString(), byValue);
            if (!byValue.has(body.get("value").getAsString())) byValue.add(body.get("value").getAsString(), new JsonArray());
            byValue.getAsJsonArray(body.get("value").getAsString()).add(giver);
            data = body.deepCopy();
            data.addProperty("uuid", uuid);
            data.addProperty("actionTimetoken", String.valueOf(att));
        } else {
            for (Map.Entry<String, JsonElement> type : actions.entrySet())
                for (Map.Entry<String, JsonElement> value : type.getValue().getAsJsonObject().entrySet())
                    for (Iterator<JsonElement> it = value.getValue().getAsJsonArray().iterator(); it.hasNext(); ) {
                        JsonObject g = it.next().getAsJsonObject();
                        if (g.get("actionTimetoken").getAsLong() == actionTt) {
                            it.remove();
                            data.addProperty("type", type.getKey());
                            data.addProperty("value", value.getKey());
                            data.addProperty("uuid", g.get("uuid").getAsString());
                            data.addProperty("actionTimetoken", String.valueOf(actionTt));
                        }
                    }
        }
        data.addProperty("messageTimetoken", String.valueOf(messageTt));
        JsonObject event = new JsonObject(), item = new JsonObject();
        event.addProperty("source", "actions");
        event.addProperty("version", "1.0");
        event.addProperty("event", body != null ? "added" : "removed");
        event.add("data", data);
        item.add("event", event);
        item.addProperty("uuid", uuid);
        publish(channel, item, 3);
        JsonObject env = new JsonObject();
        env.addProperty("status", 200);
        env.add("data", data);
        return env;
    }

    private static String dec(String s) { return URLDecoder.decode(s, UTF_8); }
}
