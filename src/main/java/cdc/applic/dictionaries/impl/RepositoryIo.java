/*
 * Writes each registry as a header line followed by its types, properties, user-defined assertions
 * and policies. It reads that layout back by passing each later line to the builders of the last
 * registry header seen. Registries are written in creation order, so a parent's header precedes
 * its children's, which load needs to resolve parent names. Each loaded line must fully match one
 * pattern, and its first word picks the builder.
 */
package cdc.applic.dictionaries.impl;

import cdc.applic.dictionaries.items.UserDefinedAssertion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves a whole repository to a plain text file, one item a line, and loads it back. Derived
 * assertions are not written: loading derives them again.
 */
public final class RepositoryIo {
    /**
     * One alternative for each line kind: a registry has a name, a prefix and any number of parent
     * names; a property has a name, a type and an integer ordinal that may be negative; an
     * assertion takes the rest of the line, spaces included.
     */
    private static final String LINE =
            "registry \\S+ \\S+( \\S+)*|booleanType \\S+|property \\S+ \\S+ -?\\d+|assertion .+|policy \\S+";

    private RepositoryIo() {
    }

    public static void save(RepositoryImpl repository,
                            File file) throws IOException {
        final List<String> lines = new ArrayList<>();
        for (final RegistryImpl registry : repository.getRegistries()) {
            final StringBuilder line = new StringBuilder("registry " + registry.getName() + " "
                    + (registry.prefix == null ? "-" : registry.prefix));
            registry.getParents().forEach(parent -> line.append(' ').append(parent.getName()));
            lines.add(line.toString());
            registry.types.forEach(type -> lines.add("booleanType " + type));
            // Ancestor types sit in earlier registries and this registry's types are written just
            // above, so each property's type is already known when load checks it.
            registry.properties.values().forEach(property -> lines.add("property " + property.name() + " "
                    + property.type() + " " + property.ordinal()));
            // Asking for UserDefinedAssertion leaves out the derived entries.
            registry.getAssertions(UserDefinedAssertion.class)
                    .forEach(assertion -> lines.add("assertion " + assertion.getExpression()));
            registry.getPolicies().forEach(policy -> lines.add("policy " + policy.getName()));
        }
        Files.write(file.toPath(), lines);
    }

    /**
     * @param file The file to load.
     * @return The repository that {@code file} describes.
     * @throws IOException When {@code file} can not be read, holds an unexpected line or names a parent
     *             before it is loaded.
     * @throws IllegalArgumentException When a builder or an assertion refuses an item.
     */
    public static RepositoryImpl load(File file) throws IOException {
        final RepositoryImpl repository = new RepositoryImpl();
        final Map<String, RegistryImpl> registries = new HashMap<>();
        RegistryImpl registry = null;
        for (final String line : Files.readAllLines(file.toPath())) {
            final String[] words = line.split(" ");
            // The pattern test runs first, so an empty line or an unknown keyword fails here. Any
            // line before the first registry header fails because registry is still null.
            if (!line.matches(LINE) || registry == null && !words[0].equals("registry")) {
                throw new IOException("Unexpected line: " + line);
            }
            switch (words[0]) {
            case "registry" -> {
                final List<RegistryImpl> parents = new ArrayList<>();
                // For "registry r2 - r1" the words are registry, r2, - and r1, so parent names
                // start at index 3.
                for (final String name : Arrays.asList(words).subList(3, words.length)) {
                    if (!registries.containsKey(name)) {
                        throw new IOException("Unknown parent " + name + " in line: " + line);
                    }
                    parents.add(registries.get(name));
                }
                registry = repository.registry()
                                     .name(words[1])
                                     .prefix(words[2].equals("-") ? null : words[2])
                                     .parents(parents.toArray(RegistryImpl[]::new))
                                     .build();
                // Recorded after building, so a registry that names itself as a parent is refused
                // as unknown.
                registries.put(words[1], registry);
            }
            case "booleanType" -> registry.booleanType().name(words[1]).build();
            // The pattern guarantees four words here; an ordinal too large for int makes parseInt
            // throw NumberFormatException, which is an IllegalArgumentException.
            case "property" -> registry.property()
                                       .name(words[1])
                                       .type(words[2])
                                       .ordinal(Integer.parseInt(words[3]))
                                       .build();
            // Goes through createAssertion, so each expression is checked against the properties
            // loaded so far.
            case "assertion" -> registry.createAssertion(line.substring("assertion ".length()));
            // Only policy lines reach this branch, because the pattern admits five keywords and
            // the other four have cases.
            default -> registry.policy().name(words[1]).build();
            }
        }
        return repository;
    }
}
