package com.evdenor.manager.exception;

/**
 * Thrown when messages are asked for or tracked in a way the message center does not allow.
 */
public class PIOMCMessageException extends Exception {

    public PIOMCMessageException(String message) {
        super(message);
    }
}
