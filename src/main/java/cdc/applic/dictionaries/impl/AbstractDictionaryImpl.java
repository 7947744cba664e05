package cdc.applic.dictionaries.impl;

import cdc.applic.dictionaries.items.Assertion;
import cdc.applic.dictionaries.items.DerivedStandardAssertion;
import cdc.applic.dictionaries.items.UserDefinedAssertion;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of registries and policies: a named dictionary whose assertions pass on to its children,
 * whether they exist before or after the assertion.
 */
public abstract class AbstractDictionaryImpl {
    private final String name;
    private final List<AbstractDictionaryImpl> parents;
    private final List<AbstractDictionaryImpl> children = new ArrayList<>();
    private final List<Assertion> assertions = new ArrayList<>();

    /**
     * Registering as a child before copying the parent's assertions lets assertions created later
     * reach this dictionary through add.
     */
    AbstractDictionaryImpl(String name,
                           List<? extends AbstractDictionaryImpl> parents) {
        this.name = name;
        // The copy is fixed at construction, so parents can never change afterwards.
        this.parents = List.copyOf(parents);
        for (final AbstractDictionaryImpl parent : this.parents) {
            parent.children.add(this);
            // The parent's list holds both its own and its inherited assertions; derive reduces
            // both to their user-defined origin.
            parent.assertions.forEach(this::derive);
        }
    }

    public final String getName() {
        return name;
    }

    public final List<AbstractDictionaryImpl> getParents() {
        return parents;
    }

    /**
     * @param <A> The assertion type.
     * @param cls The assertion class.
     * @return The assertions of this dictionary that are instances of {@code cls}, in creation order.
     */
    public final <A extends Assertion> List<A> getAssertions(Class<A> cls) {
        return assertions.stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    /**
     * Adding to a child calls derive, which calls add again, so one assertion spreads down every
     * level of descendants.
     */
    final void add(Assertion assertion) {
        assertions.add(assertion);
        children.forEach(child -> child.derive(assertion));
    }

    /**
     * Adds one derived assertion for the user-defined assertion that {@code assertion} stands for,
     * unless this dictionary already holds one.
     */
    private void derive(Assertion assertion) {
        // A derived assertion always points at the user-defined one, never at another derived one,
        // whatever the number of levels.
        final Assertion origin = assertion instanceof Derived derived ? derived.origin() : assertion;
        if (assertions.stream()
                      .noneMatch(other -> other instanceof Derived derived && derived.origin() == origin)) {
            add(new Derived(origin));
        }
    }

    record UserDefined(String expression) implements UserDefinedAssertion {
        @Override
        public String getExpression() {
            return expression;
        }
    }

    private record Derived(Assertion origin) implements DerivedStandardAssertion {
        @Override
        public String getExpression() {
            return origin.getExpression();
        }
    }
}
