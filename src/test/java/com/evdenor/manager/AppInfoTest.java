/*
 * Drives Robolectric activity lifecycles and records the event type of every app-open event
 * AppInfo reports to a listener. Three launches must give three events of different kinds, in
 * order: an ordinary launch, a launch whose intent carries a VIEW action with a URI, and a launch
 * of EvdeNorActivityLauncher whose extra names a push notification as the source. The rotation in
 * between must add no event.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-open events raised when the app comes to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void comingToTheForegroundRaisesAnAppOpenEvent() {
        EvdeNorManager.start(app);
        List<String> events = new ArrayList<>();
        // The listener is added after start, so the list holds the events raised by the activities
        // built below.
        AppInfo.INSTANCE.addListener(event -> events.add(event.getEventType()));

        ActivityController<Activity> plain = Robolectric.buildActivity(Activity.class).setup();
        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        plain.configurationChange(rotated); // recreates the activity: still the same app open
        // Stopping the activity sends the app to the background, so the next setup counts as a new
        // open and must add a second event.
        plain.pause().stop();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/offer"));
        ActivityController<Activity> linked = Robolectric.buildActivity(Activity.class, link).setup();
        linked.pause().stop();
        Intent push = new Intent(app, EvdeNorActivityLauncher.class).putExtra("evdeNorLaunchSource", "pushNotification");
        Robolectric.buildActivity(EvdeNorActivityLauncher.class, push).setup();

        // Three events where four activity starts happen, because the rotated recreation adds
        // none.
        assertEquals(List.of("$ExplicitAppOpen", "$DeepLinkAppOpen", "$PushAppOpen"), events);
    }
}
