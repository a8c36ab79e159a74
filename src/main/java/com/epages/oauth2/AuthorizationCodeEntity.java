/*
 * JPA entity whose only column, the code, is also its primary key; JPA uses the empty constructor
 * to build the rows it loads.
 */
package com.epages.oauth2;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Persisted authorization code, keyed by the code itself.
 */
@Entity
@Table(name = "OAUTH2_AUTHORIZATION_CODE")
public class AuthorizationCodeEntity {

    @Id
    @Column(name = "CODE")
    private String code;

    public AuthorizationCodeEntity() {
    }

    public AuthorizationCodeEntity(final String code) {
        this.code = code;
    }

}
