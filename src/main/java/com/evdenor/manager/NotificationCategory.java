/*
 * Converts a category to and from JSON text. toJson writes the identifier and an array of each
 * button's flat string, and fromJson reads them back through ActionPayload.fromFlatString. A round
 * trip keeps the identifier and those buttons whose flat strings parse again.
 */
package com.evdenor.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification category: its identifier and its action buttons. Stored as JSON, each button as
 * its ActionPayload flat string, e.g. {"identifier":"reply","buttons":["{\"id\":\"1\",...}"]}.
 */
public class NotificationCategory {
    private String identifier;
    private List<ActionPayload> buttons;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public List<ActionPayload> getButtons() {
        return buttons;
    }

    public void setButtons(List<ActionPayload> buttons) {
        this.buttons = buttons;
    }

    /**
     * Returns null when the JSON cannot be written.
     */
    String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("identifier", identifier);
            JSONArray arr = new JSONArray();
            // A null button list is written as an empty array, so fromJson gives back an empty
            // list, not null.
            if (buttons != null) {
                for (ActionPayload button : buttons) {
                    // Each button goes in as a string, not a nested object; fromJson reads it with
                    // optString to match.
                    arr.put(button.toFlatString());
                }
            }
            json.put("buttons", arr);
        } catch (JSONException e) {
            Logger.error("PIONC tJ " + e.getMessage());
            return null;
        }
        return json.toString();
    }

    /**
     * Returns null for empty input or invalid JSON. Buttons that do not parse are left out.
     */
    static NotificationCategory fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        NotificationCategory category = new NotificationCategory();
        try {
            JSONObject json = new JSONObject(jsonString);
            // getJsonString gives null for a missing or JSON-null identifier, where optString
            // would give empty text.
            category.setIdentifier(DateUtils.getJsonString(json, "identifier"));
            List<ActionPayload> list = new ArrayList<>();
            // A missing or non-array buttons value leaves the list empty.
            JSONArray arr = json.optJSONArray("buttons");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // optString gives empty text for a null entry; any entry fromFlatString
                    // returns null for is dropped.
                    ActionPayload button = ActionPayload.fromFlatString(arr.optString(i));
                    if (button != null) {
                        list.add(button);
                    }
                }
            }
            category.setButtons(list);
        } catch (JSONException e) {
            Logger.error("PIONC fJ " + e.getMessage());
            // A parse failure discards the partly filled category.
            return null;
        }
        return category;
    }
}
