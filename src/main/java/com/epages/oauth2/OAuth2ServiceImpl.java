/*
 * Transactional service that reads and changes clients and tokens through repositories fetched
 * from injected providers in each method. Client lookup by secret digests the presented secret and
 * matches it against the stored digest, and token creation builds on that lookup. Token removal
 * goes through the owning client's collection, so the client entity's orphan removal deletes the
 * rows.
 */
package com.epages.oauth2;

import com.epages.oauth1.jpa.RoleEntity;
import com.epages.oauth1.jpa.RoleRepository;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.validation.constraints.NotNull;

import org.apache.onami.persist.Transactional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OAuth2ServiceImpl implements OAuth2Service {

    private static final Logger log = LoggerFactory.getLogger(OAuth2ServiceImpl.class);

    /**
     * Providers are resolved inside each method rather than once at construction.
     */
    private final Provider<RoleRepository> roleRepoProvider;
    private final Provider<OAuth2TokenRepository> tokenRepoProvider;
    private final Provider<OAuth2ClientRepository> clientRepoProvider;

    @Inject
    public OAuth2ServiceImpl(
            final Provider<RoleRepository> roleRepoProvider,
            final Provider<OAuth2TokenRepository> tokenRepoProvider,
            final Provider<OAuth2ClientRepository> clientRepoProvider) {
        this.roleRepoProvider = roleRepoProvider;
        this.tokenRepoProvider = tokenRepoProvider;
        this.clientRepoProvider = clientRepoProvider;
    }

    @Override
    @Transactional
    @Nullable
    public Optional<OAuth2SecurityContext> getSecurityContext(@NotNull final String accessToken, final boolean isSecure) {
        // The access token string serves as the token entity's primary key. A miss gives an empty
        // Optional, which the filter turns into 403.
        OAuth2TokenEntity token = tokenRepoProvider.get().findOne(accessToken);
        if (token != null) {
            return Optional.of(new OAuth2TokenSecurityContext(token, isSecure));
        }
        return Optional.empty();
    }

    @Override
    @Transactional
    public void removeTokenForClientIdAndPrincipal(@NotNull final String clientId, @NotNull final String principal) {
        // The query returns a single token. If there is none, the call does nothing.
        OAuth2TokenEntity tokenEntity = tokenRepoProvider.get().findByClientClientIdAndPrincipal(clientId, principal);
        if (tokenEntity == null) {
            return;
        }
        OAuth2ClientEntity clientEntity = tokenEntity.getClient();
        // Removal goes through the client, which clears the back-reference and lets orphan removal
        // delete the row; the token repository is not called.
        clientEntity.removeToken(tokenEntity);
    }

    @Override
    @Transactional
    public OAuth2ClientEntity save(@NotNull OAuth2ClientEntity entity) {
        return clientRepoProvider.get().save(entity);
    }

    @Override
    @Transactional
    public com.google.common.base.Optional<OAuth2ClientEntity> findClientById(@NotNull String clientId) {
        return com.google.common.base.Optional.fromNullable(clientRepoProvider.get().findOne(clientId));
    }

    @Override
    @Transactional
    public com.google.common.base.Optional<OAuth2ClientEntity> findClientByCredentials(@NotNull OAuth2Credentials credentials) {
        Preconditions.checkNotNull(credentials);
        return findClientByIdAndSecret(credentials.getClientId(), credentials.getClientSecret());
    }

    @Override
    @Transactional
    public com.google.common.base.Optional<OAuth2ClientEntity> findClientByIdAndSecret(@NotNull String clientId, @NotNull String clientSecret) {
        Preconditions.checkNotNull(clientId);
        Preconditions.checkNotNull(clientSecret);
        // A wrong secret produces a different digest, so the query finds nothing and the result is
        // absent.
        String secretDigest = Digester.digest(clientSecret);
        OAuth2ClientEntity client = clientRepoProvider.get()
                .findByClientIdAndClientSecretDigest(clientId, secretDigest);
        return client == null ? com.google.common.base.Optional.absent() : com.google.common.base.Optional.of(client);
    }

    @Override
    @Transactional
    public List<OAuth2ClientEntity> save(@NotNull final List<OAuth2ClientEntity> clients) {
        return clients.stream()
                .map((client) -> {
                    // For each client, an unknown id is inserted as given. A known id only gets
                    // its name updated, and its secret digest, type and tokens stay as stored. For
                    // example, re-importing an existing id with a new secret keeps the old digest.
                    OAuth2ClientEntity managedEntity = findClientById(client.getClientId()).orNull();
                    if (managedEntity == null) {
                        return save(client);
                    } else {
                        // The entity loaded in this transaction is changed in place, and the
                        // change is written at commit without an explicit save.
                        managedEntity.setName(client.getName());
                    }
                    return managedEntity;
                })
                .collect(Collectors.toList());
    }

    @Override
    @Transactional
    public List<OAuth2TokenEntity> findTokensByPrincipal(@NotNull String principal) {
        return tokenRepoProvider.get().findByPrincipal(principal);
    }

    @Override
    @Transactional
    public OAuth2TokenEntity createToken(@NotNull OAuth2Credentials credentials, final Set<RoleEntity> tokenRoles) {
        Preconditions.checkNotNull(credentials);

        com.google.common.base.Optional<OAuth2ClientEntity> client = findClientByCredentials(credentials);
        if (!client.isPresent()) {
            // An unknown id and a wrong secret raise the same message, so callers cannot tell them
            // apart.
            throw new SecurityException("oauth2 client unknown or invalid secret");
        }

        // Returns whatever the builder produces for the matched client, principal and roles; no
        // repository save is called here.
        return OAuth2TokenEntity.builder(client.get(), credentials.getPrincipalName(), tokenRoles).build();
    }

    @Override
    @Transactional
    public void removeClient(final String id) {
        final OAuth2ClientRepository repository = clientRepoProvider.get();
        // Checking existence first makes removing an unknown id a silent no-op rather than a
        // repository error.
        if (repository.exists(id)) {
            repository.delete(id);
        }
    }

    @Override
    @Transactional
    public void removeTokenForClientId(final String id) {
        OAuth2ClientEntity client = clientRepoProvider.get().findOne(id);
        if (client != null) {
            // Clearing the collection lets orphan removal delete all of the client's tokens at
            // commit. The tokens' own client fields are left unchanged.
            client.getTokens().clear();
        } else {
            // A missing client is only logged; the caller gets no error.
            log.warn("cannot find client id {}", id);
            log.warn("have OAuth2 clients being imported?");
        }
    }

    @Override
    @Transactional
    public Set<RoleEntity> findRoleByNames(final Set<String> names) {
        // Loads every role and filters them in memory by exact name. Names with no matching role
        // are dropped silently, so the result can be smaller than the input. A null names set
        // throws as soon as any role exists.
        return Sets.newHashSet(roleRepoProvider.get().findAll())
                .stream()
                .filter(r -> names.contains(r.getName()))
                .collect(Collectors.toSet());
    }

}
