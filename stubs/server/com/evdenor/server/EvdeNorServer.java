package com.evdenor.server;

import java.io.IOException;
import java.net.InetAddress;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the SDK's server: the real one cannot be had, so this plain server on localhost
 * (HTTPS, okhttp MockWebServer) answers what the SDK sends from what it holds and what it
 * received. Compiled with the tests only.
 */
public class EvdeNorServer {

    /** One request as received. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> params;

        Received(String method, String path, String body, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.params = params;
        }
    }

    // Routing-form segment -> v2 segment.
    private static final Map<String, String> ROUTED = Map.of("reg", "r", "del", "d", "ibox", "i",
            "inapp", "iam", "bcnt", "ub", "geo", "events", "iboxdisplayed", "id", "iboxopened", "io");

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> configs = new HashMap<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final List<Long> addedAt = new ArrayList<>();
    private final Map<String, String> contents = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Map<String, List<Received>> received = new HashMap<>();
    private String inAppJson = "{\"messages\":[]}";

    public void start(int port) throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates clientCerts = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCerts.sslSocketFactory());
        server.useHttps(serverCerts.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("localhost"), port);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public String baseUrl() {
        return "https://localhost:" + server.getPort();
    }

    public synchronized void putConfig(String token, String apiKey, String configJson) {
        configs.put(token + "/" + apiKey, configJson);
    }

    public synchronized void addMessage(Map<String, String> message) {
        messages.add(new LinkedHashMap<>(message));
        addedAt.add(System.currentTimeMillis());
    }

    public synchronized void putContent(String messageId, String content) {
        contents.put(messageId, content);
    }

    public String contentUrl(String messageId) {
        return baseUrl() + "/content/" + messageId;
    }

    public synchronized void putInAppMessages(String json) {
        inAppJson = json;
    }

    public synchronized Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    public synchronized List<Received> received(String segment) {
        return new ArrayList<>(received.getOrDefault(segment, Collections.emptyList()));
    }

    /** Waits for the n-th (1-based) request of a segment; null when it has not come in time. */
    public synchronized Received await(String segment, int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received(segment).size() < n) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        return received(segment).get(n - 1);
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> path = url.pathSegments();
        int size = path.size();
        String segment;
        String tokenKey = null;
        if (size >= 2 && path.get(size - 2).equals("content")) {
            segment = "content";
        } else if (size >= 4 && path.get(size - 4).equals("v2")) {
            segment = path.get(size - 2);
            tokenKey = path.get(size - 3) + "/" + path.get(size - 1);
        } else if (size >= 3 && ROUTED.containsKey(path.get(size - 1))) {
            segment = ROUTED.get(path.get(size - 1));
            tokenKey = path.get(size - 3) + "/" + path.get(size - 2);
        } else {
            segment = size > 0 ? path.get(size - 1) : "";
        }

        String body = request.getBody().readUtf8();
        Map<String, String> params = new LinkedHashMap<>();
        readParams(url, params);
        String contentType = request.getHeader("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            readParams(HttpUrl.get("http://localhost/?" + body), params);
        }
        received.computeIfAbsent(segment, k -> new ArrayList<>())
                .add(new Received(request.getMethod(), request.getPath(), body, params));
        notifyAll();

        switch (segment) {
            case "r":
                devices.put(params.get("di"), params);
                return json(200, "{}");
            case "d":
                devices.remove(params.get("di"));
                return json(200, "{}");
            case "fc":
                String config = configs.get(tokenKey);
                return config == null ? json(404, "{\"status\":\"no config\"}") : json(200, config);
            case "i":
                return json(200, "{\"messages\":" + inbox(params.get("deviceId"), params.get("userID"),
                        params.get("modifiedSince")) + "}");
            case "iam":
                return json(200, inAppJson);
            case "ub":
            case "events":
            case "id":
            case "io":
                return json(202, "{}");
            case "content":
                String content = contents.get(path.get(size - 1));
                return content == null ? json(404, "{\"status\":\"not found\"}")
                        : new MockResponse().setResponseCode(200).setBody(content);
            default:
                return json(404, "{\"status\":\"unknown request\"}");
        }
    }

    /**
     * The held messages for the device, or for the user when a user id is asked for: only those
     * added at or after the modifiedSince second (all when absent), so none added in that second is lost.
     */
    private String inbox(String deviceId, String userId, String modifiedSince) {
        long since = modifiedSince == null ? 0 : OffsetDateTime.parse(modifiedSince).toInstant().toEpochMilli();
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < messages.size(); i++) {
            Map<String, String> message = messages.get(i);
            boolean forDevice = deviceId != null && deviceId.equals(message.get("device_id"));
            boolean forUser = userId != null && !userId.isEmpty() && userId.equals(message.get("user_id"));
            if ((forDevice || forUser) && addedAt.get(i) >= since) {
                out.append(out.length() > 1 ? "," : "").append("{");
                String separator = "";
                for (Map.Entry<String, String> field : message.entrySet()) {
                    out.append(separator).append(quote(field.getKey())).append(":").append(quote(field.getValue()));
                    separator = ",";
                }
                out.append("}");
            }
        }
        return out.append("]").toString();
    }

    private static void readParams(HttpUrl url, Map<String, String> params) {
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
    }

    private static String quote(String text) {
        return text == null ? "null"
                : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json").setBody(body);
    }
}
