/*
 * Converts a notification action (id, action, label) to and from a compact JSON string, so it can
 * be kept as flat text and rebuilt later with the same fields.
 */
package com.evdenor.manager;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionPayload {
    private String itemId;
    private String itemAction;
    private String itemLabel;

    /**
     * Returns null for empty input, malformed JSON or a missing id. Action and label are optional:
     * when empty they are only logged, and whatever value was read is still stored. For example,
     * {"id":"7","action":"open"} gives id 7, action open and a label check that only logs.
     */
    static ActionPayload fromFlatString(final String flatString) {
        Logger.debug("PIONB gO flatString: " + flatString);
        if (TextUtils.isEmpty(flatString)) {
            Logger.debug("PIOINB gO flatString null");
            return null;
        }

        final ActionPayload actionPayload = new ActionPayload();

        try {
            JSONObject json = new JSONObject(flatString);

            //ID
            String id = DateUtils.getJsonString(json, "id");
            if (TextUtils.isEmpty(id)) {
                Logger.debug("PIOINB gO id is empty");
                return null;
            }
            actionPayload.setId(id);

            //ACTION
            String action = DateUtils.getJsonString(json, "action");
            if (TextUtils.isEmpty(action)) {
                Logger.debug("PIOINB gO action is empty");
            }
            actionPayload.setAction(action);

            //LABEL
            String label = DateUtils.getJsonString(json, "label");
            if (TextUtils.isEmpty(label)) {
                Logger.debug("PIOINB gO label is empty");
            }
            actionPayload.setLabel(label);

        } catch (JSONException e) {
            Logger.debug("PIOINB gO " + e.getMessage());
            return null;
        }

        return actionPayload;
    }

    public String getAction() {
        return itemAction;
    }

    /**
     * Reverse of fromFlatString, and it returns null when the id is empty. The action is put as is
     * (org.json drops a key put with a null value), and the label is written only when non-empty.
     * So {"id":"7","action":"open"} comes back unchanged after a round trip.
     */
    String toFlatString() {
        final JSONObject jsonObject = new JSONObject();

        if (!TextUtils.isEmpty(itemId)) {
            try {
                jsonObject.put("id", itemId);
                jsonObject.put("action", itemAction);

                if (!TextUtils.isEmpty(itemLabel)) {
                    jsonObject.put("label", itemLabel);
                }

            } catch (JSONException e) {
                Logger.error(e.getMessage());
                return null;
            }
        } else {
            return null;
        }

        Logger.debug("PIOINB gF flatString: " + jsonObject);

        return jsonObject.toString();
    }

    public String getId() {
        return itemId;
    }

    public String getLabel() {
        return itemLabel;
    }

    public void setAction(final String action) {
        itemAction = action;
    }

    public void setId(final String id) {
        itemId = id;
    }

    public void setLabel(final String label) {
        itemLabel = label;
    }
}
