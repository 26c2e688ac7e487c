/*
 * Plain holder for one message center engagement event: the message id, user id, event type and
 * raise time, each filled in through its own package-private setter.
 */
package com.evdenor.manager;

/**
 * One display or open event of a message center message.
 */
class EngagementEvent {

    private String messageId;
    private String userId;
    private MessageEventType eventType;
    /**
     * Kept as text; nothing here checks its format.
     */
    private String raisedAt;

    String getMessageId() {
        return messageId;
    }

    void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    String getUser() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setEventType(MessageEventType eventType) {
        this.eventType = eventType;
    }

    String getRaisedAt() {
        return raisedAt;
    }

    void setRaisedAt(String raisedAt) {
        this.raisedAt = raisedAt;
    }
}
