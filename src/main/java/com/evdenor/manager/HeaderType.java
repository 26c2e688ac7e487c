package com.evdenor.manager;

/**
 * The kinds of request a ConfigEventHandler gives parameters for.
 */
enum HeaderType {
    REGISTER,
    UNREGISTER,
    ENGAGEMENT,
    CONVERSION,
    CRASH_REPORT,
    PUSH_CONVERSION
}
