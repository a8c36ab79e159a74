package com.epages.dao.jpa;

import com.google.common.base.Strings;

/**
 * Stand-in for the platform that loads this plugin: reads the JWT secret key, base64, from the
 * system property {@code jwt.secret.key}.
 */
public final class SecretKeyPropertyReader {

    private static final String JWT_SECRET_KEY = "jwt.secret.key";

    private SecretKeyPropertyReader() {
        // util class - avoid instantiation
    }

    public static boolean isJwtSecretKeyDefined() {
        return !Strings.isNullOrEmpty(getJwtSecretKey());
    }

    public static String getJwtSecretKey() {
        return System.getProperty(JWT_SECRET_KEY);
    }

}
