package com.evdenor.manager;

/**
 * Use <code> ConfigError </code> to lookup for errors triggered by evdenor sdk.
 *
 */
public enum ConfigError {

    /**
     * Error Code: CONTEXT_NULL
     * Context is null
     */
    CONTEXT_NULL("Context is null"),
    /**
     * Error Code: MISSING_CONFIG_FILENAME
     * configFileName is required
     */
    MISSING_CONFIG_FILENAME("configFileName is required"),

    /**
     * Error Code: FILE_UNREADABLE
     * unable to read config file
     */
    FILE_UNREADABLE("unable to read config file"),
    /**
     * Error Code: INVALID_APIKEY
     * Unable to configure the SDK, kindly provide the correct API Key value
     */
    INVALID_APIKEY("Unable to configure the SDK, kindly provide the correct API Key value"),
    /**
     * Error Code: INVALID_ACCOUNT_TOKEN
     * Unable to configure the SDK, kindly provide the correct Account Token value
     */
    INVALID_ACCOUNT_TOKEN("Unable to configure the SDK, kindly provide the correct Account Token value");

    /**
     * Each constant carries a fixed message, set once here and returned unchanged by getMessage.
     */
    ConfigError(String msg) {
        message = msg;
    }

    private String message;

    /**
     * Use this method to get the ConfigError Description
     *
     * @return error message
     */
    public String getMessage() {
        return message;
    }
}
