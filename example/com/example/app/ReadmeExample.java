/*
 * Runs the SDK and its host packages inside Robolectric and prints what each step returns. run
 * starts an EvdeNorServer on a fixed port and drives the app-side calls against it in runApp. It
 * shuts the server down in a finally block, and only then runs the React Native and registry
 * steps, which do not use the server. The app steps keep a set order: each await comes right after
 * the call whose request parameters it prints, and the inbox is polled only after an activity has
 * been started.
 */
package com.example.app;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import app.services.ServicePackage;
import app.talnono.ReactModulePackage;

import com.alratia.AlraTiaPackage;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.GeofenceRegion;
import com.evdenor.manager.InboxMessage;
import com.evdenor.manager.MessageCenterCallback;
import com.evdenor.manager.MessageCenterError;
import com.evdenor.server.EvdeNorServer;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.quavenia.utils.SoftInputMode;
import com.quavenia.utils.SoftInputModePackage;
import com.quavenia.utils.SplashScreenPackage;

import g.c.a.d_2;
import g.c.a.j.f_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's example: does the hosts' part (the app, React Native, the Expo-style registry) under
 * Robolectric, against the server stand-in, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        EvdeNorServer server = new EvdeNorServer();
        // The port is fixed, so the run fails if another process already holds it.
        server.start(18443);
        try {
            runApp(server);
        } finally {
            // Shutting down in finally frees the port even when runApp throws; the exception still
            // propagates, so the two later steps are then skipped.
            server.shutdown();
        }
        runReactNative();
        runExpoRegistry();
    }

    /**
     * As the app, through EvdeNorManager's public calls: start the SDK, hand it the push token and the
     * user id, turn the message center on, come to the foreground, list the inbox, post a geofence
     * entry.
     */
    private void runApp(EvdeNorServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EvdeNorManager.start(app);
        // The device id is read from the "di" parameter of the first "r" request that await
        // returns, waiting up to the given 10000.
        String deviceId = server.await("r", 1, 10000).params.get("di");
        System.out.println("registered device: " + deviceId + " " + server.devices().keySet());
        EvdeNorManager.setRegistrationKey("push-token-1");
        System.out.println("registered push token: " + server.await("r", 2, 10000).params.get("dt"));

        EvdeNorManager.setUserId("user-1");
        // Both messages carry the same user_id passed to setUserId just above and the same center
        // name, so they belong to this user's Primary inbox.
        server.addMessage(Map.of("id", "m1", "subject", "Welcome aboard", "message_center_name", "Primary",
                "user_id", "user-1", "form_link", server.contentUrl("m1")));
        server.addMessage(Map.of("id", "m2", "subject", "Ten percent off", "message_center_name", "Primary",
                "user_id", "user-1", "form_link", server.contentUrl("m2")));
        EvdeNorManager.setMessageCenterEnabled(true);
        // AppInfo counts the first started activity as an app open, and setup() starts one; the
        // inbox request is awaited only after this.
        Robolectric.buildActivity(Activity.class).setup();
        System.out.println("inbox asked for user: " + server.await("i", 1, 10000).params.get("userID"));

        // Polls at most 50 times with a 100 ms sleep between tries, about five seconds in all. It
        // stops at the first non-empty list; if none arrives, the loop ends silently and no
        // message is printed.
        for (int tries = 0; tries < 50; tries++) {
            // A one-element array gives the anonymous callback a place to store its result, since
            // a captured local must be effectively final.
            final List<InboxMessage>[] inbox = new List[1];
            EvdeNorManager.getMessages(null, new MessageCenterCallback() {
                @Override
                public void onSuccess(String messageCenterName, List<InboxMessage> messages) {
                    inbox[0] = messages;
                }

                @Override
                public void onError(String messageCenterName, MessageCenterError error) {
                    System.out.println("message center error: " + error);
                }
            });
            // The result is checked right after getMessages returns; a callback that arrives later
            // is seen only on a following try.
            if (inbox[0] != null && !inbox[0].isEmpty()) {
                for (InboxMessage message : inbox[0]) {
                    System.out.println("message: " + message.getId() + " " + message.getSubject());
                }
                break;
            }
            Thread.sleep(100);
        }

        GeofenceRegion region = new GeofenceRegion();
        region.setFenceId("fence-1");
        region.setFenceName("Main street store");
        // The geofence listener may answer on another thread, so the latch holds runApp open until
        // the answer arrives.
        CountDownLatch answered = new CountDownLatch(1);
        EvdeNorManager.startGeofenceMonitoring(region, (regionId, eventType, error) -> {
            System.out.println("geofence: " + regionId + " " + eventType + " error=" + error);
            answered.countDown();
        });
        // The boolean result is ignored: after ten seconds without an answer, runApp simply
        // returns.
        answered.await(10, TimeUnit.SECONDS);
    }

    /** As React Native: take each package's modules and call SoftInputMode's setToPan on a resumed activity. */
    private void runReactNative() {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host with this activity makes it the context's current activity, which
        // native modules can then reach.
        reactContext.onHostResume(activity);

        for (NativeModule module : new AlraTiaPackage().createNativeModules(reactContext)) {
            System.out.println("AlraTiaPackage module: " + module.getName());
        }
        for (NativeModule module : new SplashScreenPackage().createNativeModules(reactContext)) {
            System.out.println("SplashScreenPackage module: " + module.getName());
        }
        // The cast takes the first module as SoftInputMode and would throw a ClassCastException if
        // the package listed another module first.
        SoftInputMode softInputMode = (SoftInputMode) new SoftInputModePackage().createNativeModules(reactContext).get(0);
        System.out.println("SoftInputModePackage module: " + softInputMode.getName());
        softInputMode.setToPan(new PromiseImpl(
                args -> System.out.println("setToPan resolved: " + args[0]),
                args -> System.out.println("setToPan rejected: " + args[0])));
        // Runs whatever setToPan posted to the main looper, so the window attributes are read
        // after the change.
        ShadowLooper.idleMainLooper();
        // Masking keeps only the adjust bits of softInputMode and drops the state bits that share
        // the field.
        int adjust = activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        System.out.println("soft input mode: " + (adjust == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN ? "adjust-pan" : adjust));
    }

    /** As the Expo-style registry: take each package's modules and run the lifecycle calls. */
    private void runExpoRegistry() {
        Application app = RuntimeEnvironment.getApplication();
        for (f_2 service : new ServicePackage().a(app)) {
            System.out.println("ServicePackage service: " + service.getClass().getSimpleName()
                    + " exports " + service.getExportedInterfaces());
            // onCreate and onDestroy run back to back for each item, so one item's whole lifecycle
            // ends before the next item starts.
            service.onCreate(new d_2());
            service.onDestroy();
            System.out.println("lifecycle calls done");
        }
        System.out.println("ReactModulePackage modules: " + new ReactModulePackage().c(app)
                + ", services: " + new ReactModulePackage().a(app));
    }
}
