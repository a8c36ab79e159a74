/*
 * Operations on clients, tokens and roles used by the request filter and the import endpoint. The
 * lookups return Guava Optional, while getSecurityContext returns java.util.Optional, so callers
 * must use the matching API.
 */
package com.epages.oauth2;

import com.epages.oauth1.jpa.RoleEntity;
import com.google.common.base.Optional;

import java.util.List;
import java.util.Set;

public interface OAuth2Service {

    Optional<OAuth2ClientEntity> findClientById( String clientId );

    Optional<OAuth2ClientEntity> findClientByCredentials( OAuth2Credentials clientCredentials );

    Optional<OAuth2ClientEntity> findClientByIdAndSecret( String clientId, String clientSecret );

    List<OAuth2TokenEntity> findTokensByPrincipal( String principal );

    OAuth2ClientEntity save( OAuth2ClientEntity entity );

    List<OAuth2ClientEntity> save( List<OAuth2ClientEntity> clients );

    OAuth2TokenEntity createToken( OAuth2Credentials credentials, Set<RoleEntity> tokenRole );

    java.util.Optional<OAuth2SecurityContext> getSecurityContext(String accessToken, boolean isSecure);

    void removeTokenForClientIdAndPrincipal(final String clientId, final String principal);

    void removeClient( String id );

    void removeTokenForClientId( String id );

    Set<RoleEntity> findRoleByNames( final Set<String> names );

}
