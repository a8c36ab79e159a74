/*
 * Spring Data repository for token entities keyed by id; queries are derived from the method
 * names, and the second one follows client.clientId.
 */
package com.epages.oauth2;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface OAuth2TokenRepository extends CrudRepository<OAuth2TokenEntity, String> {

	public List<OAuth2TokenEntity> findByPrincipal(String principal);

	public OAuth2TokenEntity findByClientClientIdAndPrincipal(String clientId, String principal);

}
