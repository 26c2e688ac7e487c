package com.evdenor.manager;

import java.util.Map;

/**
 * Gives the request parameters one part of the SDK contributes for a header type, or null.
 */
interface ConfigEventHandler {
    Map<String, String> getParams(HeaderType headerType);
}
