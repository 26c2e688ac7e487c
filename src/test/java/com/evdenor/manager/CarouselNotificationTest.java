/*
 * Builds a carousel notification from a push extra whose JSON lists image URLs with optional deep
 * links, posts it and drives taps on it. Arrow clicks fire the PendingIntents in the posted view,
 * and the click receiver then reposts the big content view at a new page. Image taps start that
 * page's deep link and remove the notification. The helpers inflate the active notification's big
 * view anew on every call, so each assertion reads the view posted at that moment rather than a
 * copy from before the tap. MockWebServer serves the same small PNG for every image.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.ViewFlipper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Carousel notification: pages built from the push's images, taps on its arrows and images. */
@RunWith(RobolectricTestRunner.class)
// The SDK reads Robolectric's paused clock, so all pages are built in one millisecond, as on a device.
@Config(instrumentedPackages = "com.evdenor.manager")
public class CarouselNotificationTest {
    private static final int ID = 7;
    private final PushNotificationHandler handler = PushNotificationHandler.INSTANCE;
    private final Application app = RuntimeEnvironment.getApplication();

    private View shown() {
        RemoteViews views = handler.getActiveNotification(ID).bigContentView;
        // Inflating the RemoteViews into a fresh parent gives real views whose clicks send the
        // PendingIntents they hold.
        return views.apply(app, new FrameLayout(app));
    }

    private ViewFlipper shownCarousel() {
        return shown().findViewById(R.id.carousel);
    }

    private void tap(Intent intent) {
        // Calls the receiver directly with the notification id added, for tap intents that no
        // posted view carries.
        new PIORemoteViewClickReceiver().onReceive(app, intent.putExtra("notificationId", ID));
    }

    /** Clicks the arrow in the posted view: its PendingIntent reaches the receiver. */
    private void tapArrow(int navId) {
        shown().findViewById(navId).performClick();
        // Runs the main looper so the broadcast sent by the PendingIntent reaches the receiver
        // before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void carouselPagesWithArrowsAndOpensPagesOnATap() throws Exception {
        EvdeNorManager.start(app);
        app.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("ch", "ch", NotificationManager.IMPORTANCE_DEFAULT));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 6; i++) { // two carousels of three pages
            server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        }
        server.start();
        String images = "";
        for (int i = 1; i <= 3; i++) {
            // Adds three entries that each have both a url and a dl, each ending in a comma so the
            // array can be closed by the two entries below.
            images += "{\"url\":\"" + server.url("/" + i + ".png") + "\",\"dl\":\"app://page" + i + "\"},";
        }
        // Of the five entries, only the first three have both fields. The request count and page
        // count of three below show that the url-only and dl-only entries are dropped before any
        // download.
        String json = "{\"images\":[" + images + "{\"url\":\"" + server.url("/4.png") + "\"},{\"dl\":\"app://5\"}]}";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "ch");
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        // The images are downloaded within this call, since the requests are already counted on
        // the next line.
        RemoteViews views = EvdeNorManager.createCarouselNotification(new Intent().putExtra("rsys_acar", json), ID, builder);
        assertEquals(3, server.getRequestCount());
        // The page count is also kept in ConfigStore under carousel_image_count, besides being
        // built into the views.
        assertEquals(3, new ConfigStore(app).getInt("carousel_image_count"));
        builder.setCustomBigContentView(views);
        NotificationManagerCompat.from(app).notify(ID, builder.build());
        assertEquals(3, shownCarousel().getChildCount());
        assertEquals(0, shownCarousel().getDisplayedChild());

        // Starting from page 0, three right taps go to 1, then 2, then wrap to 0, and one left tap
        // from 0 wraps to 2.
        tapArrow(R.id.notification_nav_right);
        assertEquals(1, shownCarousel().getDisplayedChild());
        tapArrow(R.id.notification_nav_right);
        tapArrow(R.id.notification_nav_right);
        assertEquals(0, shownCarousel().getDisplayedChild());
        tapArrow(R.id.notification_nav_left);
        assertEquals(2, shownCarousel().getDisplayedChild());
        // Tapping the image on page index 2 starts the third entry's deep link and cancels the
        // notification.
        shownCarousel().getChildAt(2).findViewById(R.id.image).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("app://page3", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(handler.getActiveNotification(ID));

        // A new carousel starts at its first page, and each page opens its own deep link.
        builder.setCustomBigContentView(EvdeNorManager.createCarouselNotification(new Intent().putExtra("rsys_acar", json), ID, builder));
        // The second build has already used the last three queued responses, so the taps below
        // need no network.
        server.shutdown();
        NotificationManagerCompat.from(app).notify(ID, builder.build());
        // One right tap gives index 1. Had the earlier index of 2 carried over, the same tap would
        // give 0.
        tapArrow(R.id.notification_nav_right);
        assertEquals(1, shownCarousel().getDisplayedChild());
        shownCarousel().getChildAt(1).findViewById(R.id.image).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("app://page2", shadowOf(app).getNextStartedActivity().getDataString());

        // A tap without a deep link opens the app through EvdeNorActivityLauncher.
        ComponentName main = new ComponentName(app, "com.evdenor.manager.MainActivity");
        // A MAIN/LAUNCHER activity must exist for the launcher to have an app entry to open.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // An empty dl counts as no deep link, and the extra k must reach the activity that finally
        // opens.
        tap(new Intent().putExtra("click_src", "image").putExtra("dl", "").putExtra("k", "x"));
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(EvdeNorActivityLauncher.class.getName(), launcher.getComponent().getClassName());

        ActivityController<EvdeNorActivityLauncher> controller =
                Robolectric.buildActivity(EvdeNorActivityLauncher.class, launcher).create();
        // create() is enough, because the launcher starts the main activity and finishes during
        // its creation.
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(main, opened.getComponent());
        assertEquals("x", opened.getStringExtra("k"));
        assertTrue(controller.get().isFinishing());
    }
}
