package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (a hosted monitoring
 * service whose served AAR needs a Firebase project). Only the member the SDK calls: openStream
 * opens the URL's stream, without the monitoring.
 */
public class FirebasePerfUrlConnection {

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
