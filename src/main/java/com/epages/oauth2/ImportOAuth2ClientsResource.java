/*
 * JAX-RS endpoint that accepts a JSON array of clients by PUT, turns each into an entity and hands
 * the whole list to the service in one call. The service inserts unknown clients and renames known
 * ones. The endpoint answers 200 with no body once that save returns.
 */
package com.epages.oauth2;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("oauth2/import/clients")
public class ImportOAuth2ClientsResource {

    private static final Logger log = LoggerFactory.getLogger(ImportOAuth2ClientsResource.class);

    private final OAuth2Service oauth2Service;

    @Inject
    public ImportOAuth2ClientsResource(OAuth2Service oauth2Service) {
        this.oauth2Service = oauth2Service;
    }

    @PUT
    @Consumes({ MediaType.APPLICATION_JSON })
    public Response importOAuth2Clients( final List<OAuth2Client> oAuth2Clients ) {
        log.info("import clients: {}", oAuth2Clients.size());
        // toEntity throws NullPointerException for any client without an id. The list is fully
        // collected before save, so one bad entry aborts the import before anything is stored.
        final List<OAuth2ClientEntity> clientsAsEntities =
                        oAuth2Clients.stream().map(OAuth2Client::toEntity).collect(Collectors.toList());
        final List<OAuth2ClientEntity> importedClients = oauth2Service.save(clientsAsEntities);
        log.info("imported clients: {}", importedClients.size());
        return Response.ok().build();
    }

}
