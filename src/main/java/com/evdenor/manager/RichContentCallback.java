package com.evdenor.manager;

/**
 * Callback interface to receive the rich content of a message.
 */
public interface RichContentCallback {
    /**
     * Called with the rich content of the given message
     */
    void onSuccess(String messageId, String content);

    /**
     * Called when the server did not give the rich content
     */
    void onError(String messageId, MessageCenterError error);
}
