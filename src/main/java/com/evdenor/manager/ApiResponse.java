package com.evdenor.manager;

/**
 * What came back for one request: status, body, the URL it went to, when it was sent, and the
 * values the sender attached to it.
 */
class ApiResponse {
    private int statusCode;
    private String responseBody;
    private String url;
    private String requestSentAt;
    private String key;
    private String extraData;

    int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    String getResponseBody() {
        return responseBody;
    }

    void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /**
     * In the pattern yyyy-MM-dd'T'HH:mm:ssZZZZZ.
     */
    String getRequestSentAt() {
        return requestSentAt;
    }

    void setRequestSentAt(String requestSentAt) {
        this.requestSentAt = requestSentAt;
    }

    String getKey() {
        return key;
    }

    void setKey(String key) {
        this.key = key;
    }

    String getExtraData() {
        return extraData;
    }

    void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        return statusCode + " " + url + " " + responseBody;
    }
}
