package com.epages.oauth1;

import java.util.UUID;

/**
 * Stand-in for the platform that loads this plugin: random UUIDs as strings.
 */
public final class UUIDGenerator {

    private UUIDGenerator() {
        // util class - avoid instantiation
    }

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

}
