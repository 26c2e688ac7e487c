/*
 * Handles incoming Firebase messages and the notifications built from them. handleMessage keeps
 * only messages whose rsys_src matches a fixed provider name and re-broadcasts them as RECEIVE
 * intents. createCarouselNotification turns an image list from an intent extra into a paged
 * RemoteViews. updateCarousel pages the posted carousel, and handleClick opens the link a click
 * intent carries. Carousel state is shared through ConfigStore (page count and current page) and
 * through the builder field, which updateCarousel reuses on older Android. The same store holds
 * one delayed rich push URL and notification categories saved as JSON under a common key prefix.
 */
package com.evdenor.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. init must run first, because preferences, context and the carousel code
 * all depend on it.
 */
enum PushNotificationHandler implements ConfigEventHandler {
    INSTANCE;

    private Context context;

    private ConfigStore preferences;

    /**
     * Set by createCarouselNotification and read by updateCarousel below API 23, so on those
     * levels a carousel must be built in this process before it is paged.
     */
    private NotificationCompat.Builder notificationBuilder;


    /**
     * Only the first call takes effect; later contexts are ignored, so the store stays bound to
     * the first one.
     */
    void init(Context ctx) {
        if (context == null) {
            context = ctx;
            preferences = new ConfigStore(context);
        }
    }

    /**
     * Only REGISTER produces a map; every other case returns null, as does REGISTER before init.
     */
    @Override
    public Map<String, String> getParams(HeaderType headerType) {

        Map<String, String> params = null;

        switch (headerType) {
            case REGISTER:
                params = getRegisterParams();
                break;
            case UNREGISTER:
                break;
            case ENGAGEMENT:
                break;
            case CONVERSION:
                break;
            case CRASH_REPORT:
                break;
        }
        return params;
    }

    private Map<String, String> getRegisterParams() {


        if (context == null) {
            Logger.info("PIONM gRC context is null, call init first.");
            return null;
        }

        Map<String, String> data = new HashMap<>();
        data.put("perm", getPermissionsJson());

        return data;
    }

    /**
     * Gives ["alerts"] when the user allows notifications for the app, and [] otherwise.
     */
    private String getPermissionsJson() {
        JSONArray arr = new JSONArray();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        if (notificationManagerCompat.areNotificationsEnabled()) {
            arr.put("alerts");
        }

        return arr.toString();
    }

    /**
     * True only for a non-null message whose data has rsys_src equal, ignoring case, to the fixed
     * provider name; handleMessage ignores anything else.
     */
    boolean isRichPushMessage(RemoteMessage remoteMessage) {
        Logger.info("PIONM iRP");
        if (remoteMessage != null) {
            Map<String, String> data = remoteMessage.getData();
            if (data != null && data.containsKey("rsys_src")) {
                String providerName = data.get("rsys_src");
                return !TextUtils.isEmpty(providerName) && providerName.equalsIgnoreCase("orcl");
            }
        }
        return false;
    }

    boolean isRichPushDelayed() {
        return preferences.getBoolean("IS_RICHPUSHDELAY");
    }

    /**
     * One slot only: a second save before sendDelayedRichPush overwrites both the URL and its
     * instance id.
     */
    void saveDelayedRichPush(String url, String instanceId) {
        preferences.putString("delayedRichPush", url);
        preferences.putString("delayedRichPush_ei", instanceId);
    }

    void setRichPushDelayed(boolean isDelayed) {
        preferences.putBoolean("IS_RICHPUSHDELAY", isDelayed);
    }

    /**
     * Both keys are read and removed before the emptiness check, so the saved push is consumed
     * even when unusable, and a second call finds nothing.
     */
    void sendDelayedRichPush() {
        Logger.info("PIONM sRPM");
        String richPushMessage = preferences.getString("delayedRichPush");
        preferences.remove("delayedRichPush");

        String instanceID = preferences.getString("delayedRichPush_ei");
        preferences.remove("delayedRichPush_ei");

        if (TextUtils.isEmpty(richPushMessage)) {
            Logger.info("PIONM sRPM Rich Push Unavailable");
        } else {
            Intent intent = new Intent();
            // The stored URL becomes the intent's data, and the instance id rides along under
            // EVENT_INSTANCE_KEY.
            intent.setData(Uri.parse(richPushMessage));
            intent.putExtra(EvdeNorManager.EVENT_INSTANCE_KEY, instanceID);

            final String packageName = context.getPackageName();
            // Delivery is limited to this app's package and to receivers holding its
            // EVDENOR_MESSAGE permission.
            intent.setPackage(packageName);
            final String permission = packageName + ".permission.EVDENOR_MESSAGE";
            // Ordered broadcast: permitted receivers get it one at a time in priority order, and
            // any of them can abort it.
            context.sendOrderedBroadcast(intent, permission);
        }
    }

    /**
     * Stores the builder for updateCarousel, fills the carousel layout from the rsys_acar JSON
     * extra and returns null when no page was built. From API 26 it adds the two nav buttons;
     * below that buildCarousel only sets a flip interval on the carousel view.
     */
    RemoteViews createCarouselNotification(Intent intent, int id, NotificationCompat.Builder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_carousel_layout);
        String carouselJson = intent.getStringExtra("rsys_acar");

        RemoteViews carouselRv = buildCarousel(carouselJson, rv, intent, id);

        if (carouselRv != null) {
            Logger.info("PIONM bC creating notif with id: " +id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent prevIntent = new Intent(context, PIORemoteViewClickReceiver.class);
                prevIntent.putExtra("nav_id", R.id.notification_nav_left);
                prevIntent.putExtra("click_src", "nav");
                prevIntent.putExtra("notificationId", id);
                // The offsets keep the two nav PendingIntents of one notification apart under
                // FLAG_UPDATE_CURRENT: id 7 uses request codes 3008 and 4009.
                PendingIntent prevPending =
                        PendingIntent.getBroadcast(context, id + 3001, prevIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                carouselRv.setOnClickPendingIntent(R.id.notification_nav_left, prevPending);

                Intent nextIntent = new Intent(context, PIORemoteViewClickReceiver.class);
                nextIntent.putExtra("click_src", "nav");
                nextIntent.putExtra("nav_id", R.id.notification_nav_right);
                nextIntent.putExtra("notificationId", id);
                PendingIntent nextPending =
                        PendingIntent.getBroadcast(context, id + 4002, nextIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                carouselRv.setOnClickPendingIntent(R.id.notification_nav_right, nextPending);
                notificationBuilder.setDefaults(0);

            }

        }

        return carouselRv;
    }

    /**
     * Returns rv only when at least one page was added, and null on a JSON error. "to" gives
     * seconds per page, default 3, and is set in milliseconds below API 26: to 4 gives 4000.
     */
    private RemoteViews buildCarousel(String json, RemoteViews rv, Intent intent, int id) {
        RemoteViews returnViews = null;
        try {
            JSONObject carouselObj = new JSONObject(json);
            JSONArray srcArray = carouselObj.optJSONArray("images");
            int timeoutSec = carouselObj.optInt("to", 3);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                rv.setInt(R.id.carousel, "setFlipInterval", timeoutSec * 1000);
            }

            if (srcArray == null) {
                Logger.info("PIONM pCJ No images found in JSON");
                return null;
            }
            // Only the first five entries are used. An entry missing url or dl, or whose image
            // fails to download or decode, is skipped, so fewer pages can result.
            int len = srcArray.length();

            if (len > 5) {
                len = 5;
            }

            // Insertion order becomes page order, so pages follow the JSON array.
            LinkedHashMap<Bitmap, String> map = new LinkedHashMap<>(5);

            for (int i = 0; i < len; i++) {
                JSONObject obj = srcArray.optJSONObject(i);
                if (obj == null) {
                    Logger.info("PIONM pCJ obj at " + i + " is null");
                    continue;
                }

                String url = obj.optString("url");
                String deepLink = obj.optString("dl");

                Logger.info("PIONM pCJ Getting image.. " + url);
                Logger.info("PIONM pCJ Deeplink: " + deepLink);

                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(deepLink)) {
                    Logger.info("PIONM pCJ url/dl is null");
                    continue;
                }
                URL imageUrl;
                try {
                    imageUrl = new URL(url);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inMutable = true;
                    // The download blocks the calling thread, and FirebasePerfUrlConnection opens
                    // the stream so Firebase Performance traces the request. Only IOException is
                    // caught, and it skips this entry.
                    InputStream in = FirebasePerfUrlConnection.openStream(imageUrl);
                    Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
                    in.close();

                    if (bmp == null) {
                        Logger.info("PIONM pCJ Error decoding fetched image");
                        continue;
                    }

                    map.put(bmp, deepLink);

                } catch (IOException e) {
                    Logger.info("PIONM pCJ Error fetching image: " + e.getMessage());
                }
            }

            int mapCount = map.size();
            // Page numbers start at 1 to match the loop in drawPageIndicators.
            int i = 1;
            for (Map.Entry<Bitmap, String> entry : map.entrySet()) {
                Bitmap bitmap = entry.getKey();
                String deeplink = entry.getValue();
                RemoteViews carouselItem = new RemoteViews(context.getPackageName(), R.layout.item_carousel);

                // Resized before the dots are drawn, so dot size and spacing are in pixels of the
                // final image.
                bitmap = resizeBitmap(bitmap);
                drawPageIndicators(bitmap, i, mapCount);
                carouselItem.setImageViewBitmap(R.id.image, bitmap);

                Intent deeplinkIntent = new Intent(context, PIORemoteViewClickReceiver.class);
                deeplinkIntent.replaceExtras(intent);
                deeplinkIntent.putExtra("click_src", "image");
                deeplinkIntent.putExtra("notificationId", id);
                deeplinkIntent.putExtra("dl", deeplink);
                // The time-based request code plus the page number gives each page its own
                // PendingIntent, so no page or later carousel overwrites the deep link of another.
                PendingIntent deeplinkPending = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis() + i, deeplinkIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                carouselItem.setOnClickPendingIntent(R.id.image, deeplinkPending);
                rv.addView(R.id.carousel, carouselItem);
                i++;
            }

            // The count is saved for the wraparound in updateCarousel, and a new carousel starts
            // at its first page. With no pages the layout is not returned.
            if (mapCount > 0) {
                preferences.putInt("carousel_image_count", mapCount);
                preferences.putInt("carousel_position", 0);
                returnViews = rv;
            }

        } catch (JSONException e) {
            Logger.info("PIONM pCJ Error building carousel: " + e.getMessage());
        }

        return returnViews;
    }

    /**
     * Fits the image inside a box 384 pixels wide and 192 tall, with only the height scaled by
     * densityDpi/160, keeping the aspect ratio. At 320 dpi the box is 384 by 384. An 800 by 400
     * image (ratio 2.0) takes the else branch and becomes 384 by 192; a 400 by 800 one becomes 192
     * by 384.
     */
    private Bitmap resizeBitmap(Bitmap orig) {
        int height = 192;
        int width = 384;
        int ldpi = context.getResources().getDisplayMetrics().densityDpi;
        height = height * ldpi / 160;// scale height to the display density

        float aspect_ratio = (float) orig.getWidth() / orig.getHeight();
        float width_per_height = (float) width / height;

        if (width_per_height > aspect_ratio) {
            width = (int) (height * aspect_ratio);
        } else {
            height = (int) (width / aspect_ratio);
        }

        return Bitmap.createScaledBitmap(orig, width, height, true);
    }

    /**
     * Draws one dot per page, radius 10 and 40 pixels apart, 19 pixels above the bottom edge,
     * working in place on the given bitmap. The current page's dot is light and the others dark,
     * both at alpha 0xB2. For a 384 pixel wide image with 3 pages, the first centre is 192 - 48 =
     * 144, then 184 and 224.
     */
    private Bitmap drawPageIndicators(Bitmap mutableBitmap, int position, int items) {
        Canvas dotsCanvas = new Canvas(mutableBitmap);

        int width = dotsCanvas.getWidth();
        int height = dotsCanvas.getHeight();

        int dotRadius = 10;
        int dotsWidth = 32 * items;
        float startingPixelLocation = (width / 2.0f) - (dotsWidth / 2.0f);
        int pixelLocation = height - 19;

        Paint dotPaint = new Paint();
        dotPaint.setColor(Color.argb(0xB2, 0xEE, 0xEE, 0xEE));
        dotPaint.setAntiAlias(true);

        Paint grayDotPaint = new Paint();
        grayDotPaint.setColor(Color.argb(0xB2, 0x44, 0x44, 0x44));
        grayDotPaint.setAntiAlias(true);

        dotsCanvas.save();

        for (int i = 1; i <= items; i++) {
            if (i == position) {
                dotsCanvas.drawCircle(startingPixelLocation, pixelLocation, dotRadius, dotPaint);
            } else {
                dotsCanvas.drawCircle(startingPixelLocation, pixelLocation, dotRadius, grayDotPaint);
            }
            startingPixelLocation += 40;
        }
        dotsCanvas.restore();

        return mutableBitmap;
    }

    /**
     * Below API 23 the notification is rebuilt from the saved builder; from 23 it is the one
     * currently shown with this id. Next wraps past the last page to 0, and prev wraps below 0 to
     * the last: with 3 pages, next from 2 gives 0 and prev from 0 gives 2. The page is saved and
     * the notification re-posted under the same id to redraw it.
     */
    void updateCarousel(Context context, int notifId, boolean isNext, boolean isPrev) {
        Logger.info("PIONM uCI");
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notification = getActiveNotification(notifId);
        } else {
            notification = notificationBuilder.build();
        }
        if (notification != null) {
            RemoteViews notificationRemoteView = getBigContentView(context, notification);

            if (notificationRemoteView != null) {

                // total is the last page index, one below the count buildCarousel saved.
                int total = preferences.getInt("carousel_image_count") - 1;
                int position = preferences.getInt("carousel_position");

                if (isNext) {
                    if (++position > total) {
                        position = 0;
                    }
                } else if (isPrev) {
                    if (--position < 0) {
                        position = total;
                    }
                }

                notificationRemoteView.setDisplayedChild(R.id.carousel, position);
                preferences.putInt("carousel_position", position);

                NotificationManagerCompat notificationManagerCompat
                        = NotificationManagerCompat.from(context);
                notificationManagerCompat.notify(notifId, notification);
            }
        }
    }

    /**
     * Prefers the notification's own big view; otherwise API 24 and later rebuild it from a
     * recovered builder, and older levels return null.
     */
    private RemoteViews getBigContentView(Context context, Notification notification) {
        RemoteViews remoteViews = null;
        if (notification.bigContentView != null) {
            remoteViews = notification.bigContentView;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                remoteViews = Notification.Builder.recoverBuilder(context, notification).createBigContentView();
            }
        }
        return remoteViews;
    }

    /**
     * Scans this app's active notifications and returns the first with a matching id, whatever its
     * tag, or null.
     */
    public Notification getActiveNotification(int notifId) {
        Notification result = null;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);

        StatusBarNotification[] activeNotifications = mNotificationManager.getActiveNotifications();

        for (StatusBarNotification statusBarNotification : activeNotifications) {
            if (statusBarNotification.getId() == notifId) {
                result = statusBarNotification.getNotification();
                break;
            }
        }

        return result;
    }

    void handleClick(Context context, Intent intent) {
        // Only clicks that carry a dl extra are handled. An empty dl opens the app through
        // EvdeNorActivityLauncher with the original extras.
        if (intent.hasExtra("dl")) {
            // The notification is cancelled by the id extra, -1 when absent, and the system
            // dialogs broadcast closes the notification shade before the launch.
            int id = intent.getIntExtra("notificationId", -1);
            // Uses the context from init here, but the passed context for the broadcast and the
            // launch.
            NotificationManagerCompat nm = NotificationManagerCompat.from(
                    this.context);
            nm.cancel(id);
            context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

            Intent launchIntent;
            String url = intent.getStringExtra("dl");
            Logger.info("PIONM hIC Launching " + url);
            if (!TextUtils.isEmpty(url)) {
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(url));
                // NEW_TASK is needed because the launch comes from a context that may not be an
                // Activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                launchIntent = new Intent(this.context, EvdeNorActivityLauncher.class);
                launchIntent.putExtra("evdeNorLaunchSource", "pushNotification");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtras(intent);
            }

            // When no app can handle the intent, the failure is only logged.
            try {
                context.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                Logger.info("PIONM hIC " + e.getMessage());
            }
        }
    }

    /**
     * Requires init and drops null or non-matching messages. A match is copied into an Intent with
     * the RECEIVE action and fr set to "fcmis", then handed to IntentDispatchTask with the
     * application context.
     */
    void handleMessage(RemoteMessage remoteMessage) {
        Logger.info("PIONM hM");
        if (context == null) {
            Logger.info("PIONM hM Context is null... call init() first");
            return;
        }

        if (remoteMessage == null) {
            Logger.info("PIONM hM remoteMessage is null");
            return;
        }


        if (!isRichPushMessage(remoteMessage)) {
            Logger.info("PIONM hM Ignoring message");
            return;
        }

        Intent intent = new Intent(remoteMessage.toIntent());

        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("fr", "fcmis");
        IntentDispatchTask sendBroadcastTask =
                new IntentDispatchTask(context.getApplicationContext());
        sendBroadcastTask.execute(intent);


    }

    /**
     * Rejects a null category, an empty identifier, no buttons or repeated button ids. It then
     * stores the category's JSON under the prefix plus identifier, replacing any earlier one with
     * that identifier, and returns the store's result.
     */
    boolean addCategory(NotificationCategory notificationCategory) {
        if (notificationCategory == null) {
            Logger.error("PIONM aINC Notification category is null");
            return false;
        }

        if (TextUtils.isEmpty(notificationCategory.getIdentifier())) {
            Logger.error("PIONM aINC Notification category cannot be empty");
            return false;
        }

        List<ActionPayload> buttons = notificationCategory.getButtons();

        if (buttons == null || buttons.isEmpty()) {
            Logger.error("PIONM aINC Atleast one button is required for this notification category");
            return false;
        }

        // Compares every pair once: ids a, b, a fail at i=0, j=2.
        for (int i = 0; i < buttons.size(); i++) {
            for (int j = i + 1; j < buttons.size(); j++) {
                Logger.debug("PIONM", buttons.get(i).getId() + buttons.get(j));
                if (buttons.get(i).getId().equals(buttons.get(j).getId())) {
                    Logger.error("PIONM aINC ButtonIds should be unique");
                    return false;
                }
            }
        }

        String identifier = notificationCategory.getIdentifier();
        String jsonCategory = notificationCategory.toJson();
        return preferences.putString("evdenor_notification_category_" + identifier, jsonCategory);
    }

    /**
     * Removes only when getCategory finds and parses a stored value; otherwise logs and returns
     * false.
     */
    boolean removeCategory(String identifier) {
        boolean isRemoved;
        if (TextUtils.isEmpty(identifier)) {
            Logger.error("PIONM aINC Notification category cannot be empty");
            return false;
        }

        NotificationCategory evdeNorNotificationCategory = getCategory(identifier);
        if (evdeNorNotificationCategory != null) {
            isRemoved = preferences.remove("evdenor_notification_category_" + identifier);
        } else {
            isRemoved = false;
            Logger.error("PIONM dINC No such category found");
        }

        return isRemoved;
    }

    /**
     * Drops every stored category at once by their shared key prefix.
     */
    void clearCategories() {
        preferences.removeWithPrefix("evdenor_notification_category_");
    }

    /**
     * Missing or empty JSON gives null; otherwise the result of NotificationCategory.fromJson.
     */
    NotificationCategory getCategory(String identifier) {
        NotificationCategory evdeNorNotificationCategory = null;
        String jsonCategory = preferences.getString("evdenor_notification_category_" + identifier);
        if (!TextUtils.isEmpty(jsonCategory)) {
            evdeNorNotificationCategory = NotificationCategory.fromJson(jsonCategory);
        }
        return evdeNorNotificationCategory;
    }
}
