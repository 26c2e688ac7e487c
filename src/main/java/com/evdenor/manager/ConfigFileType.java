package com.evdenor.manager;

/**
 * Names of the config files the SDK reads from the app's assets.
 */
final class ConfigFileType {
    static final String DEFAULT_FILE_NAME = "evdenor_config.json";

    private ConfigFileType() {
    }
}
