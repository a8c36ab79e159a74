/*
 * Exercises OAuth2Service and the injector directly, without HTTP, on the base class's shared
 * setup. It checks what the plugin adds to the host's JAX-RS and JPA class sets, finding clients
 * by id and secret, creating tokens and refusing bad credentials, staged revocation, role lookup
 * by name and storing authorization codes. Principals whose token counts are checked (bob, carol,
 * dave, erin, frank) each appear in one test only, since all tests share one database.
 */
package com.epages.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epages.dao.jpa.EPagesJAbstractJpaPlugin;
import com.epages.oauth1.OAuthTokenInfoFinder;
import com.epages.oauth1.jpa.RoleEntity;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

public class OAuth2ServiceTest extends OAuth2PluginTestBase {

    @Test
    public void pluginBindsItsClassesAndServices() {
        assertTrue(injector.getInstance(OAuthTokenInfoFinder.class) instanceof OAuth2TokenFinder);
        // containsAll rather than equals, because the test module and host add their own classes
        // to these sets, such as TokenInfoResource and RoleEntity.
        assertTrue(injector.getInstance(EPagesJAbstractJpaPlugin.JAX_RS_CLASSES)
                        .containsAll(ImmutableSet.of(OAuth2ServerFilter.class, ImportOAuth2ClientsResource.class)));
        assertTrue(injector.getInstance(EPagesJAbstractJpaPlugin.JPA_MANAGED_CLASSES).containsAll(ImmutableSet.of(
                        OAuth2ClientEntity.class, OAuth2TokenEntity.class, AuthorizationCodeEntity.class)));
    }

    @Test
    public void savedClientIsFoundByIdAndSecretDigestOnly() {
        final String id = saveClient(OAuth2ClientType.APP).getClientId();
        assertEquals("Client", service.findClientById(id).get().getName());
        // The plain SECRET matches the stored digest; any other string, as checked two lines down,
        // does not.
        assertTrue(service.findClientByIdAndSecret(id, SECRET).isPresent());
        // Credentials match by the client id and secret they carry.
        assertTrue(service.findClientByCredentials(credentials(id, SECRET, "alice")).isPresent());
        assertFalse(service.findClientByIdAndSecret(id, "wrong").isPresent());
    }

    @Test
    public void createTokenStoresTokensThatShareARole() {
        // Both tokens get the same role set, so one stored role can belong to more than one token.
        final Set<RoleEntity> roles = saveRoles("read");
        final String id = saveClient(OAuth2ClientType.APP).getClientId();
        final OAuth2TokenEntity token = service.createToken(credentials(id, SECRET, "alice"), roles);
        service.createToken(credentials(id, SECRET, "bob"), roles);

        // getOnlyElement fails on zero or several elements, so exactly one token was stored for
        // bob.
        final OAuth2TokenEntity stored = Iterables.getOnlyElement(service.findTokensByPrincipal("bob"));
        assertEquals(id, stored.getClient().getClientId());
        assertTrue(stored.isInRole("read"));
        // The raw token string resolves back to a security context whose principal is the name the
        // token was created for.
        assertEquals("alice", service.getSecurityContext(token.getToken(), false).get().getUserPrincipal().getName());
    }

    @Test
    public void createTokenRefusesUnknownClientAndWrongSecret() {
        final String id = saveClient(OAuth2ClientType.APP).getClientId();
        for (final OAuth2Credentials credentials : ImmutableSet.of(credentials("unknown", SECRET, "carol"),
                        credentials(id, "wrong", "carol"))) {
            try {
                // Both an unknown client id and a wrong secret must throw SecurityException and
                // leave no token stored for carol.
                service.createToken(credentials, ImmutableSet.of());
                throw new AssertionError("no SecurityException");
            } catch (final SecurityException expected) {
                assertTrue(service.findTokensByPrincipal("carol").isEmpty());
            }
        }
    }

    @Test
    public void revokeRemovesTokensOfPrincipalThenOfClientThenTheClient() {
        final Set<RoleEntity> roles = saveRoles("revoke");
        final String id = saveClient(OAuth2ClientType.APP).getClientId();
        service.createToken(credentials(id, SECRET, "dave"), roles);
        service.createToken(credentials(id, SECRET, "erin"), roles);

        // Revocation in three steps: by client and principal removes only dave's token, by client
        // removes all its tokens but keeps the client, and removing the client also drops tokens
        // created afterwards.
        service.removeTokenForClientIdAndPrincipal(id, "dave");
        assertTrue(service.findTokensByPrincipal("dave").isEmpty());
        assertEquals(1, service.findTokensByPrincipal("erin").size());

        service.removeTokenForClientId(id);
        assertTrue(service.findTokensByPrincipal("erin").isEmpty());
        assertTrue(service.findClientById(id).isPresent());

        service.createToken(credentials(id, SECRET, "frank"), roles);
        service.removeClient(id);
        assertFalse(service.findClientById(id).isPresent());
        assertTrue(service.findTokensByPrincipal("frank").isEmpty());
    }

    @Test
    public void findRoleByNamesGivesStoredRolesOfThoseNames() {
        saveRoles("admin", "guest");
        // Names without a stored role, such as none, are left out rather than causing a failure.
        assertEquals(ImmutableSet.of("admin"), service.findRoleByNames(ImmutableSet.of("admin", "none")).stream()
                        .map(RoleEntity::getName).collect(Collectors.toSet()));
    }

    @Test
    public void authorizationCodeIsStoredByItsCode() {
        // Save and lookup each run in their own transaction, so exists sees the code only after
        // the save's transaction has ended.
        inTransaction(() -> injector.getInstance(AuthorizationCodeRepository.class).save(new AuthorizationCodeEntity("c1")));
        assertTrue(inTransaction(() -> injector.getInstance(AuthorizationCodeRepository.class).exists("c1")));
    }

}
