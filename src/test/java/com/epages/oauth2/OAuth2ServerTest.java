/*
 * Drives the running server over HTTP with a JAX-RS client: it imports clients through
 * oauth2/import/clients and reads the token resource's one-line view under different Authorization
 * headers. Tests cover stored bearer tokens, malformed and unknown ones, signed web tokens checked
 * against the jwt.secret.key property, OAuth 1 headers, requests without a header, and the access
 * log captured from standard output. The key property is cleared after each test, so a key set by
 * the web token test does not carry into later tests.
 */
package com.epages.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epages.oauth1.UUIDGenerator;
import com.epages.oauth1.jpa.RoleEntity;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Base64;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.HttpHeaders;

import org.junit.After;
import org.junit.Test;

public class OAuth2ServerTest extends OAuth2PluginTestBase {

    private static final String JWT_SECRET_KEY = "jwt.secret.key";
    private static final Client CLIENT = ClientBuilder.newClient();

    @After
    public void clearJwtSecretKey() {
        System.clearProperty(JWT_SECRET_KEY);
    }

    private static Invocation.Builder request(final String path, final String authorization) {
        // Per JAX-RS a null header value leaves the header out, which tokenInfo(null) and
        // importClients rely on to send no Authorization at all.
        return CLIENT.target(server.getURI()).path(path).request()
                        .header(HttpHeaders.AUTHORIZATION, authorization);
    }

    private static String tokenInfo(final String authorization) {
        // get(String.class) throws on a non-2xx response, so tests expecting a refusal call
        // get().getStatus() instead.
        return request("token", authorization).get(String.class);
    }

    private static int importClients(final Object clients) {
        return request("oauth2/import/clients", null).put(Entity.json(clients)).getStatus();
    }

    @Test
    public void importStoresNewClientsAndRenamesKnownOnes() {
        final String id = UUIDGenerator.randomUUID();
        // The first client has no secretDigest; the second gets the digest of SECRET, so its plain
        // secret can be checked afterwards.
        assertEquals(200, importClients(ImmutableList.of(ImmutableMap.of("id", id, "name", "Shop"),
                        ImmutableMap.of("id", id + "-2", "name", "App", "secretDigest", Digester.digest(SECRET)))));
        // Importing a known id again with another name updates that client rather than failing.
        assertEquals(200, importClients(ImmutableList.of(ImmutableMap.of("id", id, "name", "Renamed"))));

        assertEquals("Renamed", service.findClientById(id).get().getName());
        assertTrue(service.findClientByIdAndSecret(id + "-2", SECRET).isPresent());
    }

    @Test
    public void importRefusesClientWithoutId() {
        final String id = UUIDGenerator.randomUUID();
        // One entry without id makes the whole import answer 500, and the valid entry before it is
        // not kept either, as the next check shows.
        assertEquals(500, importClients(ImmutableList.of(ImmutableMap.of("id", id), ImmutableMap.of("name", "No id"))));
        assertFalse(service.findClientById(id).isPresent());
    }

    @Test
    public void storedBearerTokenGivesSecurityContextAndClient() {
        final OAuth2ClientEntity client = saveClient(OAuth2ClientType.APP);
        final String token = service.createToken(credentials(client.getClientId(), SECRET, "alice"), saveRoles("read"))
                        .getToken();
        // Expected fields: scheme, principal alice, role read held, client id, client name from
        // saveClient, the raw token, and no rate limit for an APP client.
        assertEquals("Bearer alice true " + client.getClientId() + " Client " + token + " -", tokenInfo("Bearer " + token));
    }

    @Test
    public void malformedOrUnknownBearerTokenIsRefused() {
        // More than one word after the scheme gives 400; a well-formed but unknown token gives
        // 403.
        assertEquals(400, request("token", "Bearer a b").get().getStatus());
        assertEquals(403, request("token", "Bearer unknown").get().getStatus());
    }

    @Test
    public void signedWebTokenIsAcceptedWithoutDatabaseAndCarriesRateLimitOfInternalApp() {
        // The property holds the key base64-encoded, the form JJWT's setSigningKey(String)
        // expects, so the same value verifies the token below.
        System.setProperty(JWT_SECRET_KEY, Base64.getEncoder().encodeToString("jwt secret key".getBytes()));
        final Set<RoleEntity> roles = ImmutableSet.of(new RoleEntity("read"));
        for (final OAuth2ClientType type : OAuth2ClientType.values()) {
            // Client and token are built but never saved, so a passing check shows the server
            // reads everything from the signed JWT alone.
            final OAuth2ClientEntity client = OAuth2ClientEntity.builder("Client", null).type(type).build();
            final OAuth2TokenEntity token = OAuth2TokenEntity.builder(client, "alice", roles).build();
            final String jwt = token.getToken();
            final Jws<Claims> claims = Jwts.parser().setSigningKey(System.getProperty(JWT_SECRET_KEY)).parseClaimsJws(jwt);
            // The JWT header must name GZIP as its compression.
            assertEquals("GZIP", claims.getHeader().getCompressionAlgorithm());
            // Only INTERNAL_APP clients carry a rate limit, 36000; every other type prints "-".
            final String rateLimit = type == OAuth2ClientType.INTERNAL_APP ? "36000" : "-";
            // The token field shows the JWT's id claim, not the whole JWT string.
            assertEquals("Bearer alice true " + client.getClientId() + " Client " + claims.getBody().getId() + " "
                            + rateLimit, tokenInfo("Bearer " + jwt));
        }
        // A JWT signed with another key and holding only an id claim must be refused with 403.
        final String foreign = Jwts.builder().signWith(SignatureAlgorithm.HS512, "b3RoZXIga2V5").setId("id").compact();
        assertEquals(403, request("token", "Bearer " + foreign).get().getStatus());
    }

    @Test
    public void tokenInfoFinderReadsOAuth1TokenElseNothing() {
        // An OAuth 1 header sets no security context or client, yet the finder still reports its
        // oauth_token, t1, with no rate limit.
        assertEquals("- - false - - t1 -", tokenInfo("OAuth oauth_consumer_key=\"key\", oauth_token=\"t1\""));
        assertEquals("- - false - - - -", tokenInfo(null));
    }

    @Test
    public void accessLogShowsClientOfRequestElseDash() throws Exception {
        final OAuth2ClientEntity client = saveClient(OAuth2ClientType.APP);
        final String token = service.createToken(credentials(client.getClientId(), SECRET, "alice"), saveRoles("log"))
                        .getToken();
        // The access log is read from standard output, so it is swapped for a buffer; autoflush
        // makes each line visible to log.toString() at once.
        final PrintStream out = System.out;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            tokenInfo("Bearer " + token);
            tokenInfo(null);
            // The log may be written after the response returns, so this polls up to 50 times
            // every 100 ms, about 5 seconds, until two lines exist.
            for (int i = 0; i < 50 && log.toString().split("\n").length < 2; i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restoring in finally keeps later tests printing to the real output even if a request
            // throws.
            System.setOut(out);
        }
        final String[] lines = log.toString().split("\n");
        // The token request logs the client id and quoted name; the request without a token logs -
        // and "-" instead.
        assertTrue(lines[0], lines[0].endsWith("\"GET /token HTTP/1.1\" 200 " + client.getClientId() + " \"Client\""));
        assertTrue(lines[1], lines[1].endsWith("\"GET /token HTTP/1.1\" 200 - \"-\""));
    }

}
