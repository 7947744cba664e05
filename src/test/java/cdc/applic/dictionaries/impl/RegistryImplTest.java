/*
 * Builds small registry graphs in fresh repositories. It checks that createAssertion refuses
 * undeclared or ill-formed expressions without storing them, and that a property needs a declared
 * type. It also checks that an assertion created after its descendants exist reaches each of them,
 * a policy included, exactly once.
 */
package cdc.applic.dictionaries.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdc.applic.dictionaries.items.Assertion;
import cdc.applic.dictionaries.items.DerivedStandardAssertion;
import cdc.applic.dictionaries.items.UserDefinedAssertion;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Checks the refusals of a registry and how far its assertions reach.
 */
class RegistryImplTest {
    @Test
    void testCreateAssertionRefusals() {
        final RepositoryImpl repository = new RepositoryImpl();
        final RegistryImpl r1 = repository.registry().name("r1").build();
        r1.booleanType().name("Type").build();
        r1.property().name("P1").type("Type").ordinal(0).build();
        final RegistryImpl sibling = repository.registry().name("sibling").build();
        sibling.booleanType().name("Type").build();
        sibling.property().name("P2").type("Type").ordinal(0).build();
        final RegistryImpl r2 = repository.registry().name("r2").parents(r1).build();

        // P3 is declared nowhere and P2 only in a sibling outside r2's lineage. "P1 and", "(P1"
        // and "" fail at the end, "and P1" fails at its first word, "P1) and (P1" drops the depth
        // below zero at the first ")", and "P1 P1" puts two operands in a row.
        for (final String expression : List.of("P3", "P2", "P1 and", "and P1", "(P1", "P1) and (P1",
                                               "P1 P1", "")) {
            final IllegalArgumentException e =
                    assertThrows(IllegalArgumentException.class, () -> r2.createAssertion(expression));
            // Both the malformed and the undeclared messages quote the expression in single
            // quotes.
            assertTrue(e.getMessage().contains("'" + expression + "'"), e.getMessage());
        }
        // add runs only after every check passes, so refusals leave nothing behind.
        assertEquals(0, r2.getAssertions(Assertion.class).size());

        // P1 is declared in r2's parent.
        r2.createAssertion("not (P1 or false)");
        // The words are not, "(" (depth 1), P1, or, false, and ")" (depth 0), so the expression
        // ends balanced after an operand.
        assertEquals(1, r2.getAssertions(UserDefinedAssertion.class).size());
    }

    @Test
    void testPropertyUndeclaredType() {
        final RegistryImpl r1 = new RepositoryImpl().registry().name("r1").build();
        // No boolean type is declared, so build finds "Type" in no registry of r1's lineage.
        assertThrows(IllegalArgumentException.class,
                     () -> r1.property().name("P1").type("Type").ordinal(0).build());
    }

    @Test
    void testLateAssertionReachesEachDescendantOnce() {
        final RepositoryImpl repository = new RepositoryImpl();
        final RegistryImpl r1 = repository.registry().name("r1").build();
        final RegistryImpl r2 = repository.registry().name("r2").parents(r1).build();
        final RegistryImpl other = repository.registry().name("other").parents(r1).build();
        // r3 is a grandchild of r1 through both r2 and other.
        final RegistryImpl r3 = repository.registry().name("r3").parents(r2, other).build();
        final PolicyImpl policy = r3.policy().name("p3").build();

        // Created after all descendants exist, so it spreads through add's calls on children
        // rather than through the constructors, and r3 receives it from both r2 and other.
        r1.createAssertion("true");

        for (final AbstractDictionaryImpl dictionary : List.of(r2, other, r3, policy)) {
            assertEquals(List.of("true"), RepositoryIoTest.expressions(dictionary), dictionary.getName());
            // derive matches by origin, so the second path into r3 finds the derived copy already
            // there and adds nothing; the policy then gets a single copy from r3.
            assertEquals(1, dictionary.getAssertions(DerivedStandardAssertion.class).size());
        }
    }
}
