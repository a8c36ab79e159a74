/*
 * JPA entity for a client row in OAUTH2_CLIENT that owns its tokens through a cascading
 * one-to-many link. equals and hashCode rest only on the client id, so two instances with the same
 * id are equal even when other fields differ. The builder fills in a generated id and the APP type
 * when they are not given. The import path fills the fields through setters instead.
 */
package com.epages.oauth2;

import com.epages.oauth1.UUIDGenerator;
import com.google.common.collect.Lists;

import java.security.Principal;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@Entity
@Table(name = "OAUTH2_CLIENT")
public class OAuth2ClientEntity {

    /**
     * Primary key and the only field used by equals and hashCode. Changing it while the entity
     * sits in a hash-based collection breaks lookups there.
     */
    @Id
    @Column(name = "ID")
    private String clientId;
    /**
     * Holds a digest that the service compares with Digester output for a presented secret.
     */
    @Column(name = "SECRET_DIGEST")
    private String clientSecretDigest;

    @Column(length = 255)
    private String name;

    /**
     * Tokens point back here through their client field. With orphan removal, a token taken out of
     * this list, or a cleared list, is deleted on flush. Deleting the client deletes its tokens
     * too.
     */
    @OneToMany(mappedBy = "client", cascade = CascadeType.ALL, orphanRemoval = true,
                                            fetch = FetchType.LAZY)
    private List<OAuth2TokenEntity> tokens = Lists.newArrayList();

    @Enumerated(EnumType.STRING)
    private OAuth2ClientType type = OAuth2ClientType.APP;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecretDigest() {
        return clientSecretDigest;
    }

    public String getName() {
        return name;
    }

    public void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecretDigest(final String clientSecretDigest) {
        this.clientSecretDigest = clientSecretDigest;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Returns false unconditionally and is kept out of XML output.
     */
    @XmlTransient
    public boolean isInRole(final String role) {
        return false;
    }

    /**
     * Returns null unconditionally and is kept out of XML output.
     */
    @XmlTransient
    public Principal getPrincipal() {
        return null;
    }

    /**
     * Kept out of XML output, so serialising a client neither lists its tokens nor touches the
     * lazy collection.
     */
    @XmlTransient
    public List<OAuth2TokenEntity> getTokens() {
        return tokens;
    }

    public void setTokens(final List<OAuth2TokenEntity> tokens) {
        this.tokens = tokens;
    }

    /**
     * Only appends to this list and leaves the token's own client field unchanged, so callers must
     * set both sides.
     */
    public void addToken(final OAuth2TokenEntity token) {
        tokens.add(token);
    }

    public OAuth2ClientType getType() {
        return type;
    }

    public void setType(final OAuth2ClientType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The secret digest is masked with asterisks. Formatting the tokens iterates the lazy list
        // and may load it.
        return String.format( "OAuth2ClientEntity [clientId=%s, clientSecretDigest=%s, name=%s, tokens=%s, type=%s]", clientId,
                                        "********", name, tokens, type );
    }

    @Override
    public int hashCode() {
        // Objects.hashCode yields 0 when the id is null.
        return Objects.hashCode( clientId );
    }

    @Override
    public boolean equals( final Object obj ) {
        if ( this == obj ) {
            return true;
        }
        if ( !( obj instanceof OAuth2ClientEntity ) ) {
            return false;
        }
        // Objects.equals treats two nulls as equal, so two entities that both have no id compare
        // equal.
        return Objects.equals( clientId, ( (OAuth2ClientEntity)obj ).clientId );
    }

    /**
     * Builder for creating instances of {@link OAuth2ClientEntity}
     */
    public static Builder builder( final String name, final String secretDigest ) {
        return new Builder( name, secretDigest );
    }

    public static final class Builder {

        private String name;
        private String secretDigest;
        private String key;
        private OAuth2ClientType type;

        private Builder( final String name, final String secretDigest ) {
            this.name = name;
            this.secretDigest = secretDigest;
        }

        public Builder key(final String key) {
            this.key = key;
            return this;
        }

        public Builder type( final OAuth2ClientType type) {
            this.type = type;
            return this;
        }

        public OAuth2ClientEntity build() {
            OAuth2ClientEntity client = new OAuth2ClientEntity();
            client.name = name;
            // Without key(), each build takes a new id from UUIDGenerator.randomUUID.
            client.clientId = key == null ? UUIDGenerator.randomUUID() : key;
            client.clientSecretDigest = secretDigest;
            // A type that was never set or was set to null falls back to APP.
            client.type = this.type == null ? OAuth2ClientType.APP : this.type;
            return client;
        }

    }

    public boolean removeToken( final OAuth2TokenEntity tokenEntity ) {
        // Clears the back-reference before removing, so the token no longer points at this client
        // and orphan removal deletes it on flush. If the token was not in the list this returns
        // false, but its client field has still been cleared.
        tokenEntity.setClient( null ); // clear parent
        return tokens.remove( tokenEntity );
    }
}
