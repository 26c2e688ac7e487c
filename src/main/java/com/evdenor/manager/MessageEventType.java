package com.evdenor.manager;

/**
 * Kind of a message center engagement event: a message was shown or opened.
 */
enum MessageEventType {
    MSG_DISPLAY,
    MSG_OPEN
}
