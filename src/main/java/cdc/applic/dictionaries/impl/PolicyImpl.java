package cdc.applic.dictionaries.impl;

import java.util.List;

/**
 * A policy of one registry, its parent, from which it inherits the assertions.
 */
public final class PolicyImpl extends AbstractDictionaryImpl {
    /**
     * Its only parent is the registry, so it inherits the registry's assertions.
     */
    PolicyImpl(String name,
               RegistryImpl registry) {
        super(name, List.of(registry));
    }
}
