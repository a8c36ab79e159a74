/*
 * Immutable bundle of an authorization code, a client id, a client secret and a principal name,
 * assembled with a fluent builder. The service finds the client through the id and secret and uses
 * the principal name when it builds a token.
 */
package com.epages.oauth2;

import com.google.common.base.Preconditions;

import javax.validation.constraints.NotNull;

public class OAuth2Credentials {

    private final String authorizationCode;
    private final String clientId;
    /**
     * Holds the plain secret, which the service digests before comparing it with the stored value.
     */
    private final String clientSecret;
    private final String principalName;

    /**
     * All four values are required. build throws NullPointerException if any setter was skipped or
     * given null, because the NotNull annotations alone check nothing.
     */
    private OAuth2Credentials(final Builder builder) {
        authorizationCode = Preconditions.checkNotNull(builder.authorizationCode);
        clientId = Preconditions.checkNotNull(builder.clientId);
        clientSecret = Preconditions.checkNotNull(builder.clientSecret);
        principalName = Preconditions.checkNotNull(builder.principalName);
    }

    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    @NotNull
    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @NotNull
    public String getClientId() {
        return clientId;
    }

    @NotNull
    public String getClientSecret() {
        return clientSecret;
    }

    @NotNull
    public String getPrincipalName() {
        return principalName;
    }

    /**
     * The builder is mutable and not thread-safe. Each build reads the fields as they are at that
     * moment, so one builder can produce several credential objects.
     */
    public static class Builder {

        private String authorizationCode;
        private String clientId;
        private String clientSecret;
        private String principalName;

        @NotNull
        public OAuth2Credentials build() {
            return new OAuth2Credentials(this);
        }

        @NotNull
        public Builder authorizationCode(@NotNull final String authorizationCode) {
            this.authorizationCode = authorizationCode;
            return this;
        }

        @NotNull
        public Builder clientId(@NotNull final String clientId) {
            this.clientId = clientId;
            return this;
        }

        @NotNull
        public Builder clientSecret(@NotNull final String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        @NotNull
        public Builder principalName(@NotNull final String principalName) {
            this.principalName = principalName;
            return this;
        }
    }
}
