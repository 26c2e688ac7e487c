/*
 * Robolectric test of two registration rules against a MockWebServer that answers 200 for
 * registration paths and 500 for everything else. An unanswered registration is resent on a
 * connectivity change until one succeeds. An unregistration refused during an account switch fails
 * configure and keeps the old API key. startHttps is shared with RegionRulesTest.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Rules: a registration is resent on connectivity changes until answered; a refused unregistration keeps the config. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {

    /** A MockWebServer on https://localhost:18443 that the SDK's connections trust. */
    static MockWebServer startHttps(Dispatcher dispatcher) throws Exception {
        MockWebServer server = new MockWebServer();
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        // Replaces the default socket factory of every HttpsURLConnection in the JVM with one that
        // trusts only this certificate. Since the port is fixed, only one such server can run at a
        // time, so each test shuts its server down.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        server.setDispatcher(dispatcher);
        server.start(InetAddress.getByName("localhost"), 18443);
        return server;
    }

    @Test
    public void resendsUnansweredRegistrationAndKeepsConfigWhenRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EvdeNorManager.start(app); // no server yet: the registration gets no answer
        Thread.sleep(1000);

        MockWebServer server = startHttps(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(request.getPath().contains("/r/") ? 200 : 500);
            }
        });

        for (int i = 0; i < 2; i++) { // answered by the first resend, so the second change sends nothing
            // Each connectivity broadcast is delivered by idling the main looper, then a real
            // second passes for the request.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            Thread.sleep(1000);
        }
        assertEquals(1, server.getRequestCount());
        assertEquals("/v2/ACCT1/r/KEY1", server.takeRequest().getPath());

        LinkedBlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        // The unregistration to the old account gets 500, so configure reports an exception and
        // the API key stays KEY1.
        EvdeNorManager.configure("other_account.json", e -> outcome.add(String.valueOf(e)));
        assertEquals("java.lang.Exception: SDK configuration failed", outcome.poll(5, TimeUnit.SECONDS));
        // takeRequest blocks until a request comes; the next one is the unregistration.
        assertEquals("/v2/ACCT1/d/KEY1", server.takeRequest().getPath());
        assertEquals("KEY1", ConfigManager.INSTANCE.getApiKey());
        server.shutdown();
    }
}
