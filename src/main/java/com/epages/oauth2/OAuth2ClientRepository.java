/*
 * Spring Data CRUD repository for clients keyed by client id.
 */
package com.epages.oauth2;

import org.springframework.data.repository.CrudRepository;

public interface OAuth2ClientRepository extends CrudRepository<OAuth2ClientEntity, String> {

    /**
     * Derived query that must match both the id and the stored secret digest. It returns null when
     * no row matches.
     */
    OAuth2ClientEntity findByClientIdAndClientSecretDigest( String clientId, String clientSecretDigest );

}
