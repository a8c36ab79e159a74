/*
 * JSON-bound form of a client as received by the import endpoint. Unknown JSON properties are
 * ignored, and the type stays APP when the JSON omits it.
 */
package com.epages.oauth2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Preconditions;

@JsonIgnoreProperties( ignoreUnknown = true )
public class OAuth2Client {

    private String id;
    private String name;
    private String secretDigest;
    private OAuth2ClientType type = OAuth2ClientType.APP;

    public String getId() {
        return id;
    }

    /**
     * The parameter is named key, but it sets the id that toEntity copies into the entity's
     * clientId.
     */
    public void setId(final String key) {
        this.id = key;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getSecretDigest() {
        return secretDigest;
    }

    public void setSecretDigest(final String secretDigest) {
        this.secretDigest = secretDigest;
    }

    public OAuth2ClientType getType() {
        return type;
    }

    public void setType(final OAuth2ClientType type) {
        this.type = type;
    }

    public OAuth2ClientEntity toEntity() {
        final OAuth2ClientEntity entity = new OAuth2ClientEntity();
        // The id becomes the entity's primary key, so it is required. A null id throws
        // NullPointerException with this message.
        entity.setClientId(Preconditions.checkNotNull(getId(), "OAuth2Client key must not be null"));
        entity.setName(getName());
        // The digest is copied exactly as given; nothing is hashed here.
        entity.setClientSecretDigest(getSecretDigest());
        entity.setType(getType());
        return entity;
    }

}
