/*
 * Holds the device identity in ConfigStore and builds the key-value maps sent with each request
 * type. init must run first: it sets the context and store that every other method reads, and
 * before it the store is null. getDeviceId and getInstalledAt lazily create the stored UUID and
 * install time together, so whichever is called first fixes both. getParams picks a builder by
 * HeaderType; each builder returns null when the context is missing, otherwise a fresh HashMap of
 * string values.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A single enum constant gives one process-wide instance, created by the JVM on first use.
 */
enum DeviceInfo implements ConfigEventHandler {
    INSTANCE;

    private Context context;

    private ConfigStore preferences;

    /**
     * Synchronized on the instance, so racing first calls to this method store one UUID; the
     * install time, in whole seconds, is written with it.
     */
    public synchronized String getDeviceId() {
        String uuid = preferences.getString("uuid");
        if (TextUtils.isEmpty(uuid)) {
            //Generate new UUID & installed_at
            uuid = generateUuid();
            long currentTimeSec = currentTimeSeconds();
            preferences.putString("uuid", uuid);
            preferences.putLong("installed_at", currentTimeSec);
        }

        Logger.debug("PIODP gU Device Id: " + uuid);

        return uuid;
    }

    /**
     * Each call replaces the context and the store; there is no check for an earlier init.
     */
    public void init(Context context) {
        this.context = context;
        preferences = new ConfigStore(context);
    }

    protected void setRetryBackoffTime(long backOffTime){
        preferences.putLong("retry_backoff_time", backOffTime);
    }

    /**
     * A null or empty key is ignored and the stored key stays.
     */
    protected void setRegistrationKey(String key){
        if (!TextUtils.isEmpty(key)) {
            preferences.putString("registration_key", key);
        }
    }

    protected void setLastVersion(int versionCode){
        preferences.putInt("last_version", versionCode);
    }

    /**
     * A header type with no case here yields null, as does any builder run before init.
     */
    @Override
    public Map<String, String> getParams(HeaderType headerType) {

        Map<String, String> params = null;

        switch (headerType) {
            case REGISTER:
                params = getRegisterParams();
                break;
            case UNREGISTER:
                params = getUnregisterParams();
                break;
            case ENGAGEMENT:
                params = getEngagementParams();
                break;
            case CONVERSION:
                params = getConversionParams();
                break;
            case CRASH_REPORT:
                params = getCrashReportParams();
                break;
            case PUSH_CONVERSION:
                params = getPushConversionParams();
                break;
        }
        return params;
    }

    private Map<String, String> getRegisterParams() {


        if (context == null) {
            Logger.warn("PIODP gRC Context missing.. call init");
            return null;
        }

        TimeZone timeZone = TimeZone.getDefault();

        Map<String, String> data = new HashMap<>();

        data.put("dt", getDeviceToken());

        data.put("di", getDeviceId());

        // Install time in epoch seconds as a decimal string; getInstalledAt creates it now if it
        // was never stored.
        data.put("ins", getInstalledAt() + "");

        // If the package lookup fails, the trace is printed and appv is left out of the map.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            data.put("appv", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // cr holds the network operator string the telephony service reports.
        String carrier = telephonyManager.getNetworkOperator();
        data.put("cr", carrier);

        data.put("l", Locale.getDefault().toString());
        data.put("mf", Build.MANUFACTURER);
        data.put("mod", Build.MODEL);
        data.put("osv", String.valueOf(Build.VERSION.SDK_INT));

        // Pixel sizes come from the current display metrics, so width and height follow the
        // orientation at call time.
        int p_width = context.getResources().getDisplayMetrics().widthPixels;
        int p_height = context.getResources().getDisplayMetrics().heightPixels;
        float density = context.getResources().getDisplayMetrics().density;

        data.put("w", String.valueOf(p_width));
        data.put("h", String.valueOf(p_height));
        data.put("d", String.valueOf(density));

        if (timeZone != null) {
            data.put("tz", timeZone.getID());
            // Offset at this instant in seconds, daylight saving included: a zone at UTC+5:30
            // gives 19800000 ms, sent as 19800.
            data.put("utc", String.valueOf(timeZone.getOffset(new Date().getTime()) / 1000));
        }

        return data;
    }

    private Map<String, String> getEngagementParams() {
        if (context == null) {
            Logger.warn("PIODP gEC Context missing.. call init");
            return null;
        }

        Map<String, String> data = new HashMap<>();

        data.put("di", getDeviceId());

        return data;
    }

    /**
     * Crash map: device id, OS level, the root check as "true" or "false", model, disk sizes in
     * MiB and the app version when found.
     */
    private Map<String, String> getCrashReportParams() {
        if (context == null) {
            Logger.warn("PIODP gUC Context missing.. call init");
            return null;
        }

        Map<String, String> data = new HashMap<>();
        data.put("deviceId", getDeviceId());
        data.put("osVer", String.valueOf(Build.VERSION.SDK_INT));
        // isRooted may start up to three processes and waits on each, so building this map can
        // block.
        data.put("jailbroken-rooted", Boolean.toString(isRooted()));
        data.put("model", Build.MODEL);

        long freeDiskSpace = getFreeDiskSpace(context);
        data.put("freeDiskSpace", String.valueOf(freeDiskSpace));

        long totalDiskSpace = getTotalDiskSpace(context);
        data.put("availableDiskSpace", String.valueOf(totalDiskSpace));

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            data.put("appVer", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return data;
    }

    private Map<String, String> getConversionParams() {
        if (context == null) {
            Logger.warn("PIODP gEC Context missing.. call init");
            return null;
        }

        Map<String, String> data = new HashMap<>();

        // Both keys carry the same value; the first call creates the id if needed and the second
        // reads it back.
        data.put("device_id", getDeviceId());
        data.put("di", getDeviceId());

        return data;
    }

    private Map<String, String> getPushConversionParams() {
        if (context == null) {
            Logger.warn("PIODP gPCC Context missing.. call init");
            return null;
        }

        Map<String, String> data = new HashMap<>();

        data.put("di", getDeviceId());

        return data;
    }

    private Map<String, String> getUnregisterParams() {
        if (context == null) {
            Logger.warn("PIODP gUC Context missing.. call init");
            return null;
        }

        Map<String, String> data = new HashMap<>();
        data.put("dt", getDeviceToken());

        data.put("di", getDeviceId());

        return data;
    }

    /**
     * Returns the key stored by setRegistrationKey; the value is also written to the debug log.
     */
    public String getDeviceToken() {
        Logger.debug("PIODP gDT Device token: " + preferences.getString("registration_key"));
        return preferences.getString("registration_key");
    }

    /**
     * A stored zero means the time was never saved. In that case the current time is stored, and a
     * UUID is also created if absent, so after this call both exist.
     */
    public long getInstalledAt() {
        long installedAt = preferences.getLong("installed_at");
        if (installedAt == 0) {
            //generate UUID & installed_at
            String uuid = preferences.getString("uuid");
            if (TextUtils.isEmpty(uuid)) {
                uuid = generateUuid();
                preferences.putString("uuid", uuid);
            }
            installedAt = currentTimeSeconds();
            preferences.putLong("installed_at", installedAt);
        }

        return installedAt;
    }

    /**
     * Free space on the volume holding the app's files directory, in whole MiB. API 18 and later
     * read bytes directly. Older levels multiply block size by free blocks as longs, which avoids
     * int overflow. Division truncates: 3,000,000 bytes gives 2.
     */
    long getFreeDiskSpace(Context ctx) {
        StatFs stat = new StatFs(ctx.getFilesDir().getAbsolutePath());
        long bytesAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                ? stat.getAvailableBytes()
                : (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();

        return bytesAvailable / (1024 * 1024);
    }

    /**
     * Same computation over all blocks, giving the volume's total size in whole MiB.
     */
    long getTotalDiskSpace(Context ctx) {
        StatFs stat = new StatFs(ctx.getFilesDir().getAbsolutePath());
        long totalBytes = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                ? stat.getTotalBytes()
                : (long) stat.getBlockSize() * (long) stat.getBlockCount();

        return totalBytes / (1024 * 1024);
    }

    /**
     * Returns true on the first check that matches, in this order: build tags containing
     * test-keys, then a Superuser.apk file, then whether any of the which commands finds su.
     */
    private boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }

        // File.exists may throw SecurityException, which is logged so the su checks still run.
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            Logger.info("PIODP iR " + e.getMessage());
        }
        // The || stops at the first command that exits with 0, so later ones run only when earlier
        // ones fail.
        return canExecute("/system/xbin/which su") || canExecute("/system/bin/which su") || canExecute("which su");
    }

    /**
     * True when the process exits with status 0; its output is not read. Any exception,
     * including a missing binary, gives false.
     */
    private boolean canExecute(String command) {
        boolean retValue = false;
        try {
            Process process = Runtime.getRuntime().exec(command);
            // waitFor blocks the calling thread until the command ends; there is no timeout.
            retValue = process.waitFor() == 0;
            process.destroy();
        } catch (Exception ex) {
        }
        return retValue;
    }

    /**
     * Truncates: 5,999 ms gives 5.
     */
    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A random (version 4) UUID in its 36-character string form.
     */
    private String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
