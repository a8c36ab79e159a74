/*
 * JAX-RS security context extended with the client id and name, the raw token and the token info
 * that the filter exposes.
 */
package com.epages.oauth2;

import com.epages.oauth1.OAuthTokenInfo;

import javax.ws.rs.core.SecurityContext;

public interface OAuth2SecurityContext extends SecurityContext {

    String getClientId();

    String getClientName();

    String getToken();

    OAuthTokenInfo getInfo();

}
