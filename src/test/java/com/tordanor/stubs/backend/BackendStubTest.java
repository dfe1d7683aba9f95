package com.tordanor.stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.junit.Test;

import static org.junit.Assert.*;

public class BackendStubTest {
    private final String base = BackendStub.start();
    private final HttpClient client = HttpClient.newHttpClient();
    private String cookie = "";

    private HttpResponse<String> call(String method, String path, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path)).method(method,
                body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (!cookie.isEmpty()) b.header("Cookie", cookie);
        HttpResponse<String> r = client.send(b.build(), HttpResponse.BodyHandlers.ofString());
        r.headers().firstValue("Set-Cookie").ifPresent(c -> cookie = c.substring(0, c.indexOf(';')));
        return r;
    }

    private JsonObject json(HttpResponse<String> r) { return JsonParser.parseString(r.body()).getAsJsonObject(); }

    @Test
    public void answersTheJobs() throws Exception {
        assertEquals(401, call("GET", "api/v3/profiles", null).statusCode());
        assertEquals("EC10", json(call("POST", "android/auth", "{\"username\":\"demo\",\"password\":\"x\"}")).get("errorCode").getAsString());
        JsonObject login = json(call("POST", "android/auth", "{\"username\":\"demo\",\"password\":\"demo1234\"}"));
        assertEquals("OK", login.get("status").getAsString());
        System.out.println(call("GET", "api/v3/channels/tv?categoryId=0", null).body());
        System.out.println(call("POST", "api/media/tv/epg", "{\"from\":\"2026-12-16T00:00:00Z\",\"to\":\"2026-12-16T05:00:00Z\",\"epgIds\":[\"news-1\"]}").body());
        System.out.println(call("GET", "api/v3/vods?page=0&count=2&categoryId=0", null).body());
        System.out.println(call("GET", "api/v3/tvshows?count=10&page=0&sort-by=updatedTime&sort-order=desc&categoryId=0", null).body());
        System.out.println(call("GET", "api/v3/tvshows/301/seasons/3011/episodes?count=10&page=0&sort-by=sortOrder&sort-order=asc", null).body());
        System.out.println(call("GET", "api/v3/channels/tv/catchups", null).body());
        System.out.println(call("POST", "api/v3/channels/tv/101/record?start=1&stop=100", null).body());
        System.out.println(call("POST", "api/v3/library/records", "{\"page\":0,\"size\":10,\"filter\":{\"statuses\":{\"READY\":{}}}}").body());
        System.out.println(call("PUT", "api/v3/vods/201/continue-watching", "{\"stoppedTime\":120}").body());
        System.out.println(call("PUT", "api/v3/tvshows/301/seasons/3011/episodes/30112/continue-watching", "{\"stoppedTime\":60}").body());
        System.out.println(call("GET", "api/v3/continue-watching?count=10&page=0&sort-by=updatedTime&sort-order=desc", null).body());
        System.out.println(call("GET", "api/v3/carousels/featured?date-time=x", null).body().length());
        System.out.println(call("GET", "api/v3/channels/tv/101/url%20", null).body());
        assertEquals(200, call("GET", "media/live/101.m3u8", null).statusCode());
        System.out.println(call("POST", "android/api/v3/subscribers/register", "{\"email\":\"n@example.com\",\"password\":\"secret1\",\"username\":\"newbie\"}").body());
        assertEquals(404, call("GET", "api/v3/vods/999/url", null).statusCode());
        BackendStub.current().expireSessions();
        assertEquals(401, call("GET", "api/v3/profiles", null).statusCode());
    }
}
