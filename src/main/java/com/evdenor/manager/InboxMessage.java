package com.evdenor.manager;

import java.util.Date;

/**
 * Holds a message of the message center inbox.
 */
public class InboxMessage {

    private String id;
    private String subject;
    private String message;
    private String iconUrl;
    private String deeplinkUrl;
    private String richMessageUrl;
    private String messageCenterName;
    private Date expiry;
    private Date sent;

    /**
     * Returns the id of the message.
     *
     * @return the id of the message
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the subject of the message.
     *
     * @return the subject of the message
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Returns the text of the message.
     *
     * @return the text of the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the icon URL of the message.
     *
     * @return the icon URL of the message
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the deep link URL of the message.
     *
     * @return the deep link URL of the message
     */
    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    /**
     * Returns the rich message URL of the message.
     *
     * @return the rich message URL of the message
     */
    public String getRichMessageUrl() {
        return richMessageUrl;
    }

    /**
     * Returns the name of the message center the message belongs to.
     *
     * @return the name of the message center the message belongs to
     */
    public String getMessageCenterName() {
        return messageCenterName;
    }

    /**
     * Returns the time the message expires, or null.
     *
     * @return the time the message expires, or null
     */
    public Date getExpiry() {
        return expiry;
    }

    /**
     * Returns the time the message was sent, or null.
     *
     * @return the time the message was sent, or null
     */
    public Date getSent() {
        return sent;
    }

    void setId(String id) {
        this.id = id;
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    void setMessage(String message) {
        this.message = message;
    }

    void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    void setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
    }

    void setRichMessageUrl(String richMessageUrl) {
        this.richMessageUrl = richMessageUrl;
    }

    void setMessageCenterName(String messageCenterName) {
        this.messageCenterName = messageCenterName;
    }

    void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    void setSent(Date sent) {
        this.sent = sent;
    }
}
