package com.epages.oauth1.jpa;

import org.springframework.data.repository.CrudRepository;

/**
 * Stand-in for the platform that loads this plugin: the stored roles.
 */
public interface RoleRepository extends CrudRepository<RoleEntity, Long> {

}
