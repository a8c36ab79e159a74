/*
 * Request filter at authentication priority that turns a Bearer header into a security context.
 * When a JWT secret key is configured, it first tries the token as a signed JWT; otherwise it
 * looks the token up through the service. In both cases it installs the context and stores the
 * token info, client id and client name as request properties for later processing and the
 * access-log converters.
 */
package com.epages.oauth2;

import com.epages.dao.jpa.SecretKeyPropertyReader;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;

import java.util.Optional;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.oauth1.OAuth1Exception;

/**
 * RequestFilter will extract OAuth data from request headers and parses entities required for
 * a SecurityContext.
 *
 */
@Priority(Priorities.AUTHENTICATION)
public class OAuth2ServerFilter implements ContainerRequestFilter {

    /**
     * Property keys that the Logback access converters read back.
     */
    static final String OAUTH2_CLIENT_ID = "com.epages.oauth2.client.id";
    static final String OAUTH2_CLIENT_NAME = "com.epages.oauth2.client.name";

    private final OAuth2Service service;

    @Inject
    public OAuth2ServerFilter(final OAuth2Service service) {
        this.service = service;
    }

    @Override
    public void filter(final ContainerRequestContext requestContext) {
        final String authHeader = requestContext.getHeaderString(HttpHeaders.AUTHORIZATION);
        // Requests without a Bearer header pass through untouched and keep the container's own
        // security context. The prefix match is case-sensitive.
        if (authHeader == null || !authHeader.startsWith("Bearer ")) {
            return;
        }

        // The header is split on runs of whitespace. For example, "Bearer abc" yields two parts
        // and proceeds, while "Bearer a b" yields three and is rejected with 400.
        final String[] authHeaderTokens = authHeader.split("\\s+");
        if (authHeaderTokens.length != 2) {
            throw new OAuth1Exception(Response.Status.BAD_REQUEST, null);
        }

        final OAuth2SecurityContext securityContext = getSecurityContext(requestContext, authHeaderTokens[1]);

        requestContext.setSecurityContext(securityContext);
        requestContext.setProperty("oauth.token.info", securityContext.getInfo());
        requestContext.setProperty(OAUTH2_CLIENT_ID, securityContext.getClientId());
        requestContext.setProperty(OAUTH2_CLIENT_NAME, securityContext.getClientName());
    }

    private OAuth2SecurityContext getSecurityContext(final ContainerRequestContext requestContext, final String accessToken) {
        // A signed JWT takes precedence. The service is consulted only when the JWT path gives
        // nothing, and a token unknown to the service ends in 403.
        return getSecurityContextFromWebToken(accessToken, requestContext.getSecurityContext().isSecure()).orElseGet(
                        () -> service.getSecurityContext(accessToken, requestContext.getSecurityContext().isSecure())
                                        .orElseThrow(() -> new ForbiddenException()));
    }

    private Optional<OAuth2SecurityContext> getSecurityContextFromWebToken(final String accessToken, boolean secure) {
        if (SecretKeyPropertyReader.isJwtSecretKeyDefined()) {
            JwtParser parser = Jwts.parser().setSigningKey(SecretKeyPropertyReader.getJwtSecretKey());
            // Unsigned or non-JWT strings fall through to the stored-token lookup. A signed token
            // that fails verification or parsing is refused with 403 and is not tried as a stored
            // token.
            if (parser.isSigned(accessToken)) {
                try {
                    return Optional.of(new OAuth2WebTokenSecurityContext(parser.parseClaimsJws(accessToken), secure));
                } catch (JwtException ex) {
                    throw new ForbiddenException(ex);
                }
            }
        }
        return Optional.empty();
    }

}
