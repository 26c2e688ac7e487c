package com.evdenor.manager;

import java.util.List;

/**
 * Callback interface to receive the messages of a message center.
 */
public interface MessageCenterCallback {
    /**
     * Called with the messages of the given message center
     */
    void onSuccess(String messageCenter, List<InboxMessage> messages);

    /**
     * Called when the messages could not be read
     */
    void onError(String messageCenter, MessageCenterError error);
}
