package cdc.applic.dictionaries.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * A registry of boolean types, properties, assertions and policies. It may use the types and
 * properties of its ancestor registries, and its assertions pass on to its children.
 */
public final class RegistryImpl extends AbstractDictionaryImpl {
    /**
     * Parentheses are words of their own, other words end at whitespace: "not (P1 or false)" gives
     * not, (, P1, or, false, ).
     */
    private static final Pattern WORD = Pattern.compile("[()]|[^\\s()]+");

    /**
     * May be null; RepositoryIo writes "-" for null.
     */
    final String prefix;
    final Set<String> types = new LinkedHashSet<>();
    final Map<String, Property> properties = new LinkedHashMap<>();
    private final List<PolicyImpl> policies = new ArrayList<>();

    record Property(String name, String type, int ordinal) {
    }

    RegistryImpl(String name,
                 String prefix,
                 List<RegistryImpl> parents) {
        super(name, parents);
        this.prefix = prefix;
    }

    public List<PolicyImpl> getPolicies() {
        // A copy, so callers can not add policies except through the builder.
        return List.copyOf(policies);
    }

    public BooleanTypeBuilder booleanType() {
        return new BooleanTypeBuilder();
    }

    public PropertyBuilder property() {
        return new PropertyBuilder();
    }

    public PolicyBuilder policy() {
        return new PolicyBuilder();
    }

    /**
     * Creates a user-defined assertion in this registry.
     *
     * @param expression The expression, made of {@code true}, {@code false}, {@code not}, {@code and},
     *            {@code or}, parentheses and names of properties declared in this registry or its ancestors.
     * @throws IllegalArgumentException When {@code expression} is malformed or names an undeclared property.
     */
    public void createAssertion(String expression) {
        // Operands are names, true, false or a parenthesised group; "not" and "(" may prefix them.
        boolean operand = true; // Whether the next word must start an operand.
        int depth = 0;
        for (final String word : WORD.matcher(expression).results().map(MatchResult::group).toList()) {
            if (word.equals(")") || word.equals("and") || word.equals("or")) {
                // Only ")" changes the depth here; below zero it has no matching "(", as in "P1)
                // and (P1".
                depth -= word.equals(")") ? 1 : 0;
                if (operand || depth < 0) {
                    throw malformed(expression, word);
                }
                // After ")" a whole operand has ended, so and, or or ")" may follow; after and or
                // or, an operand must come.
                operand = !word.equals(")");
            } else if (!operand) {
                throw malformed(expression, word);
            } else if (word.equals("(")) {
                depth++;
            } else if (!word.equals("not")) {
                if (!word.equals("true") && !word.equals("false")
                        && lineage().noneMatch(registry -> registry.properties.containsKey(word))) {
                    throw new IllegalArgumentException("Undeclared property " + word
                            + " in expression '" + expression + "'");
                }
                operand = false;
            }
        }
        // An empty expression ends with operand still true, and "(P1" ends at depth one.
        if (operand || depth != 0) {
            throw malformed(expression, "end");
        }
        // Only checked expressions are stored, and add passes them on to existing children and
        // policies.
        add(new UserDefined(expression));
    }

    private static IllegalArgumentException malformed(String expression,
                                                      String word) {
        return new IllegalArgumentException("Malformed expression '" + expression + "' at " + word);
    }

    /**
     * @return This registry and its ancestors.
     */
    private Stream<RegistryImpl> lineage() {
        return Stream.concat(Stream.of(this),
                             getParents().stream().flatMap(parent -> ((RegistryImpl) parent).lineage()));
    }

    /**
     * Builds a boolean type of this registry.
     */
    public final class BooleanTypeBuilder {
        private String name;

        private BooleanTypeBuilder() {
        }

        public BooleanTypeBuilder name(String name) {
            this.name = name;
            return this;
        }

        public void build() {
            // A set, so declaring the same type twice keeps one entry.
            types.add(name);
        }
    }

    /**
     * Builds a property of this registry, whose type is declared in it or in one of its ancestors.
     */
    public final class PropertyBuilder {
        private String name;
        private String type;
        private int ordinal;

        private PropertyBuilder() {
        }

        public PropertyBuilder name(String name) {
            this.name = name;
            return this;
        }

        public PropertyBuilder type(String type) {
            this.type = type;
            return this;
        }

        public PropertyBuilder ordinal(int ordinal) {
            this.ordinal = ordinal;
            return this;
        }

        public void build() {
            if (lineage().noneMatch(registry -> registry.types.contains(type))) {
                throw new IllegalArgumentException("Undeclared type " + type + " of property " + name);
            }
            // A property with an existing name replaces it in place, keeping its position.
            properties.put(name, new Property(name, type, ordinal));
        }
    }

    /**
     * Builds a policy of this registry.
     */
    public final class PolicyBuilder {
        private String name;

        private PolicyBuilder() {
        }

        public PolicyBuilder name(String name) {
            this.name = name;
            return this;
        }

        public PolicyImpl build() {
            // The new policy derives the registry's current assertions at construction.
            final PolicyImpl policy = new PolicyImpl(name, RegistryImpl.this);
            policies.add(policy);
            return policy;
        }
    }
}
