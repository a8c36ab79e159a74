package com.epages.plugin;

import static com.epages.dao.jpa.EPagesJAbstractJpaPlugin.JPA_MANAGED;

import com.epages.dao.jpa.EPagesJAbstractJpaPlugin;
import com.epages.oauth1.UUIDGenerator;
import com.epages.oauth1.jpa.RoleEntity;
import com.epages.oauth1.jpa.RoleRepository;
import com.epages.oauth2.OAuth2Plugin;
import com.google.common.collect.Lists;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provides;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.persistence.EntityManagerFactory;

import ch.qos.logback.access.jetty.RequestLogImpl;

import org.apache.onami.persist.AllPersistenceServices;
import org.apache.onami.persist.EntityManagerProvider;
import org.apache.onami.persist.PersistenceModule;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;

/**
 * Stand-in for the platform that loads this plugin. It does the platform's part and no more: a
 * Guice injector of the plugins with an Onami persistence unit on H2 in memory, and a Jetty server
 * with Jersey serving the plugins' JAX-RS classes and logback-access writing the access log.
 */
public final class PluginHost {

    private PluginHost() {
        // start class - avoid instantiation
    }

    public static Injector createInjector(final Module... plugins) {
        final Injector injector = Guice.createInjector(Lists.asList(new HostModule(), plugins));
        injector.getInstance(AllPersistenceServices.class).startAllStoppedPersistenceServices();
        return injector;
    }

    public static Server startServer(final Injector injector, final int port) throws Exception {
        final ResourceConfig config = new ResourceConfig(JacksonFeature.class);
        for (final Class<?> type : injector.getInstance(EPagesJAbstractJpaPlugin.JAX_RS_CLASSES)) {
            config.register(injector.getInstance(type));
        }
        final ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(config)), "/*");
        final RequestLogImpl requestLog = new RequestLogImpl();
        requestLog.setResource("/logback-access.xml");
        requestLog.setQuiet(true);
        final Server server = new Server(port);
        server.setHandler(context);
        server.setRequestLog(requestLog);
        server.start();
        return server;
    }

    public static void main(final String[] args) throws Exception {
        startServer(createInjector(new OAuth2Plugin()), Integer.getInteger("port", 8080)).join();
    }

    private static final class HostModule extends EPagesJAbstractJpaPlugin {

        @Override
        protected void configure() {
            bindJpaManagedClasses(RoleEntity.class);
            install(new PersistenceModule() {

                @Override
                protected void configurePersistence() {
                    bindContainerManagedPersistenceUnitProvidedBy(EntityManagerFactoryProvider.class);
                }
            });
        }

        @Provides
        @EPagesj
        public JpaRepositoryFactory getJpaRepositoryFactory(final EntityManagerProvider entityManagerProvider) {
            return new JpaRepositoryFactory(entityManagerProvider.get());
        }

        @Provides
        public RoleRepository getRoleRepository(@EPagesj final JpaRepositoryFactory factory) {
            return factory.getRepository(RoleRepository.class);
        }

    }

    /**
     * An H2 database in memory of its own, with the schema of the JPA managed classes made by Hibernate.
     */
    static final class EntityManagerFactoryProvider implements Provider<EntityManagerFactory> {

        private final Set<Class<?>> managedClasses;

        @Inject
        EntityManagerFactoryProvider(@Named(JPA_MANAGED) final Set<Class<?>> managedClasses) {
            this.managedClasses = managedClasses;
        }

        @Override
        public EntityManagerFactory get() {
            final Configuration configuration = new Configuration()
                            .setProperty(AvailableSettings.URL, "jdbc:h2:mem:" + UUIDGenerator.randomUUID() + ";DB_CLOSE_DELAY=-1")
                            .setProperty(AvailableSettings.HBM2DDL_AUTO, "create");
            managedClasses.forEach(configuration::addAnnotatedClass);
            return configuration.buildSessionFactory();
        }

    }

}
