package com.epages.oauth1;

import javax.ws.rs.container.ContainerRequestContext;

/**
 * Stand-in for the platform that loads this plugin: finds the token info of a request.
 */
public interface OAuthTokenInfoFinder {

    OAuthTokenInfo get(ContainerRequestContext request);

}
