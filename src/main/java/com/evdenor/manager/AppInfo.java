package com.evdenor.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the app's name and follows its activities. Each time the app comes to the foreground it
 * raises an app-open event to every listener.
 */
enum AppInfo implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    interface AppStateListener {
        void onAppEvent(AppEvent event);
    }

    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private String appName;
    private int startedActivities;
    // The last activity stopped for a configuration change (a rotation): its restart is no app open.
    private boolean changingConfigurations;

    /**
     * Only the first call takes effect.
     */
    void init(Context context) {
        if (application == null) {
            application = (Application) context.getApplicationContext();
            appName = application.getPackageManager().getApplicationLabel(application.getApplicationInfo()).toString();
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    String getAppName() {
        return appName;
    }

    void addListener(AppStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The activity that brings the app to the foreground tells how it was opened: from a
     * notification (EvdeNorActivityLauncher marks those), by a link, or plainly.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ > 0 || changingConfigurations) {
            changingConfigurations = false;
            return;
        }
        Intent intent = activity.getIntent();
        String eventType = "$ExplicitAppOpen";
        if (intent != null) {
            if ("pushNotification".equals(intent.getStringExtra("evdeNorLaunchSource"))) {
                eventType = "$PushAppOpen";
            } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                eventType = "$DeepLinkAppOpen";
            }
        }
        AppEvent event = new AppEvent();
        event.setEventType(eventType);
        event.setTimestamp(DateUtils.getCurrentTimestamp());
        event.setAppName(appName);
        Logger.debug("PIOAI oAS " + event);
        for (AppStateListener listener : listeners) {
            listener.onAppEvent(event);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        changingConfigurations = activity.isChangingConfigurations();
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
