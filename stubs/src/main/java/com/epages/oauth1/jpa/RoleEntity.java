package com.epages.oauth1.jpa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Stand-in for the platform that loads this plugin: a stored role, by name.
 */
@Entity
@Table(name = "ROLE")
public class RoleEntity {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    public RoleEntity() {
    }

    public RoleEntity(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
