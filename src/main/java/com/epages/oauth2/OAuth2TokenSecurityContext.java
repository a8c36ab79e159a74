/*
 * Exposes a persisted token entity as a security context, delegating role checks, principal and
 * client details to it.
 */
package com.epages.oauth2;

import com.epages.oauth1.OAuthTokenInfo;

import java.security.Principal;

public final class OAuth2TokenSecurityContext extends OAuth2AbstractSecurityContext {

    private final OAuth2TokenEntity token;

    public OAuth2TokenSecurityContext(OAuth2TokenEntity token, boolean isSecure) {
        super(isSecure);
        this.token = token;
    }

    @Override
    public boolean isUserInRole(String role) {
        return token.isInRole(role);
    }

    @Override
    public Principal getUserPrincipal() {
        return token.getPrincipal();
    }

    @Override
    public String getClientId() {
        return token.getClient().getClientId();
    }

    @Override
    public String getClientName() {
        return token.getClient().getName();
    }

    /**
     * Returns the entity's getToken, so this is a signed JWT when a JWT key is configured and the
     * raw id otherwise; getInfo wraps the same string.
     */
    @Override
    public String getToken() {
        return token.getToken();
    }

    @Override
    public OAuthTokenInfo getInfo() {
        return new OAuthTokenInfo(getToken());
    }

}
