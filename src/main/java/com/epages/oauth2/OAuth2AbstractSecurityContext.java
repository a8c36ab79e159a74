/*
 * Base for OAuth2 security contexts. It fixes the authentication scheme to Bearer and reports the
 * transport-security flag given at construction.
 */
package com.epages.oauth2;

abstract class OAuth2AbstractSecurityContext implements OAuth2SecurityContext {

    protected final boolean secure;

    public OAuth2AbstractSecurityContext(boolean secure) {
        this.secure = secure;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public String getAuthenticationScheme() {
        return "Bearer";
    }

}
