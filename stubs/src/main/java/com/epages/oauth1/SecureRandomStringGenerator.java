package com.epages.oauth1;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Hex;

/**
 * Stand-in for the platform that loads this plugin: random token ids, hex, from SecureRandom.
 */
public final class SecureRandomStringGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    private SecureRandomStringGenerator() {
        // util class - avoid instantiation
    }

    public static String getNext() {
        final byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Hex.encodeHexString(bytes);
    }

}
