/*
 * Keeps a local inbox of message-center messages in sync with a server and serves it to callers,
 * along with rich content and engagement tracking. App-open events from AppInfo call
 * fetchMessages, which purges expired rows and, when the stored timestamps allow, asks
 * RequestSender for messages. Server replies come back through onSuccess or onFailure: JSON bodies
 * are stored by saveMessages, and other bodies go to the rich-content callback registered under
 * the response key. getMessages reads the stored rows back with a filtered SQL query. Display
 * events are collected between startEngagementSession and stopEngagementSession and then sent as
 * one payload, while open events are sent at once.
 */
package com.evdenor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.evdenor.manager.exception.PIOMCMessageException;
import com.evdenor.manager.exception.PIOMCRichContentException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageCenterManager implements ConfigResponseListener, AppInfo.AppStateListener {
    
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static MessageCenterManager instance;
    /**
     * Persists the enabled flag and the modifiedSince and next_req_time strings that gate
     * fetching.
     */
    private ConfigStore prefs;
    private Context context;
    private AtomicInteger sessionRequestCount;
    private RequestSender requestSender;
    /**
     * Rich-content callbacks keyed by message id, read by notifyCallback when a response arrives.
     */
    private HashMap<String, RichContentCallback> richContentCallbacks;
    /**
     * Display events for the current engagement session, keyed by message id, so a repeated
     * display of one message keeps only its latest event.
     */
    private Map<String, EngagementEvent> engagementEvents;
    /**
     * True between startEngagementSession and stopEngagementSession; each call checks it so the
     * two must alternate.
     */
    private boolean sessionOpen;
    
    /**
     * Registers itself as the listener of both RequestSender and AppInfo, so fetch replies and
     * app-open events reach this object.
     */
    private MessageCenterManager(Context context) {
        this.context = context;
        prefs = new ConfigStore(context);
        sessionRequestCount = new AtomicInteger();
        requestSender = new RequestSender();
        requestSender.init(context);
        requestSender.setListener(this);
        richContentCallbacks = new HashMap<>();
        engagementEvents = new HashMap<>();
        sessionOpen = false;
        AppInfo.INSTANCE.addListener(this);
    }
    
    /**
     * Only the context passed on the first call is kept; later calls return the existing instance
     * and ignore their argument.
     */
    public static MessageCenterManager getInstance(Context context) {
        if (null == instance) {
            instance = new MessageCenterManager(context);
        }
        return instance;
    }
    
    /**
     * Expired rows are purged before the timing check, so cleanup runs on every call while the
     * feature is enabled, even when the network fetch is skipped.
     */
    void fetchMessages() {
        Logger.debug("PIOMCM fM fetching messages ");
        if (!isMessageCenterEnabled()) {
            Logger.info("PIOMCM fM Message Center feature is disabled");
            return;
        }
        deleteExpiredMessages();
        if (!isTimeToFetch()) {
            Logger.info("PIOMCM fM Skipping fetch...");
            return;
        }
        requestSender.fetch("ORCL_RI_ALL");
    }
    
    /**
     * Timestamps are reset along with both tables, so the next fetch is not held back by a
     * next_req_time left over from earlier data.
     */
    void clearMessageData() {
        Logger.info("PIOMCM rMC Clearing db related to messages");
        resetTimestamps();
        DatabaseHelper.getInstance(context).deleteAll("InboxMessage");
        DatabaseHelper.getInstance(context).deleteAll("FormLink");
    }
    
    private void setModifiedSince(String modifiedSince) {
        prefs.putString("modifiedSince", modifiedSince);
    }
    
    boolean isMessageCenterEnabled() {
        return prefs.getBoolean("messageCenterEnabled");
    }
    
    /**
     * Stored data is cleared only when putBoolean returns true and the new value is false;
     * enabling never touches the tables.
     */
    void setMessageCenterEnabled(boolean value) {
        if (prefs.putBoolean("messageCenterEnabled", value)) {
            if (!value) {
                clearMessageData();
            }
        }
    }
    
    /**
     * Clearing next_req_time removes the only stored value that can make isTimeToFetch return
     * false.
     */
    void resetTimestamps() {
        setNextRequestTime(null);
        setModifiedSince(null);
    }
    
    /**
     * Returns null when nothing is stored or when the stored text does not parse with the shared
     * timestamp pattern.
     */
    Date getModifiedSince() {
        String modifiedSinceTS = prefs.getString("modifiedSince");
        Logger.debug("PIOMCM gLRTS modifiedSince: " + modifiedSinceTS);
        if (TextUtils.isEmpty(modifiedSinceTS)) {
            return null;
        }
        Date modifiedSinceDT = null;
        try {
            modifiedSinceDT = DateUtils.parseDate(modifiedSinceTS, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        } catch (ParseException e) {
            Logger.info("PIOMCM gLRTS " + e.getMessage());
        }
        return modifiedSinceDT;
    }
    
    /**
     * Same parsing rules as getModifiedSince, applied to the server-supplied next_req_time.
     */
    private Date getNextRequestTime() {
        String nextRequestTS = prefs.getString("next_req_time");
        Logger.debug("PIOMCM gNRTS nextRequestTS: " + nextRequestTS);
        if (TextUtils.isEmpty(nextRequestTS)) {
            return null;
        }
        Date nextRequestDT = null;
        try {
            nextRequestDT = DateUtils.parseDate(nextRequestTS, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        } catch (ParseException e) {
            Logger.info("PIOMCM gNRTS " + e.getMessage());
        }
        return nextRequestDT;
    }
    
    private void setNextRequestTime(String nextRequestTS) {
        Logger.debug("PIOMCM sNRTS nextRequestTS: " + nextRequestTS);
        prefs.putString("next_req_time", nextRequestTS);
    }
    
    /**
     * A fetch is due when more than 24 hours have passed since the last successful fetch; in that
     * case the stored next request time is also cleared. Otherwise the fetch is skipped only if a
     * next request time is stored and comparing it with now gives a non-negative result. For
     * example, a last fetch 30 hours ago returns true at once, while one 10 hours ago with no
     * stored next time also returns true.
     */
    private boolean isTimeToFetch() {
        Date modifiedSinceDT = getModifiedSince();
        Date currentDT = new Date();
        Logger.debug("PIOMCM iTFF modifiedSince: " + modifiedSinceDT + " | currentDT: " + currentDT);
        Logger.debug("PIOMCM iTFF nextRequestTS: " + getNextRequestTime() + " | currentDT: " + currentDT);
        
        long hrs = DateUtils.getTimeDifference(modifiedSinceDT, currentDT, TimeUnit.HOURS);
        if (hrs > 24) {
            setNextRequestTime(null);
            return true;
        }
        Date nextRequestDT = getNextRequestTime();
        if (nextRequestDT != null) {
            Integer result = DateUtils.compareDates(nextRequestDT, currentDT);
            if (result >= 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * The JSON parse only checks validity. A non-JSON body is passed to the rich-content callback
     * registered under the response key as a success.
     */
    @Override public void onSuccess(ApiResponse response) {
        Logger.debug("PIOMCM oS response: " + response);
        try {
            // Check that a valid JSON is received from server
            new JSONObject(response.getResponseBody());
            Logger.debug("PIOMCM oS Message Inbox messages received successfully");
            // One timestamp serves as both the new modifiedSince and the fetch time from which the
            // row expiry times are derived. It is stored before saveMessages runs, even if
            // saveMessages then ignores the reply because of an API key mismatch.
            String newModifiedTime = DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            setModifiedSince(newModifiedTime);
            saveMessages(response.getResponseBody(), newModifiedTime, response.getKey());
        } catch (JSONException e) {
            notifyCallback(true, response.getKey(), response.getResponseBody(), null);
        }
    }
    
    /**
     * The status field of the error body becomes the description of the shared
     * ERROR_INVALID_RESPONSE_STATUS constant before it is handed to the callback for the response
     * key.
     */
    @Override public void onFailure(ApiResponse response) {
        Logger.debug("PIOMCM oF Error while getting messages");
        String reason = parseStatus(response.getResponseBody());
        Logger.debug("PIOMCM oF Reason: " + reason + response.getKey());
        MessageCenterError.ERROR_INVALID_RESPONSE_STATUS.setDescription(reason);
        notifyCallback(false, response.getKey(), null, MessageCenterError.ERROR_INVALID_RESPONSE_STATUS);
    }
    
    /**
     * Events are ignored until ConfigManager reports the SDK as configured; only the three
     * app-open types trigger a fetch.
     */
    @Override public void onAppEvent(AppEvent appEvent) {
        Logger.debug("PIOMCM oET " + appEvent);
    
        if (!ConfigManager.INSTANCE.isConfigured() || appEvent == null) {
            return;
        }
    
        switch (appEvent.getEventType()) {
            case "$ExplicitAppOpen":
            case "$PushAppOpen":
            case "$DeepLinkAppOpen":
                fetchMessages();
            break;
        }
    }
    
    /**
     * Reads stored messages for one message center and delivers them to the callback on the
     * calling thread. Rows must have no expiry_ts or one later than now. They must belong to the
     * current user, or, when no user id is set, to this device with no user. An empty mcName
     * selects "Primary", and that resolved name is what the callback receives.
     */
    void getMessages(String mcName, MessageCenterCallback callback) throws PIOMCMessageException {
        if (null == callback) {
            throw new PIOMCMessageException("Callback for Message Center is missing");
        }
        // Enable the message center when no setting has been stored yet
        if (null != prefs && !prefs.contains("messageCenterEnabled")) {
            setMessageCenterEnabled(true);
        }
        // Both singletons are initialised here because their user and device ids feed the WHERE
        // clause below.
        MessageCenter.INSTANCE.init(context);
        DeviceInfo.INSTANCE.init(context);
        String userId = MessageCenter.INSTANCE.getUserId();
        String deviceId = DeviceInfo.INSTANCE.getDeviceId();
        StringBuilder selectQuery = new StringBuilder();
        selectQuery.append("SELECT * FROM InboxMessage WHERE ")
                    .append("((expiry_ts IS NULL OR expiry_ts = '') OR datetime('now') < datetime(expiry_ts)) AND ");
        // filter by userId or deviceId
        if (!TextUtils.isEmpty(userId)) {
            // Values are placed in the SQL text directly, so each goes through escapeSql first.
            selectQuery.append("user_id = '" + escapeSql(userId) + "' AND ");
        } else {
            selectQuery.append("(user_id IS NULL OR user_id = '') AND ")
                    .append("device_id = '" + escapeSql(deviceId) + "' AND ");
        }
        String filterByMC = mcName;
        if (TextUtils.isEmpty(mcName)) {
            filterByMC = "Primary";
        }
        selectQuery.append("message_center_name = '" + escapeSql(filterByMC) + "'");
        List<ContentValues> cursors = DatabaseHelper.getInstance(context).query(selectQuery.toString());
        
        if (cursors != null) {
            List<InboxMessage> messageList = toInboxMessages(cursors);
            callback.onSuccess(filterByMC, messageList);
        } else {
            // A null query result is reported as an error, while an empty list is still delivered
            // through onSuccess.
            callback.onError(filterByMC, MessageCenterError.ERROR_INVALID_RESPONSE_STATUS);
        }
    }
    
    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
        // For example, it's becomes it''s, which SQLite reads back as the original text inside
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * The callback is registered before the FormLink lookup. If no row exists, no request is made
     * and the method returns normally.
     */
    void getRichContent(String messageId, RichContentCallback callback) throws PIOMCRichContentException {
        if (null == callback) {
            throw new PIOMCRichContentException("Callback for Rich Content is missing");
        }
        richContentCallbacks.put(messageId, callback);
        ContentValues cursor = DatabaseHelper.getInstance(context)
                .queryFirst("FormLink", "messageID", messageId);
        if (cursor != null) {
            String formLink = cursor.getAsString("form_link");
            Logger.debug("PIOMCM fRCFM formlink: " + formLink);
            if (TextUtils.isEmpty(formLink)) {
                // An empty link throws after the callback has already been stored in
                // richContentCallbacks.
                throw new PIOMCRichContentException("Rich-content unavailable for this message");
            }
            // The reply arrives later through onSuccess or onFailure, which find the callback
            // again by the response key.
            requestSender.requestRichContent(messageId, formLink);
        }
    }
    
    /**
     * Returns null for an empty body, for a body that is not a JSON object, or when reading
     * "status" fails; all exceptions are dropped.
     */
    private String parseStatus(String responseString) {
        String status = null;
        if (!TextUtils.isEmpty(responseString)) {
            logLongString(responseString);
            try {
                JSONObject jsonMessage = new JSONObject(responseString);
                status = DateUtils.getJsonString(jsonMessage, "status");
            } catch (Exception e) {
            }
        }
        return status;
    }
    
    // Logs the string in chunks of 1000 characters
    private void logLongString(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        int maxLogSize = 1000;
        for (int start = 0; start < str.length(); start += maxLogSize) {
            int end = Math.min(str.length(), start + maxLogSize);
            Logger.debug(str.substring(start, end));
        }
    }
    
    /**
     * Removal uses expiry_datetime, the local limit set at save time, whereas getMessages filters
     * on the server's expiry_ts. A row can therefore be hidden from queries and still be stored
     * until this runs.
     */
    private void deleteExpiredMessages() {
        DatabaseHelper.getInstance(context).execSql("InboxMessage",
                "DELETE FROM InboxMessage WHERE datetime('now') > datetime(expiry_datetime)");
        DatabaseHelper.getInstance(context).execSql("FormLink",
                "DELETE FROM FormLink WHERE datetime('now') > datetime(expiry_datetime)");
    }
    
    /**
     * Replies are stored only when the key of the request and the currently configured API key are
     * both non-empty and equal ignoring case.
     */
    private void saveMessages(String responseString, String fetchTime, String requestApiKey) {
        Logger.debug("PIOMCM sM request apiKey: " + requestApiKey);
        String localApiKey = ConfigManager.INSTANCE.getApiKey();
        Logger.debug("PIOMCM sM local apiKey: " + localApiKey);
    
        if (TextUtils.isEmpty(requestApiKey) || TextUtils.isEmpty(localApiKey)
                || !requestApiKey.equalsIgnoreCase(localApiKey)) {
            Logger.debug("PIOMCM sM Message received for different apiKey.. ignoring this message");
            return;
        }
        Logger.debug("PIOMCM sM Parse json");
    
        if (!TextUtils.isEmpty(responseString)) {
            logLongString(responseString);
            try {
                JSONObject jsonMessage = new JSONObject(responseString);
                String nextReqTime = DateUtils.getJsonString(jsonMessage, "next_req_time");
                // next_req_time is always overwritten, so a reply without it clears the stored
                // value. A trailing Z is rewritten as +00:00 so the value carries a numeric
                // offset.
                setNextRequestTime(TextUtils.isEmpty(nextReqTime) ? nextReqTime : nextReqTime.replaceAll("Z$", "+00:00"));
    
                JSONArray messages = jsonMessage.optJSONArray("messages");
                if (messages != null) {
                    // Each message produces one InboxMessage row and one FormLink row, both keyed
                    // by the message id.
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.optJSONObject(i);
                        String iconUrl = DateUtils.getJsonString(message, "icon_url");
                        String richmessageUrl = DateUtils.getJsonString(message, "richmessage_url");
                        String subject = DateUtils.getJsonString(message, "subject");
                        String deeplinkUrl = DateUtils.getJsonString(message, "deeplink_url");
                        String richmessageHtml = DateUtils.getJsonString(message, "richmessage_html");
                        String id = DateUtils.getJsonString(message, "id");
                        String messageStr = DateUtils.getJsonString(message, "message");
                        String mcName = DateUtils.getJsonString(message, "message_center_name");
                        String deviceId = DateUtils.getJsonString(message, "device_id");
                        String userId = DateUtils.getJsonString(message, "user_id");
                        String formLink = DateUtils.getJsonString(message, "form_link");
                        String sent = DateUtils.getJsonString(message, "sent_ts");
                        // Sent and expiry times get the same Z to +00:00 rewrite as next_req_time
                        // before storage.
                        sent = TextUtils.isEmpty(sent) ? sent : sent.replaceAll("Z$", "+00:00");
                        String expiry = DateUtils.getJsonString(message, "expiry_ts");
                        expiry = TextUtils.isEmpty(expiry) ? expiry : expiry.replaceAll("Z$", "+00:00");
                        // Store list
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("icon_url", iconUrl);
                        contentValues.put("richmessage_url", richmessageUrl);
                        contentValues.put("subject", subject);
                        contentValues.put("expiry_ts", expiry);
                        contentValues.put("deeplink_url", deeplinkUrl);
                        contentValues.put("richmessage_html", richmessageHtml);
                        contentValues.put("id", id);
                        contentValues.put("sent_ts", sent);
                        contentValues.put("message", messageStr);
                        contentValues.put("message_center_name", mcName);
                        contentValues.put("device_id", deviceId);
                        contentValues.put("user_id", userId);
                        // Inbox rows are kept for 15 days after the fetch, and their form links
                        // for 30 days, measured from the fetch time.
                        contentValues.put("expiry_datetime", addDays(fetchTime,  15));
                        contentValues.put("fetch_datetime", fetchTime);
                        DatabaseHelper.getInstance(context).insert("InboxMessage", contentValues);
                        
                        ContentValues formWrapper = new ContentValues();
                        formWrapper.put("messageID", id);
                        formWrapper.put("form_link", formLink);
                        formWrapper.put("expiry_datetime", addDays(fetchTime, 30));
                        DatabaseHelper.getInstance(context).insert("FormLink", formWrapper);
                    }
                }
            } catch (JSONException | SQLiteException e) {
                Logger.debug("PIOMCM sM " + e.getMessage());
            }
        }
    }
    
    /**
     * Does nothing when no callback is registered under the key. The callback stays in the map
     * after it is called.
     */
    private void notifyCallback(boolean isSuccess, String messageId,
                                String responseString, MessageCenterError error) {
        if ((null != richContentCallbacks) && richContentCallbacks.size() > 0) {
            RichContentCallback callback = richContentCallbacks.get(messageId);
            if (null != callback) {
                if (isSuccess) {
                    callback.onSuccess(messageId, responseString);
                } else {
                    callback.onError(messageId, error);
                }
            }
        }
    }
    
    /**
     * Starts a new batch of display events. Any events left from before are discarded, and a
     * second start without a stop throws.
     */
    void startEngagementSession() throws PIOMCMessageException {
        Logger.info("PIOMCM sSfMCET Starting session for message center engagement tracking");
        if (sessionOpen) {
            Logger.info("A session for message center track event is already open; Call onMessageCenterViewFinished first");
            throw new PIOMCMessageException("There is already a session ongoing, please call onMessageCenterViewFinished before starting another onMessageCenterViewVisible");
        }
        sessionOpen = true;
        engagementEvents.clear();
    }
    
    /**
     * Sends the collected display events and closes the session; calling it without an open
     * session throws.
     */
    void stopEngagementSession() throws PIOMCMessageException {
        Logger.info("PIOMCM sSfMCET Stopping session for message center engagement tracking");
        if (!sessionOpen) {
            throw new PIOMCMessageException("Please call on onMessageCenterViewVisible before calling onMessageCenterViewFinished");
        }
        sessionOpen = false;
        flushEngagementEvents();
    }
    
    /**
     * Adds or replaces the display event for this message in the pending batch. This happens
     * whether or not a session is open, and the event is sent only on the next
     * stopEngagementSession.
     */
    void trackMessageDisplay(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            Logger.debug("Invalid messageId");
            return;
        }
        EngagementEvent engagementEvent = new EngagementEvent();
        engagementEvent.setMessageId(messageId);
        engagementEvent.setUserId(MessageCenter.INSTANCE.getUserId());
        engagementEvent.setEventType(MessageEventType.MSG_DISPLAY);
        engagementEvent.setRaisedAt(DateUtils.formatDate(new Date(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        engagementEvents.put(messageId, engagementEvent);
    }
    
    /**
     * Opens are not batched; each valid id triggers its own MSG_OPEN request straight away.
     */
    void trackMessageOpened(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            Logger.info("MessageId for tracking is null; Please provide a valid messageId for tracking");
            return;
        }
        sendMessageOpenEvent(messageId);
    }
    
    /**
     * An empty batch builds no JSON, so no request is sent, but the map is cleared in every case.
     */
    private void flushEngagementEvents() {
        Logger.info("PIOMCM fMCE Flushing recorded events for engagement tracking");
        Map<String, String> params = new HashMap<>();
        String eventsJson = buildEventsJson(engagementEvents);
        if (null != eventsJson) {
            params.put("payload", eventsJson);
            requestSender.sendEvent(MessageEventType.MSG_DISPLAY, params);
        }
        engagementEvents.clear();
    }
    
    /**
     * Builds a one-entry map so the same payload builder used for display batches can be reused.
     */
    private void sendMessageOpenEvent(String messageId) {
        EngagementEvent engagementEvent = new EngagementEvent();
        engagementEvent.setMessageId(messageId);
        engagementEvent.setRaisedAt(DateUtils.formatDate(new Date(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        engagementEvent.setUserId(MessageCenter.INSTANCE.getUserId());
        Map<String, EngagementEvent> eventMap = new HashMap<>();
        eventMap.put(messageId, engagementEvent);
        String eventsJson = buildEventsJson(eventMap);
        if (null != eventsJson) {
            Map<String, String> params = new HashMap<>();
            params.put("payload", eventsJson);
            requestSender.sendEvent(MessageEventType.MSG_OPEN, params);
        }
    }
    
    /**
     * Produces an object holding the device id under "di", the literal "Android" under "os", and
     * an "events" array of objects with "ei", "usr" and "raisedAt". A null or empty map returns
     * null, as does a JSON error, so callers send nothing in those cases.
     */
    private String buildEventsJson(Map<String, EngagementEvent> eventMap) {
        JSONObject jsonObject = new JSONObject();
        if (null != eventMap && eventMap.size() > 0) {
            try {
                jsonObject.put("di", DeviceInfo.INSTANCE.getDeviceId());
                jsonObject.put("os", "Android");
                JSONArray eventsArray = new JSONArray();
                for (Map.Entry<String, EngagementEvent> eventEntry : eventMap.entrySet()) {
                    JSONObject eventObj = new JSONObject();
                    EngagementEvent event = eventEntry.getValue();
                    eventObj.put("ei", event.getMessageId());
                    eventObj.put("usr", event.getUser());
                    eventObj.put("raisedAt", event.getRaisedAt());
                    eventsArray.put(eventObj);
                }
                jsonObject.put("events", eventsArray);
            } catch (JSONException e) {
                Logger.info("PIOMCM bE Error :: " + e.getMessage());
                return null;
            }
            return jsonObject.toString();
        } else {
            return null;
        }
    }
    
    /**
     * Parses dateStr with the shared pattern and adds whole days, so month ends roll over through
     * Calendar. If parsing fails, the calendar keeps the current time, and the result is now plus
     * the given days.
     */
    private String addDays(String dateStr, int numberOfDays) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(DateUtils.parseDate(dateStr, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.add(Calendar.DAY_OF_MONTH, numberOfDays);
        return DateUtils.formatDate(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    }
    
    /**
     * Copies each row into an InboxMessage. Both timestamps are parsed inside one try, so an
     * unparsable expiry_ts also leaves the sent time unset, but the message is still added to the
     * list.
     */
    private List<InboxMessage> toInboxMessages(List<ContentValues> cursors) {
        List<InboxMessage> messages = new ArrayList<>();
        for (ContentValues contentValues : cursors) {
            InboxMessage message = new InboxMessage();
            message.setId(contentValues.getAsString("id"));
            message.setDeeplinkUrl(contentValues.getAsString("deeplink_url"));
            message.setIconUrl(contentValues.getAsString("icon_url"));
            message.setMessage(contentValues.getAsString("message"));
            message.setSubject(contentValues.getAsString("subject"));
            message.setMessageCenterName(contentValues.getAsString("message_center_name"));
            message.setRichMessageUrl(contentValues.getAsString("richmessage_url"));
            try {
                String expiryTs = contentValues.getAsString("expiry_ts");
                if (!TextUtils.isEmpty(expiryTs)) {
                    Date expiry = DateUtils.parseDate(expiryTs, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                    message.setExpiry(expiry);
                }
                String sentTs = contentValues.getAsString("sent_ts");
                if (!TextUtils.isEmpty(sentTs)) {
                    Date sent = DateUtils.parseDate(sentTs, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                    message.setSent(sent);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            messages.add(message);
        }
        return messages;
    }
}
