/*
 * Resolves the token info for a request. A value already stored in the oauth.token.info request
 * property wins. Otherwise the OAuth 1 parameters of the request are parsed, and their token, if
 * present, is wrapped in a new OAuthTokenInfo; failing both, null is returned.
 */
package com.epages.oauth2;

import com.epages.oauth1.OAuthTokenInfo;
import com.epages.oauth1.OAuthTokenInfoFinder;

import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestContext;

import org.glassfish.jersey.oauth1.signature.OAuth1Parameters;
import org.glassfish.jersey.server.oauth1.internal.OAuthServerRequest;

public class OAuth2TokenFinder implements OAuthTokenInfoFinder {

    @Inject
    public OAuth2TokenFinder() {
    }

    @Override
    public OAuthTokenInfo get(ContainerRequestContext request) {
        OAuthTokenInfo property = (OAuthTokenInfo) request.getProperty("oauth.token.info");
        if (property == null) {
            OAuthServerRequest osr = new OAuthServerRequest(request);
            OAuth1Parameters params = new OAuth1Parameters().readRequest(osr);

            if (params.size() != 0 && params.getToken() != null) {
                return new OAuthTokenInfo(params.getToken());
            }
        }
        return property;
    }
}
