/*
 * Exposes the claims of an already parsed JWS as a security context. It reads back the claims that
 * OAuth2TokenEntity.getToken writes: subject, jti, scopes, clientId, clientName and the optional
 * rateLimit.
 */
package com.epages.oauth2;

import com.epages.oauth1.OAuthTokenInfo;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import java.security.Principal;

public class OAuth2WebTokenSecurityContext extends OAuth2AbstractSecurityContext {

    private final Claims claims;

    public OAuth2WebTokenSecurityContext(Jws<Claims> jws, boolean secure) {
        super(secure);
        this.claims = jws.getBody();
    }

    @Override
    public Principal getUserPrincipal() {
        return new OAuth2Principal(claims.getSubject(), getToken());
    }

    @Override
    public boolean isUserInRole(String role) {
        // Scopes is a comma-joined list; e.g. "read,write" with role "write" matches the second
        // entry. The comparison is exact and case-sensitive.
        String[] scopes = claims.get("scopes", String.class).split(",");
        for (String scope : scopes) {
            if (role.equals(scope)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getClientId() {
        return claims.get("clientId", String.class);
    }

    @Override
    public String getClientName() {
        return claims.get("clientName", String.class);
    }

    @Override
    public String getToken() {
        // The jti claim holds the raw stored token id, not the JWT string itself.
        return claims.getId();
    }

    /**
     * Unboxing throws NullPointerException when the claim is absent, so getInfo checks for it
     * first.
     */
    public int getRateLimit() {
        return claims.get("rateLimit", Integer.class);
    }

    @Override
    public OAuthTokenInfo getInfo() {
        // only tokens of internal apps carry a rate limit claim
        if (claims.get("rateLimit", Integer.class) == null) {
            return new OAuthTokenInfo(getToken());
        }
        return new OAuthTokenInfo(getToken(), getRateLimit());
    }

}
