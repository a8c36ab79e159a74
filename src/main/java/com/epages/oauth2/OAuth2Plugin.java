/*
 * Guice plugin for the OAuth2 feature. It registers the Bearer-token filter and the client import
 * endpoint with JAX-RS, binds the token finder and the service to their implementations, and
 * declares the three JPA entity classes. It also provides the three Spring Data repositories,
 * built by the shared JPA repository factory.
 */
package com.epages.oauth2;

import com.epages.dao.jpa.EPagesJAbstractJpaPlugin;
import com.epages.oauth1.OAuthTokenInfoFinder;
import com.epages.plugin.EPagesj;
import com.epages.plugin.Feature;
import com.google.inject.Provides;

import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;

@Feature("OAuth2")
public final class OAuth2Plugin extends EPagesJAbstractJpaPlugin {

    @Override
    protected void configure() {
        bindToJaxRs(OAuth2ServerFilter.class);
        bindToJaxRs(ImportOAuth2ClientsResource.class);

        bind(OAuthTokenInfoFinder.class).to(OAuth2TokenFinder.class);
        bind(OAuth2Service.class).to(OAuth2ServiceImpl.class);

        bindJpaManagedClasses( OAuth2ClientEntity.class, OAuth2TokenEntity.class, AuthorizationCodeEntity.class );
    }

    /**
     * These unscoped providers ask the factory for a repository on every injection. The service
     * holds Providers and calls get once per operation.
     */
    @Provides
    public OAuth2ClientRepository getOAuth2ClientRepository( @EPagesj final JpaRepositoryFactory factory ) {
        return factory.getRepository( OAuth2ClientRepository.class );
    }

    @Provides
    public OAuth2TokenRepository getOAuth2TokenRepository( @EPagesj final JpaRepositoryFactory factory ) {
        return factory.getRepository( OAuth2TokenRepository.class );
    }

    @Provides
    public AuthorizationCodeRepository getAuthorizationCodeRepository( @EPagesj final JpaRepositoryFactory factory ) {
        return factory.getRepository( AuthorizationCodeRepository.class );
    }

}
