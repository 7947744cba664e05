/*
 * Keeps registries in the order their builders finish. It hands out a builder that collects a
 * name, a prefix and parent registries, creates the registry and appends it to the list. Only
 * RegistryBuilder.build adds to the list.
 */
package cdc.applic.dictionaries.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A repository of registries, kept in creation order.
 */
public final class RepositoryImpl {
    /**
     * Parents must exist before a child is built, so parents from this repository always come
     * earlier in this list.
     */
    private final List<RegistryImpl> registries = new ArrayList<>();

    public List<RegistryImpl> getRegistries() {
        // Returns a read-only view, so registries built later show up through it.
        return Collections.unmodifiableList(registries);
    }

    public RegistryBuilder registry() {
        return new RegistryBuilder();
    }

    /**
     * Builds a registry and adds it to this repository.
     */
    public final class RegistryBuilder {
        private String name;
        private String prefix;
        /**
         * Empty by default, so a registry built without calling parents has no parents.
         */
        private RegistryImpl[] parents = {};

        private RegistryBuilder() {
        }

        public RegistryBuilder name(String name) {
            this.name = name;
            return this;
        }

        public RegistryBuilder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public RegistryBuilder parents(RegistryImpl... parents) {
            // The array is stored as given; build copies it with List.of, which throws
            // NullPointerException on a null element.
            this.parents = parents;
            return this;
        }

        public RegistryImpl build() {
            // The constructor derives the parents' existing assertions into the new registry
            // before it is added here.
            final RegistryImpl registry = new RegistryImpl(name, prefix, List.of(parents));
            registries.add(registry);
            return registry;
        }
    }
}
