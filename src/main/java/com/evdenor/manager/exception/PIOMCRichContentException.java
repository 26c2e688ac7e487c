package com.evdenor.manager.exception;

/**
 * Thrown when the rich content of a message cannot be asked for.
 */
public class PIOMCRichContentException extends Exception {

    public PIOMCRichContentException(String message) {
        super(message);
    }
}
