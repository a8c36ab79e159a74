/*
 * Builds one injector and one Jetty server per test class from the OAuth2 plugin plus a test
 * module, and shares them with subclasses through static fields, so startPlugin must run before
 * any helper here is used. The helpers save clients and roles through the shared service and
 * repositories. Repository work runs inside a Guice-intercepted transaction. TokenInfoResource
 * answers GET /token with one space-joined line, so a test can check a request's whole security
 * view in one string.
 */
package com.epages.oauth2;

import com.epages.dao.jpa.EPagesJAbstractJpaPlugin;
import com.epages.oauth1.OAuthTokenInfo;
import com.epages.oauth1.OAuthTokenInfoFinder;
import com.epages.oauth1.UUIDGenerator;
import com.epages.oauth1.jpa.RoleEntity;
import com.epages.oauth1.jpa.RoleRepository;
import com.epages.plugin.PluginHost;
import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.google.inject.Injector;

import java.security.Principal;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

import org.apache.onami.persist.Transactional;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The plugin as the host joins it, with a resource that shows what the plugin gives a request.
 */
public abstract class OAuth2PluginTestBase {

    /**
     * Plain secret of every client saveClient stores; only its digest goes to the service, and
     * tests pass this plain value wherever a secret is checked.
     */
    static final String SECRET = "secret";

    static Injector injector;
    static OAuth2Service service;
    static Server server;

    @BeforeClass
    public static void startPlugin() throws Exception {
        // The anonymous module adds the test resource to the same JAX-RS class set the plugin
        // fills, so startServer serves it with the plugin's classes.
        injector = PluginHost.createInjector(new OAuth2Plugin(), new EPagesJAbstractJpaPlugin() {

            @Override
            protected void configure() {
                bindToJaxRs(TokenInfoResource.class);
            }
        });
        service = injector.getInstance(OAuth2Service.class);
        // Port 0 lets Jetty choose a free port; tests reach it through server.getURI().
        server = PluginHost.startServer(injector, 0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    static OAuth2ClientEntity saveClient(final OAuth2ClientType type) {
        // A fresh random UUID as key gives each call its own client, so tests sharing one database
        // do not collide.
        return service.save(OAuth2ClientEntity.builder("Client", Digester.digest(SECRET))
                        .key(UUIDGenerator.randomUUID()).type(type).build());
    }

    static OAuth2Credentials credentials(final String clientId, final String secret, final String principal) {
        return OAuth2Credentials.builder().authorizationCode("code").clientId(clientId)
                        .clientSecret(secret).principalName(principal).build();
    }

    static Set<RoleEntity> saveRoles(final String... names) {
        return inTransaction(() -> Sets.newHashSet(injector.getInstance(RoleRepository.class)
                        .save(Arrays.stream(names).map(RoleEntity::new).collect(Collectors.toList()))));
    }

    static <T> T inTransaction(final Supplier<T> work) {
        // Transactions is taken from the injector so Guice can intercept its @Transactional
        // method; an instance made with new would run the work without a transaction.
        return injector.getInstance(Transactions.class).run(work);
    }

    public static class Transactions {

        @Transactional
        public <T> T run(final Supplier<T> work) {
            return work.get();
        }
    }

    @Path("token")
    public static class TokenInfoResource {

        private final OAuthTokenInfoFinder finder;

        @Inject
        public TokenInfoResource(final OAuthTokenInfoFinder finder) {
            this.finder = finder;
        }

        @GET
        public String get(@Context final ContainerRequestContext request) {
            final Principal principal = request.getSecurityContext().getUserPrincipal();
            final OAuthTokenInfo info = finder.get(request);
            // Each null prints as "-". For a stored bearer token of alice with role read this
            // gives "Bearer alice true <client id> Client <token> -"; with no Authorization header
            // it gives "- - false - - - -".
            return Joiner.on(' ').useForNull("-").join(request.getSecurityContext().getAuthenticationScheme(),
                            principal == null ? null : principal.getName(),
                            request.getSecurityContext().isUserInRole("read"),
                            request.getProperty(OAuth2ServerFilter.OAUTH2_CLIENT_ID),
                            request.getProperty(OAuth2ServerFilter.OAUTH2_CLIENT_NAME),
                            info == null ? null : info.getToken(), info == null ? null : info.getRateLimit());
        }
    }

}
