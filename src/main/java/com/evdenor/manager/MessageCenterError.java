package com.evdenor.manager;

/**
 * Use <code> MessageCenterError </code> to lookup for errors of the message center.
 */
public enum MessageCenterError {

    /**
     * Error Code: ERROR_INVALID_RESPONSE_STATUS
     * The server answered with a status other than 200 or 202, or the messages could not be read
     */
    ERROR_INVALID_RESPONSE_STATUS;

    private String description;

    /**
     * Use this method to get the MessageCenterError Description
     *
     * @return the reason the server gave, or null
     */
    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }
}
