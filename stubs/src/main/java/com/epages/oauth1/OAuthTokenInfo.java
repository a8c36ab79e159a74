package com.epages.oauth1;

import com.google.common.base.Preconditions;

/**
 * Stand-in for the platform that loads this plugin: the token of a request, and its rate limit
 * where one is given.
 */
public class OAuthTokenInfo {

    private final String token;
    private final Integer rateLimit;

    public OAuthTokenInfo(final String token) {
        this(token, null);
    }

    public OAuthTokenInfo(final String token, final Integer rateLimit) {
        this.token = Preconditions.checkNotNull(token);
        this.rateLimit = rateLimit;
    }

    public String getToken() {
        return token;
    }

    public Integer getRateLimit() {
        return rateLimit;
    }

}
