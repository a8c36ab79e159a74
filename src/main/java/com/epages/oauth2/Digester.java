/*
 * Hashes a string into the lowercase hex SHA-256 digest of its UTF-8 bytes. The client lookup uses
 * it to match a presented secret against the stored digest.
 */
package com.epages.oauth2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.codec.binary.Hex;

@ThreadSafe
public final class Digester {

    private final static String SHA_256 = "SHA-256";

    private Digester() {
        // util class - avoid instantiation
    }

    public final static String digest(final String input) {
        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        try {
            // Each call creates a new MessageDigest because instances hold state, so this static
            // method can run on many threads at once.
            return Hex.encodeHexString(MessageDigest.getInstance(SHA_256).digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must supply SHA-256, so this unchecked wrap is not expected to run.
            throw new SecurityException(e);
        }
    }

}
