/*
 * Holds the SDK's connection settings. It is built from a JSON string that has an evdenor object
 * and a google object, and toJson writes the settings back in that same shape. It also moves
 * between Android components as a Parcelable: writeToParcel and the private Parcel constructor,
 * reached through CREATOR, carry the eight string fields in one fixed order that both sides must
 * share.
 */
package com.evdenor.manager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable SDK configuration read from JSON holding a evdenor object and a google object.
 */
final class AppConfig implements Parcelable {
    /**
     * When built from JSON, apiKey and projectId are never null, because getString throws rather
     * than return null; every other field may be null, as it may after unparcelling.
     */
    private String apiKey;
    private String apiHost;
    private String accountToken;
    private String conversionUrl;
    private String riAppId;
    private String account;
    private String globalRoutingUrl;
    private String projectId;

    /**
     * Null fields are left out, since putOpt skips a null value, but the two nested objects are
     * always written, even when empty. Output that lacks apiKey or projectId will make the JSON
     * constructor throw when it is read back.
     */
    String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();

            JSONObject evdenor = new JSONObject();
            JSONObject google = new JSONObject();

            evdenor.putOpt("apiKey", getApiKey());
            evdenor.putOpt("accountToken", getAccountToken());
            evdenor.putOpt("conversionUrl", getConversionUrl());
            evdenor.putOpt("riAppId", getRiAppId());
            evdenor.putOpt("account", getAccount());
            evdenor.putOpt("apiHost", getApiHost());
            evdenor.putOpt("globalRoutingUrl", getGlobalRoutingUrl());

            google.putOpt("projectId", getProjectId());

            jsonObject.put("evdenor", evdenor);
            jsonObject.put("google", google);

            return jsonObject.toString();
        } catch (Exception e) {
            // Any failure is logged and becomes a null return, so callers must check the result
            // for null.
            Logger.d("PIOConf aJS " + e.getMessage());
        }
        return null;
    }


    String getAccount() {
        return account;
    }

    String getAccountToken() {
        return accountToken;
    }

    String getApiHost() {
        return apiHost;
    }

    String getApiKey() {
        return apiKey;
    }

    String getConversionUrl() {
        return conversionUrl;
    }

    String getGlobalRoutingUrl() {
        return globalRoutingUrl;
    }


    String getProjectId() {
        return projectId;
    }

    String getRiAppId() {
        return riAppId;
    }

    void setAccount(String account) {
        this.account = account;
    }

    void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    void setConversionUrl(String conversionUrl) {
        this.conversionUrl = conversionUrl;
    }

    void setGlobalRoutingUrl(String globalRoutingUrl) {
        this.globalRoutingUrl = globalRoutingUrl;
    }

    void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    void setRiAppId(String riAppId) {
        this.riAppId = riAppId;
    }

    @Override
    public String toString() {
        // Only the token and the key appear, so logging a config shows none of its hosts, URLs or
        // ids.
        return getAccountToken() + " | " + getApiKey();
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor exactly. It differs
        // from the field declaration order (account before conversionUrl, projectId before
        // globalRoutingUrl), so a new field must go at the same position in both methods.
        parcel.writeString(apiKey);
        parcel.writeString(apiHost);
        parcel.writeString(accountToken);
        parcel.writeString(account);
        parcel.writeString(conversionUrl);
        parcel.writeString(riAppId);
        parcel.writeString(projectId);
        parcel.writeString(globalRoutingUrl);
    }

    private AppConfig(Parcel parcel) {
        apiKey = parcel.readString();
        apiHost = parcel.readString();
        accountToken = parcel.readString();
        account = parcel.readString();
        conversionUrl = parcel.readString();
        riAppId = parcel.readString();
        projectId = parcel.readString();
        globalRoutingUrl = parcel.readString();
    }

    /**
     * apiKey and projectId are required; getString throws JSONException when either is missing. A
     * missing evdenor or google object also throws. The other fields go through
     * DateUtils.getJsonString.
     */
    AppConfig(String json) throws JSONException {
        // Malformed text fails here with JSONException before any field is set.
        JSONObject root = new JSONObject(json);
        JSONObject evdenor = root.getJSONObject("evdenor");
        JSONObject google = root.getJSONObject("google");

        setApiKey(evdenor.getString("apiKey"));
        setAccountToken(DateUtils.getJsonString(evdenor, "accountToken"));

        setProjectId(google.getString("projectId"));

        setConversionUrl(DateUtils.getJsonString(evdenor, "conversionUrl"));
        setRiAppId(DateUtils.getJsonString(evdenor, "riAppId"));

        setAccount(DateUtils.getJsonString(evdenor, "account"));
        setApiHost(DateUtils.getJsonString(evdenor, "apiHost"));
        setGlobalRoutingUrl(DateUtils.getJsonString(evdenor, "globalRoutingUrl"));
    }

    /**
     * Android looks up this exact static field name to rebuild instances, and createFromParcel
     * hands each parcel to the private constructor.
     */
    public static final Parcelable.Creator<AppConfig> CREATOR = new Parcelable.Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel parcel) {
            return new AppConfig(parcel);
        }

        @Override
        public AppConfig[] newArray(int i) {
            return new AppConfig[i];
        }
    };
}
