/*
 * Persists an OAuth2 access token, keyed by its random id, together with one client, a principal
 * name and an eagerly loaded set of roles. The Builder creates new tokens with a fresh random id
 * and registers each one with its client. getToken returns either the stored id or, when a JWT
 * secret key is configured, a signed JWT. OAuth2WebTokenSecurityContext reads that JWT's claims
 * back, so the claim names and the comma separator must match in both places.
 */
package com.epages.oauth2;

import com.epages.dao.jpa.SecretKeyPropertyReader;
import com.epages.oauth1.SecureRandomStringGenerator;
import com.epages.oauth1.jpa.RoleEntity;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.impl.compression.GzipCompressionCodec;

import java.security.Principal;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

@Entity
@Table(name = "OAUTH2_TOKEN")
public class OAuth2TokenEntity {

	/**
	 * Also prefixes the join table name, which gives OAUTH2_TOKEN_ROLE.
	 */
	static final String OAUTH2_TOKEN = "OAUTH2_TOKEN";

	@Id
	@Column(name = "ID")
	private String token;

	@ManyToOne(optional = false)
	private OAuth2ClientEntity client;

	@Column(length = 255)
	private String principal;

	/**
	 * Roles are loaded together with the token, so isInRole and getScopesCSV can iterate them
	 * without a lazy load.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = OAUTH2_TOKEN + "_ROLE", joinColumns = @JoinColumn(name = "ID"), inverseJoinColumns = @JoinColumn(name = "ROLE_ID"))
	private Set<RoleEntity> roles;

	public OAuth2TokenEntity() {
	}

	/**
	 * Registers the new token with its client, so client and principal must both be non-null; only
	 * the principal's name is stored.
	 */
	public OAuth2TokenEntity(String token, OAuth2ClientEntity client, Principal principal, Set<RoleEntity> roles) {
		this.token = token;
		this.client = client;
		this.client.addToken(this);
		this.principal = principal.getName();
		this.roles = roles;
	}

	/**
	 * Without a configured JWT key, returns the raw id stored in ID. Otherwise it builds a new
	 * HS512-signed, gzip-compressed JWT on every call, with the raw id as jti, the principal name
	 * as subject, and the scopes and client fields as claims.
	 */
	public String getToken() {
		if (!SecretKeyPropertyReader.isJwtSecretKeyDefined()) {
			return token;
		}
		
		JwtBuilder jwtBuilder = Jwts.builder()
				.signWith(SignatureAlgorithm.HS512, SecretKeyPropertyReader.getJwtSecretKey())
				.compressWith(new GzipCompressionCodec())
				.setId(token)
				.setSubject(getPrincipal().getName())
				.claim("scopes", getScopesCSV())
				.claim("clientId", getClient().getClientId())
				.claim("clientName", getClient().getName());

		// Only INTERNAL_APP clients get the rateLimit claim of 36000;
		// OAuth2WebTokenSecurityContext.getInfo uses its absence to build token info without a
		// limit.
		if(getClient().getType() == OAuth2ClientType.INTERNAL_APP){
			jwtBuilder.claim("rateLimit", 36000);
		}

		return jwtBuilder.compact();
	}

	/**
	 * Joins role names with commas in set iteration order, e.g. roles read and write give
	 * "read,write". Needs at least one role, since Optional.get throws NoSuchElementException on
	 * an empty set.
	 */
	private String getScopesCSV() {
		return roles
				.stream()
				.map(r -> r.getName())
				.reduce((t, u) -> t + "," + u).get();
	}

	public OAuth2ClientEntity getClient() {
		return client;
	}

	@Transient
	public MultivaluedMap<String, String> getAttributes() {
		return new MultivaluedHashMap<String, String>(0);
	}

	/**
	 * Builds a new principal on each call from the stored name and the raw id, not the JWT form.
	 */
	public Principal getPrincipal() {
		return new OAuth2Principal(principal, token);
	}

	public boolean isInRole(String rolename) {
		return roles.stream().anyMatch(r -> r.getName().equals(rolename));
	}

	public void setRoles(Set<RoleEntity> roles) {
		this.roles = roles;
	}

	public Set<RoleEntity> getRoles() {
		return roles;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setClient(OAuth2ClientEntity client) {
		this.client = client;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	/**
	 * Identity rests only on the token id, which matches the entity key.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.token);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof OAuth2TokenEntity)) {
			return false;
		}
		return Objects.equals(this.token, ((OAuth2TokenEntity) obj).token);
	}

	public static Builder builder(OAuth2ClientEntity client, String principalName, Set<RoleEntity> roles) {
		return new Builder(client, principalName, roles);
	}

	public static final class Builder {

		private OAuth2ClientEntity client;
		private String principalName;
		private Set<RoleEntity> roles;

		private Builder(OAuth2ClientEntity client, String principalName, Set<RoleEntity> roles) {
			this.client = client;
			this.principalName = principalName;
			this.roles = roles;
		}

		/**
		 * Each build draws a new random id and the constructor adds the token to the client, so
		 * calling build twice gives two distinct tokens.
		 */
		public OAuth2TokenEntity build() {

			Principal principal = new Principal() {

				@Override
				public String getName() {
					return principalName;
				}
			};
			return new OAuth2TokenEntity(SecureRandomStringGenerator.getNext(), client, principal, roles);
		}
	}

}
