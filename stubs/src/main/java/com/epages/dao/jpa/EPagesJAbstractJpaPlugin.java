package com.epages.dao.jpa;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import java.util.Set;

/**
 * Stand-in for the platform that loads this plugin: the base of a plugin. It hands the plugin's
 * JAX-RS classes and JPA entities on to the host, each as a set of classes.
 */
public abstract class EPagesJAbstractJpaPlugin extends AbstractModule {

    public static final String JPA_MANAGED = "jpa";
    public static final Key<Set<Class<?>>> JAX_RS_CLASSES = classes("jaxrs");
    public static final Key<Set<Class<?>>> JPA_MANAGED_CLASSES = classes(JPA_MANAGED);

    private static Key<Set<Class<?>>> classes(final String name) {
        return Key.get(new TypeLiteral<Set<Class<?>>>() {}, Names.named(name));
    }

    private Multibinder<Class<?>> classBinder(final Key<Set<Class<?>>> key) {
        return Multibinder.newSetBinder(binder(), new TypeLiteral<Class<?>>() {}, key.getAnnotation());
    }

    protected void bindToJaxRs(final Class<?> type) {
        classBinder(JAX_RS_CLASSES).addBinding().toInstance(type);
    }

    protected void bindJpaManagedClasses(final Class<?>... types) {
        final Multibinder<Class<?>> binder = classBinder(JPA_MANAGED_CLASSES);
        for (final Class<?> type : types) {
            binder.addBinding().toInstance(type);
        }
    }

}
