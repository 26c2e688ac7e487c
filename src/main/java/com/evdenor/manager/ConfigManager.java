/*
 * Keeps the SDK configuration in a persistent ConfigStore and turns it into endpoint URLs and
 * request header values. Configuration arrives through init, which may load a default asset file,
 * or through loadConfigFile and applyConfig. applyConfig checks the account token and API key,
 * unregisters first when the account changes, writes settings through overwriteConfig and reports
 * to a callback kept per key. After that, app-open events and config-fetch responses keep the
 * active config current, fetching at most once every 24 hours for each token-plus-key pair. The
 * URL builders read the stored values, so init must run before any of them.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Single-instance enum holding the SDK configuration. Every field is null until init runs, so
 * methods that read configStore need init to have run first.
 */
enum ConfigManager implements ConfigEventHandler, ConfigResponseListener, AppInfo.AppStateListener {
    INSTANCE;

    /**
     * Persistent key-value storage for the named settings, the active config JSON and the
     * last-fetch timestamps for each account. It is created once in init.
     */
    private ConfigStore configStore;
    private Context context;
    private String appName;
    /**
     * Pending callbacks keyed by the account token joined to the API key. Each one is removed when
     * it is notified, so it fires at most once.
     */
    private HashMap<String, ErrorCallback> configListeners;

    /**
     * Runs on app-open events. It uses the stored active config, not the separate apiKey and
     * accountToken entries, and does nothing when no config is stored or the stored one fails to
     * parse.
     */
    private void refreshConfig() {
        final AppConfig config = getActiveConfig();
        Logger.debug("PIOConfM fC " + config);

        if (config != null) {
            final String apiKey = config.getApiKey();
            final String accountToken = config.getAccountToken();
            if (shouldFetchConfig(accountToken + apiKey)) {
                ConfigFetchManager.getInstance().fetchConfig(accountToken, apiKey);
            }
        }
    }

    /**
     * Returns the file's text decoded as UTF-8, with a newline after every line: a file with lines
     * a and b gives "a\nb\n". A missing file gives an empty string, which loadConfigFile treats as
     * unreadable.
     */
    private String readAssetFile(final String inFile) {
        StringBuilder builder = new StringBuilder();
        InputStream stream = null;
        BufferedReader reader = null;

        try {
            // open and read the file into a StringBuilder
            AssetManager assetManager = this.context.getAssets();
            stream = assetManager.open(inFile);
            reader  = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            // do reading, usually loop until end of file reading
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
        } catch (Exception e) {
            Logger.debug("PIOConfM rCF " + e.getMessage());
            if (e instanceof FileNotFoundException) {
                Logger.debug(String.format("Local %s not found. Ensure that you have downloaded the %s from Responsys -> Mobile App Console, and included it in the assets directory." , inFile, inFile));
                Logger.debug("You can also use `EvdeNorManager.configure( )` to configure the SDK");
            }
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException e) {
                    Logger.debug("PIOConfM rCF " + e.getMessage());
                }
            }
        }
        // whatever was read before a failure is still returned
        return builder.toString();
    }

    /**
     * Header values for CONVERSION requests. A value is null when that setting was never stored,
     * and app_name is null before init.
     */
    private Map<String, String> buildAppParams() {
        final Map<String, String> params = new HashMap<>();
        params.put("app_name", getAppName());
        params.put("evdenor_api_key", getApiKey());
        params.put("ri_app_id", getRiAppId());
        return params;
    }

    /**
     * Header values for REGISTER requests, made up only of the SDK version constant under libv.
     */
    private Map<String, String> buildLibParams() {
        final Map<String, String> params = new HashMap<>();
        params.put("libv", getSdkVersion());
        return params;
    }

    /**
     * The argument is the token-plus-key string under which onSuccess stores the fetch timestamp.
     * With no parseable timestamp it fetches. Otherwise, if DateUtils reports a gap of 23 hours
     * the fetch is skipped, and at 24 or more it goes ahead.
     */
    private boolean shouldFetchConfig(final String accountTokenApikey) {
        boolean shouldFetch = true;

        Date lastFetchDT = getLastFetchDate(accountTokenApikey);
        Date currentDT = new Date();
        Logger.debug("PIOConfM iTFF lastFetchDT: " + lastFetchDT + " | currentDT: " + currentDT);

        if (lastFetchDT != null) {
            long diffHours = DateUtils.getTimeDifference(lastFetchDT, currentDT, TimeUnit.HOURS);
            shouldFetch = diffHours >= 24;
        }

        if (!shouldFetch) {
            Logger.debug("PIOConfM iTFF Skipping config fetch");
        }

        return shouldFetch;
    }

    private void notifyError(final ConfigError error, final ErrorCallback errorCallback) {
        notifyErrorMessage(error.getMessage(), errorCallback);
    }

    /**
     * Wraps the message in a plain Exception for the callback. With a null callback nothing is
     * delivered.
     */
    private void notifyErrorMessage(final String message, final ErrorCallback errorCallback) {
        if (errorCallback != null) {
            Exception exception = new Exception(message);
            errorCallback.onException(exception);
        }
    }

    /**
     * Delivers the result to the callback stored under the key and then removes it. Success is
     * signalled by calling onException with null, and failure passes a generic
     * configuration-failed exception. A key with no stored callback is ignored.
     */
    private synchronized void notifyListener(final String accountTokenApiKey, final boolean success) {
        Exception exception = null;

        if (!success) {
            exception = new Exception("SDK configuration failed");
        }

        if (configListeners != null && configListeners.containsKey(accountTokenApiKey)) {
            ErrorCallback listener = configListeners.remove(accountTokenApiKey);
            if (listener != null) {
                listener.onException(exception);
            }
        }
    }

    /**
     * Copies a config into the store. Without a project id nothing at all is written. Conversion
     * URL, RI app id and account keep their earlier values when the new ones are empty. The API
     * host falls back to a built-in default, and the global routing URL is written as given, even
     * when empty.
     */
    void overwriteConfig(final AppConfig config) {
        Logger.debug("PIOConfM oC overwriting with " + config.getApiKey());

        // Mandatory fields
        if (TextUtils.isEmpty(config.getProjectId())) {
            Logger.error("Unable to configure the SDK, kindly provide the correct Sender Id / Google Project Number.");
            return;
        }

        // Optional fields
        if (!TextUtils.isEmpty(config.getConversionUrl())) {
            setConversionUrl(config.getConversionUrl());
        }

        if (!TextUtils.isEmpty(config.getRiAppId())) {
            setRiAppId(config.getRiAppId());
        }

        if (!TextUtils.isEmpty(config.getAccount())) {
            setAccount(config.getAccount());
        }

        if (TextUtils.isEmpty(config.getApiHost())) {
            setApiHost("api.evdenor.com");
        } else {
            setApiHost(config.getApiHost());
        }

        setGlobalRoutingUrl(config.getGlobalRoutingUrl());

        // Set mandatory fields
        setApiKey(config.getApiKey());
        setAccountToken(config.getAccountToken());
        setProjectId(config.getProjectId());

        // Stores the whole config as JSON. getActiveConfig, hasActiveConfig and the comparisons in
        // applyConfig and onSuccess read this entry.
        setConfigActive(config);
    }

    String getAccount() {
        return configStore.getString("account");
    }

    void setAccount(final String account) {
        configStore.putString("account", account);
    }

    String getAccountToken() {
        return configStore.getString("accountToken");
    }

    void setApiHost(final String apiHost) {
        configStore.putString("apiHost", apiHost);
    }

    String getApiHost() {
        return configStore.getString("apiHost");
    }

    public void setConversionUrl(final String conversionUrl) {
        configStore.putString("conversionUrl", conversionUrl);
    }

    String getApiKey() {
        return configStore.getString("apiKey");
    }

    void setGlobalRoutingUrl(final String globalRoutingUrl) {
        configStore.putString("globalRoutingUrl", globalRoutingUrl);
    }

    /**
     * General-purpose write, used for the last-fetch timestamps kept under token-plus-key strings,
     * which share the store with the named settings.
     */
    void storeValue(final String key, final String value) {
        configStore.putString(key, value);
    }

    /**
     * Application label taken in init; null until init runs.
     */
    String getAppName() {
        return appName;
    }

    void setNotificationService(final String notificationService) {
        configStore.putString("notification_service", notificationService);
    }

    void setProjectId(final String projectId) {
        configStore.putString("project_id", projectId);
    }

    public void setRiAppId(final String riAppId) {
        configStore.putString("riAppId", riAppId);
    }

    void setUseLocation(final boolean useLocation) {
        configStore.putBoolean("useLocation", useLocation);
    }

    void setConfigActive(final AppConfig config) {
        configStore.putString("config_active", config.toJson());
    }

    public String getConversionUrl() {
        return configStore.getString("conversionUrl");
    }

    /**
     * Builds routing-url/token/key/segment: routing g, token T, key K and TYPE_REGISTER give
     * g/T/K/reg. Returns null for a null type or when no routing URL is stored. Types without a
     * case here, such as TYPE_CONFIG, keep the trailing slash and give g/T/K/.
     */
    String buildGlobalRoutingUrl(final RequestType requestType) {
        if (requestType == null) {
            return null;
        }

        Logger.debug("PIOConfM gGRUFRT requestType: " + requestType);

        final StringBuilder globalRoutingUrlBuilder = new StringBuilder();
        final String globalRoutingUrl = getGlobalRoutingUrl();

        // global-routing-url
        if (TextUtils.isEmpty(globalRoutingUrl)) {
            Logger.debug("PIOConfM gGRUFRT globalRoutingUrl not set");
            return null;
        }

        globalRoutingUrlBuilder.append(globalRoutingUrl).append("/");

        // account-token
        globalRoutingUrlBuilder.append(getAccountToken()).append("/");

        // api-key
        globalRoutingUrlBuilder.append(getApiKey()).append("/");

        //request-type
        switch (requestType) {

            case TYPE_REGISTER:
                globalRoutingUrlBuilder.append("reg");
                break;
            case TYPE_UNREGISTER:
                globalRoutingUrlBuilder.append("del");
                break;
            case TYPE_ENGAGEMENT:
                globalRoutingUrlBuilder.append("open");
                break;
            case TYPE_CONVERSION:
            case TYPE_PUSH_CONVERSION:
                globalRoutingUrlBuilder.append("conv");
                break;
            case TYPE_MESSAGE_CENTER:
                globalRoutingUrlBuilder.append("ibox");
                break;
            case TYPE_BATCH:
                globalRoutingUrlBuilder.append("rei");
                break;
            case TYPE_INAPP_MSG:
                globalRoutingUrlBuilder.append("inapp");
                break;
            // A stored conversion URL is returned as is, skipping the routing path entirely.
            // Without one, email conversions use the same conv segment as the other conversion
            // types.
            case TYPE_EMAIL_CONVERSION: {
                final String conversionUrl = getConversionUrl();
                Logger.debug("PIOConfM gUFRT conversion url: " + conversionUrl);
                if (!TextUtils.isEmpty(conversionUrl)) {
                    return conversionUrl;
                }
                globalRoutingUrlBuilder.append("conv");
                break;
            }
            case TYPE_CRASH_REPORT:
                globalRoutingUrlBuilder.append("clog");
                break;
            case TYPE_GEOFENCE_BEACON:
                globalRoutingUrlBuilder.append("geo");
                break;
            case TYPE_MSG_CENTER_BADGE:
                globalRoutingUrlBuilder.append("bcnt");
                break;
            case TYPE_MC_DISPLAY_EVENT:
                globalRoutingUrlBuilder.append("iboxdisplayed");
                break;

            case TYPE_MC_OPEN_EVENT:
                globalRoutingUrlBuilder.append("iboxopened");
                break;

            case TYPE_MC_RICH_CONTENT:
                globalRoutingUrlBuilder.append("rcont");
                break;

            default:
                break;
        }

        Logger.debug("PIOConfM gGRUFRT url: " + globalRoutingUrlBuilder.toString());
        return globalRoutingUrlBuilder.toString();
    }

    String getGlobalRoutingUrl() {
        return configStore.getString("globalRoutingUrl");
    }

    /**
     * Reads the timestamp that onSuccess stored under the token-plus-key string. Returns null when
     * nothing is stored or the value does not match the zoned date-time pattern, and
     * shouldFetchConfig then treats a fetch as due.
     */
    Date getLastFetchDate(final String accountTokenApiKey) {
        String lastFetchTS = configStore.getString(accountTokenApiKey);

        Logger.debug("PIOConfM gLFTS lastFetchTS: " + lastFetchTS);

        if (!TextUtils.isEmpty(lastFetchTS)) {
            try {
                return DateUtils.parseDate(lastFetchTS, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            } catch (ParseException e) {
                Logger.debug("PIOConfM gLFTS " + e.getMessage());
            }
        }
        return null;
    }

    String buildApiUrl(final RequestType requestType) {
        if (requestType == null) {
            return null;
        }

        Logger.debug("PIOConfM gUFRT requestType: " + requestType);

        final StringBuilder apiUrlBuilder = new StringBuilder();

        apiUrlBuilder.append("https://");

        // push.io hostname
        final String hostName = getApiHost();
        if (TextUtils.isEmpty(hostName)) {
            Logger.debug("PIOConfM gUFRT apiHost not set");
            return null;
        }
        apiUrlBuilder.append(hostName).append("/");

        // api-version
        final String accountToken = getAccountToken();
        if (!TextUtils.isEmpty(accountToken)) {
            apiUrlBuilder.append("v").append(getApiVersion()).append("/");

            // account-token
            apiUrlBuilder.append(accountToken).append("/");
        } else {
            if (requestType == RequestType.TYPE_MESSAGE_CENTER ||
                    requestType == RequestType.TYPE_BATCH) {
                return null;
            }
        }

        // request-type
        switch (requestType) {

            case TYPE_REGISTER:
                apiUrlBuilder.append("r/");
                break;
            case TYPE_UNREGISTER:
                apiUrlBuilder.append("d/");
                break;
            case TYPE_CONVERSION:
            case TYPE_PUSH_CONVERSION:
            case TYPE_ENGAGEMENT:
                apiUrlBuilder.append("e/");
                break;
            case TYPE_MESSAGE_CENTER:
                apiUrlBuilder.append("i/");
                break;
            case TYPE_BATCH:
                apiUrlBuilder.append("events/");
                break;
            case TYPE_INAPP_MSG:
                apiUrlBuilder.append("iam/");
                break;
            // Same override as in the routing builder: a stored conversion URL is returned
            // unchanged, with no host or key added.
            case TYPE_EMAIL_CONVERSION: {
                final String conversionUrl = getConversionUrl();
                Logger.debug("PIOConfM gUFRT conversion url: " + conversionUrl);
                if (!TextUtils.isEmpty(conversionUrl)) {
                    return conversionUrl;
                }
                apiUrlBuilder.append("e/");
                break;
            }
            case TYPE_CRASH_REPORT:
                apiUrlBuilder.append("ce/");
                break;
            case TYPE_GEOFENCE_BEACON:
                apiUrlBuilder.append("events/");
                break;
            case TYPE_MSG_CENTER_BADGE:
                apiUrlBuilder.append("ub/");
                break;
            case TYPE_CONFIG:
                apiUrlBuilder.append("fc/");
                break;
            case TYPE_MC_DISPLAY_EVENT:
                apiUrlBuilder.append("id/");
                break;

            case TYPE_MC_OPEN_EVENT:
                apiUrlBuilder.append("io/");
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(getApiKey())) {
            apiUrlBuilder.append(getApiKey());

            Logger.debug("PIOConfM gUFRT url: " + apiUrlBuilder.toString());

            return apiUrlBuilder.toString();
        } else {
            return null;
        }
    }

    public String getNotificationService() {
        return configStore.getString("notification_service");
    }

    String getProjectId() {
        return configStore.getString("project_id");
    }

    public String getRiAppId() {
        return configStore.getString("riAppId");
    }

    /**
     * Handles a fetched config. The body replaces the active config only when it differs according
     * to AppConfig.equals, but the fetch timestamp is refreshed either way, which restarts the
     * 24-hour window for that token-plus-key pair. Parse and storage exceptions are only logged.
     */
    @Override
    public void onSuccess(final ApiResponse response) {
        Logger.debug("PIOConfM oS response: " + response);

        final String configJson = response.getResponseBody();
        if (!TextUtils.isEmpty(configJson)) {

            try {
                final AppConfig updateConfig = new AppConfig(configJson);
                if (!updateConfig.equals(getActiveConfig())) {
                    overwriteConfig(updateConfig);
                }

                final String accountToken = updateConfig.getAccountToken();
                final String apiKey = updateConfig.getApiKey();
                storeValue(accountToken + apiKey, DateUtils.getCurrentTimestamp());

            } catch (Exception e) {
                Logger.debug("PIOConfM oS " + e.getMessage());
            }
        } else {
            Logger.debug("PIOConfM oS Empty config-json received");
        }
    }

    /**
     * Only the three app-open event types trigger refreshConfig; every other event is ignored.
     */
    @Override
    public void onAppEvent(final AppEvent event) {
        Logger.debug("PIOConfM oET " + event);

        if (event == null) {
            return;
        }

        switch (event.getEventType()) {
            case "$ExplicitAppOpen":
            case "$PushAppOpen":
            case "$DeepLinkAppOpen":
                refreshConfig();
                break;
            default:
        }
    }

    /**
     * REGISTER headers carry the SDK version, and CONVERSION headers carry the app name, API key
     * and RI app id. Every other header type gets null.
     */
    @Override
    public Map<String, String> getParams(final HeaderType headerType) {
        switch (headerType) {
            case REGISTER:
                return buildLibParams();
            case CONVERSION:
                return buildAppParams();
            default:
                break;
        }
        return null;
    }

    /**
     * Parses the stored config_active JSON anew on each call and returns null when it is missing
     * or fails to parse.
     */
    AppConfig getActiveConfig() {
        final String configJson = configStore.getString("config_active");

        if (!TextUtils.isEmpty(configJson)) {
            try {
                return new AppConfig(configJson);
            } catch (Exception e) {
                Logger.debug("PIOConfM gSC " + e.getMessage());
                return null;
            }
        }

        return null;
    }

    /**
     * Stores null under the failed request's URL used as the key; an empty URL is skipped.
     */
    @Override
    public void onFailure(final ApiResponse response) {
        Logger.debug("PIOConfM oF response: " + response);

        final String url = response.getUrl();

        if (!TextUtils.isEmpty(url)) {
            storeValue(url, null);
        }
    }

    /**
     * When a global routing URL is stored, every request type except TYPE_CONFIG goes through it,
     * and the config fetch always uses the API-host form. Without a routing URL every type uses
     * the API-host form. A null type gives null either way.
     */
    String getUrl(final RequestType requestType) {
        if (!TextUtils.isEmpty(getGlobalRoutingUrl())) {
            if (requestType == RequestType.TYPE_CONFIG) {
                return buildApiUrl(RequestType.TYPE_CONFIG);
            } else {
                return buildGlobalRoutingUrl(requestType);
            }
        }

        return buildApiUrl(requestType);
    }

    /**
     * Only the first call has any effect, and later calls are ignored even with a different
     * context. configStore must exist before isConfigured runs, and loadConfigFile needs
     * this.context, which is why the fields are set first. If nothing is configured yet, the
     * default asset file is tried, and if that leaves the SDK configured, push registration starts
     * at once. Finally this instance subscribes to config-fetch results and app state events.
     */
    void init(final Context context) {
        if (this.context == null) {
            this.context = context;
            configStore = new ConfigStore(context);
            configListeners = new HashMap<String, ErrorCallback>();

            if (!isConfigured()) {
                loadConfigFile(ConfigFileType.DEFAULT_FILE_NAME, null);

                if (isConfigured()) {
                    PushRegistrationManager.INSTANCE.register(false);
                }
            }

            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            final PackageManager packageManager = context.getPackageManager();
            appName = packageManager.getApplicationLabel(applicationInfo).toString();

            final ConfigFetchManager configFetchManager = ConfigFetchManager.getInstance();
            configFetchManager.init(context);
            configFetchManager.setListener(this);

            AppInfo.INSTANCE.addListener(this);
        }
    }

    /**
     * Ignored before init, with a null callback or with an empty key. A second callback for the
     * same key replaces the first.
     */
    void addConfigListener(final String accountTokenApiKey, final ErrorCallback errorCallback) {
        Logger.debug("PIOConfM Adding config listener for " + accountTokenApiKey);

        if (configListeners != null &&
                errorCallback != null &&
                !TextUtils.isEmpty(accountTokenApiKey)) {

            configListeners.put(accountTokenApiKey, errorCallback);
        }
    }

    /**
     * Adds the in-app query only for TYPE_INAPP_MSG: ?deviceId=D, plus &modifiedSince= with the
     * URL-encoded timestamp when the in-app store has one. Other types get the bare URL. A null
     * type returns null because getUrl does.
     */
    public String buildInAppUrl(final Context context, final RequestType requestType) {
        final String url = getUrl(requestType);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        final StringBuilder inAppMsgUrlBuilder = new StringBuilder();
        inAppMsgUrlBuilder.append(url);

        if (requestType.equals(RequestType.TYPE_INAPP_MSG)) {
            final DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
            deviceInfo.init(context);

            inAppMsgUrlBuilder.append("?");

            // Device ID
            inAppMsgUrlBuilder.append("deviceId=" + deviceInfo.getDeviceId());

            // Modified Since
            final InAppStore inAppStore = InAppStore.getInstance(context);
            Date modifiedSince = inAppStore.getModifiedSince();

            if (modifiedSince != null) {
                final String tsModifiedSince = DateUtils.formatDate(modifiedSince, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");

                try {
                    inAppMsgUrlBuilder.append("&modifiedSince=" + URLEncoder.encode(tsModifiedSince, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.warn("PIOConfM cIAMCU " + e.getMessage());
                }
            }
        }

        Logger.debug("PIOConfM cIAMCU url: " + inAppMsgUrlBuilder.toString());

        return inAppMsgUrlBuilder.toString();
    }

    /**
     * Needs a non-empty API key, account token and project id. Returns false before init.
     */
    boolean isConfigured() {
        if (configStore == null) {
            return false;
        } else {
            return !TextUtils.isEmpty(getApiKey()) &&
                   !TextUtils.isEmpty(getAccountToken()) &&
                   !TextUtils.isEmpty(getProjectId());
        }
    }

    /**
     * For TYPE_MESSAGE_CENTER the query is built in a fixed order. With device D, no user and no
     * timestamp it gives ?ver=2&deviceId=D&userID=&inbox=. userID is always present and empty when
     * unset, while verifiedUserId and modifiedSince appear only when they have values. Values are
     * URL-encoded, and other types get the bare URL.
     */
    public String buildMessageCenterUrl(final Context context, final RequestType requestType) {
        final String url = getUrl(requestType);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        final StringBuilder msgCenterUrlBuilder = new StringBuilder();
        msgCenterUrlBuilder.append(url);

        if (requestType.equals(RequestType.TYPE_MESSAGE_CENTER)) {
            final MessageCenter messageCenter = MessageCenter.INSTANCE;
            messageCenter.init(context);

            final DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
            deviceInfo.init(context);

            msgCenterUrlBuilder.append("?");

            // Version
            msgCenterUrlBuilder.append("ver=" + 2);

            // Device ID 
            msgCenterUrlBuilder.append("&").append("deviceId=" + deviceInfo.getDeviceId());

            // User ID 
            String userID = messageCenter.getUserId();
            if (TextUtils.isEmpty(userID)) {
                userID = "";
            } else {
                try {
                    userID = URLEncoder.encode(userID, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.warn("PIOConfM cMCU encoding error for " + userID);
                    Logger.warn("PIOConfM cMCU error:  " + e.getMessage());
                }
            }
            msgCenterUrlBuilder.append("&userID=" + userID);

            // Verified User ID
            String verifiedUserID = messageCenter.getVerifiedUserId();
            if (!TextUtils.isEmpty(verifiedUserID)) {
                try {
                    verifiedUserID = URLEncoder.encode(verifiedUserID, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                msgCenterUrlBuilder.append("&verifiedUserId=" + verifiedUserID);
            }

            // Modified Since
            final MessageCenterManager messageCenterManager = MessageCenterManager.getInstance(context);
            Date modifiedSince = messageCenterManager.getModifiedSince();

            if (modifiedSince != null) {
                final String tsModifiedSince = DateUtils.formatDate(modifiedSince, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");

                try {
                    msgCenterUrlBuilder.append("&modifiedSince=" + URLEncoder.encode(tsModifiedSince, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.warn("PIOConfM cMCU " + e.getMessage());
                }
            }

            // InboxId
            msgCenterUrlBuilder.append("&inbox=");
        }

        Logger.debug("PIOConfM cMCU url: " + msgCenterUrlBuilder.toString());

        return msgCenterUrlBuilder.toString();
    }

    /**
     * Checks only that the key exists, not that it parses. Needs init to have run.
     */
    boolean hasActiveConfig() {
        return configStore.contains("config_active");
    }

    /**
     * Accepts only TYPE_MSG_CENTER_BADGE and returns null for any other type. The result is the
     * badge URL followed by ?di= and the device id.
     */
    public String buildBadgeUrl(final Context context, final RequestType requestType) {
        if (!requestType.equals(RequestType.TYPE_MSG_CENTER_BADGE)) {
            Logger.debug("PIOConfM cMCBU Invalid requestType: " + requestType);
            return null;
        }

        final String url = getUrl(requestType);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        final DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
        deviceInfo.init(context);

        final StringBuilder badgeUrlBuilder = new StringBuilder();
        badgeUrlBuilder.append(url);

        badgeUrlBuilder.append("?");

        // Device ID
        badgeUrlBuilder.append("di=" + deviceInfo.getDeviceId());

        Logger.debug("PIOConfM cIAMCU url: " + badgeUrlBuilder.toString());

        return badgeUrlBuilder.toString();
    }

    /**
     * Location use defaults to true when the setting was never stored.
     */
    boolean getUseLocation() {
        return configStore.getBoolean("useLocation", true);
    }

    /**
     * Checks the account token first and then the API key; the first one missing is reported to
     * the callback and the method stops. Otherwise the callback is stored under token plus key so
     * notifyListener can resolve it later. Three paths follow: with no active config the new one
     * is written directly, a different account (compared ignoring case) is unregistered first, and
     * the same account keeps the stored config. Every path applies the 24-hour rule before
     * fetching.
     */
    void applyConfig(final AppConfig appConfig, final ErrorCallback errorCallback) {
        final String apiKey = appConfig.getApiKey();
        final String accountToken = appConfig.getAccountToken();

        if (TextUtils.isEmpty(accountToken)) {
            Logger.debug("PIOConfM c Unable to configure the SDK, kindly provide the correct Account Token value.");
            notifyError(ConfigError.INVALID_ACCOUNT_TOKEN, errorCallback);
            return;
        }

        if (TextUtils.isEmpty(apiKey)) {
            Logger.debug("PIOConfM c Unable to configure the SDK, kindly provide the correct API Key value.");
            notifyError(ConfigError.INVALID_APIKEY, errorCallback);
            return;
        }

        addConfigListener(accountToken + apiKey, errorCallback);

        if (hasActiveConfig()) {
            final AppConfig activeConfig = getActiveConfig();
            if (activeConfig != null) {
                final String activeApiKey = activeConfig.getApiKey();
                final String activeAccountToken = activeConfig.getAccountToken();

                // On an account switch the old registration is removed before the profile is reset
                // and the new config written. If unregistering fails, the old config stays active
                // and the caller is told it failed.
                if (!apiKey.equalsIgnoreCase(activeApiKey) || !accountToken.equalsIgnoreCase(activeAccountToken)) {
                    PushRegistrationManager.INSTANCE.unregister(true, new RegistrationCallback() {

                        @Override
                        public void onSuccess() {
                            Logger.debug("PIOConfM c Unregistered " + activeApiKey + " successfully");

                            ProfileStore.getInstance(context).reset();

                            overwriteConfig(appConfig);
                            // Reports success only if the write really configured the SDK; a
                            // config without a project id is not written, so the callback gets a
                            // failure.
                            notifyListener(accountToken + apiKey, isConfigured());

                            if (shouldFetchConfig(accountToken + apiKey)) {
                                ConfigFetchManager.getInstance().fetchConfig(accountToken, apiKey);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            Logger.debug("PIOConfM c Unregister failed for " + activeApiKey + ": " + error);
                            Logger.debug("PIOConfM c Account switch aborted");
                            notifyListener(accountToken + apiKey, false);
                        }
                    });
                } else {
                    // Same account: the incoming config is not written, and the stored one stays
                    // active. The listener is found under the caller's key.
                    notifyListener(accountToken + apiKey, isConfigured());
                    // Fetch timing uses the stored pair. Because the pairs match only when case is
                    // ignored, this key can differ in letter case from the caller's.
                    if (shouldFetchConfig(activeAccountToken + activeApiKey)) {
                        ConfigFetchManager.getInstance().fetchConfig(activeAccountToken, activeApiKey);
                    }
                }
            }
        } else {
            overwriteConfig(appConfig);
            // Same check as after an account switch: a config with no project id is skipped by
            // overwriteConfig, so the callback gets a failure.
            notifyListener(accountToken + apiKey, isConfigured());
            if (shouldFetchConfig(accountToken + apiKey)) {
                ConfigFetchManager.getInstance().fetchConfig(accountToken, apiKey);
            }
        }
    }

    void setAccountToken(final String accountToken) {
        configStore.putString("accountToken", accountToken);
    }

    /**
     * Needs init first. Empty or unreadable files report FILE_UNREADABLE, and a parse error
     * passes its message to the callback.
     */
    void loadConfigFile(final String configFileName, final ErrorCallback errorCallback) {
        if (context == null) {
            Logger.debug("PIOConfM c Context is null.. call init() first");
            notifyError(ConfigError.CONTEXT_NULL, errorCallback);
            return;
        }

        if (TextUtils.isEmpty(configFileName)) {
            Logger.debug("PIOConfM c configuration failed... configFileName is required");
            notifyError(ConfigError.MISSING_CONFIG_FILENAME, errorCallback);
            return;
        }

        final String configJson = readAssetFile(configFileName);
        if (!TextUtils.isEmpty(configJson)) {
            try {
                final AppConfig appConfig = new AppConfig(configJson);
                // Exceptions from parsing or from applying the config are passed to the callback
                // with their own message.
                applyConfig(appConfig, errorCallback);
            } catch (Exception e) {
                Logger.debug("PIOConfM c " + e.getMessage());
                notifyErrorMessage(e.getMessage(), errorCallback);
            }
        } else {
            Logger.debug("PIOConfM c unable to read config file");
            notifyError(ConfigError.FILE_UNREADABLE, errorCallback);
        }
    }

    void setApiKey(final String apiKey) {
        configStore.putString("apiKey", apiKey);
    }

    /**
     * Sent as the libv header value on REGISTER requests.
     */
    static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Becomes the v2 path segment in buildApiUrl.
     */
    int getApiVersion() {
        return 2;
    }

    int getBatchLimit() {
        return BATCH_SIZE_LIMIT;
    }

    private static final String SDK_VERSION = "6.48";
    private static final int BATCH_SIZE_LIMIT = 10;
}
