/*
 * Sends the SDK's HTTP requests and hands each result back to the subclass. A subclass fills a
 * parameter map and calls sendRequest. send splits the control keys from the form fields, builds a
 * GET query or a POST body, and turns the reply into an ApiResponse; an IOException yields null
 * instead. onResponse runs on the worker thread, so subclass listeners are called off the main
 * thread. init must run before sending, because subclasses read context to build their URLs.
 */
package com.evdenor.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SDK's requests. sendRequest sends on its own thread and hands the answer to
 * onResponse there; a request that got no answer at all reaches onResponse as null.
 */
abstract class BaseRequest {
    /**
     * Null until init runs; after init it always holds the application context.
     */
    protected Context context;
    private BroadcastReceiver connectivityReceiver;

    /**
     * Registers once for connectivity changes, which reach onConnectivityChanged.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        // The guard keeps a second init on the same instance from registering a second receiver,
        // while context is still reassigned.
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    ConnectivityManager manager = (ConnectivityManager) receiverContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null when there is no network, which is
                    // reported as not connected.
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    onConnectivityChanged(networkInfo != null && networkInfo.isConnected());
                }
            };
            this.context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Called on the sending thread, once per sendRequest.
     */
    public abstract void onResponse(ApiResponse response);

    public void onConnectivityChanged(boolean isConnected) {
    }

    protected String getUrl() {
        return null;
    }

    public void setEnabled(boolean enabled) {
    }

    /**
     * The httpRequest* keys and payload steer the request; every other key is a form parameter.
     * The map is copied, so the caller may change it afterwards.
     */
    protected void sendRequest(Map<String, String> params) {
        final Map<String, String> request = new HashMap<>(params);
        // Each request gets its own thread with no queue, so two requests may answer in either
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onResponse(send(request));
            }
        }).start();
    }

    private ApiResponse send(Map<String, String> params) {
        // Removing the control keys leaves only the form fields in the copy.
        String url = params.remove("httpRequestUrl");
        String method = params.remove("httpRequestType");
        String contentType = params.remove("httpRequestContentType");
        String accept = params.remove("httpRequestHeaderAccept");
        String payload = params.remove("payload");
        String extraData = params.remove("httpRequestExtraData");
        // Any method other than POST, compared without case and including null, is sent as GET.
        boolean isPost = "POST".equalsIgnoreCase(method);

        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null value are dropped. The order of the fields follows HashMap
            // iteration, not insertion order.
            if (entry.getValue() != null) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // For example, badge=3 and "a b"="x&y" encode to badge=3&a+b=x%26y.
                form.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        if (!isPost && form.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + form;
        }

        ApiResponse response = new ApiResponse();
        response.setUrl(url);
        response.setExtraData(extraData);
        // The timestamp is taken before connecting, so it marks when the request started.
        response.setRequestSentAt(DateUtils.getCurrentTimestamp());

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(isPost ? "POST" : "GET");
            // Each timeout is 15 seconds. Expiry throws an IOException, and the request then ends
            // as null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (!TextUtils.isEmpty(contentType)) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (!TextUtils.isEmpty(accept)) {
                connection.setRequestProperty("Accept", accept);
            }
            if (isPost) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    // A non-null payload replaces the form fields as the POST body, so those
                    // fields are not sent.
                    out.write((payload != null ? payload : form.toString()).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            response.setStatusCode(status);
            // HTTP error statuses come back as a normal response with their status. A status of
            // 400 or above reads the error stream, which may be null and then gives a null body.
            response.setResponseBody(read(status >= 400 ? connection.getErrorStream() : connection.getInputStream()));
            Logger.debug("PIOBReq sR " + response);
            return response;
        } catch (IOException e) {
            Logger.debug("PIOBReq sR " + url + " " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * URLEncoder encodes a space as "+". If the encoding call fails, the value is returned
     * unencoded.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return value;
        }
    }

    /**
     * A null stream, such as a missing error body, gives null rather than an empty string.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }
}
