/*
 * Spring Data CRUD access to authorization code entities, keyed by String ids.
 */
package com.epages.oauth2;

import org.springframework.data.repository.CrudRepository;

public interface AuthorizationCodeRepository extends CrudRepository<AuthorizationCodeEntity, String> {

}
