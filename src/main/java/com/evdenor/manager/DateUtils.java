package com.evdenor.manager;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Date, JSON and string helpers shared by the SDK.
 */
final class DateUtils {
    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    // Separates the parts that joinStrings packs into one value.
    private static final String SEPARATOR = "\u001f";

    private DateUtils() {
    }

    /**
     * Null when the key is missing or holds JSON null.
     */
    static String getJsonString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Android reads ZZZZZ as an offset with a colon (+05:30); the JVM's SimpleDateFormat calls
     * that XXX, so the pattern is mapped before use.
     */
    private static SimpleDateFormat dateFormat(String pattern) {
        return new SimpleDateFormat(pattern.replace("ZZZZZ", "XXX"), Locale.US);
    }

    static Date parseDate(String text, String pattern) throws ParseException {
        return dateFormat(pattern).parse(text);
    }

    static String formatDate(Date date, String pattern) {
        return dateFormat(pattern).format(date);
    }

    static String formatDate(String pattern) {
        return formatDate(new Date(), pattern);
    }

    static String getCurrentTimestamp() {
        return formatDate(TIMESTAMP_PATTERN);
    }

    /**
     * Whole units from one date to the other; 0 when there is no start date.
     */
    static long getTimeDifference(Date from, Date to, TimeUnit unit) {
        if (from == null) {
            return 0;
        }
        return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }

    static int compareDates(Date first, Date second) {
        return first.compareTo(second);
    }

    /**
     * The map as JSON text. The flag is kept from the callers' form; they all pass false.
     */
    static String serialize(Map map, boolean flag) {
        return new JSONObject(map).toString();
    }

    /**
     * 1, 2, 4 and 8 seconds for attempts 1 to 4.
     */
    static long getRetryDelay(int attempt) {
        return 1000L << Math.max(0, attempt - 1);
    }

    static String joinStrings(String[] parts) {
        return String.join(SEPARATOR, parts);
    }

    static String[] splitString(String joined) {
        return joined.split(Pattern.quote(SEPARATOR), -1);
    }
}
