/*
 * Tests that an assertion created in registry r1 reaches each child, either registry r2 (built
 * with parents(r1)) or a policy built from r1, as exactly one DerivedStandardAssertion, while r1
 * keeps it as exactly one UserDefinedAssertion. Each scenario runs twice, once creating the
 * assertion before the child exists ("Early") and once after ("Late"), and both orders must give
 * the same counts. Every test checks all five assertion kinds on both holders, then hands the
 * repository to RepositoryIoTest.checkSaveLoadSave with its own output path under target.
 */
package cdc.applic.dictionaries.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cdc.applic.dictionaries.items.ConstraintAssertion;
import cdc.applic.dictionaries.items.ContextAssertion;
import cdc.applic.dictionaries.items.DerivedContextAssertion;
import cdc.applic.dictionaries.items.DerivedStandardAssertion;
import cdc.applic.dictionaries.items.UserDefinedAssertion;

import java.io.IOException;

import org.apache.commons.collections4.IterableUtils;
import org.junit.jupiter.api.Test;

/**
 * The methods share no state: each builds a fresh RepositoryImpl, so the order of test runs does
 * not matter, and each writes to its own directory under target.
 */
class HierarchyAssertionsTest {
    /**
     * A boolean-valued expression that names no property still gives a derived assertion in the
     * child, so derivation does not depend on declared types or properties.
     */
    @Test
    void testEarly0NPNP() throws IOException {
        final RepositoryImpl repository = new RepositoryImpl();
        final RegistryImpl r1 = repository.registry().name("r1").build();

        // r1 has no types or properties yet, so this expression has to be accepted without any
        // dictionary content.
        r1.createAssertion("not false");

        // r2 is built after the assertion exists, so whatever creates the derived copy must run
        // when a registry is built with parents.
        final RegistryImpl r2 = repository.registry().name("r2")
                                          .parents(r1)
                                          .build();

        // r1 must report the expression only as a UserDefinedAssertion; being the source does not
        // also make it a derived, context or constraint assertion.
        assertEquals(0, IterableUtils.size(r1.getAssertions(ContextAssertion.class)));
        assertEquals(1, IterableUtils.size(r1.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(ConstraintAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedContextAssertion.class)));

        // On the child, the inherited expression must not count as user-defined; it shows up only
        // under DerivedStandardAssertion.
        assertEquals(0, IterableUtils.size(r2.getAssertions(ContextAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(ConstraintAssertion.class)));
        // Exactly one derived assertion for the one parent assertion. A second copy, or a miss, at
        // build time would make this 2 or 0.
        assertEquals(1, IterableUtils.size(r2.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(DerivedContextAssertion.class)));

        // The path is unique to this test, so parallel or repeated runs never mix each other's
        // output.
        RepositoryIoTest.checkSaveLoadSave(repository,
                                           "target/hierarchy-assertions-early0-npnp");
    }

    @Test
    void testEarlyNPNP() throws IOException {
        final RepositoryImpl repository = new RepositoryImpl();
        final RegistryImpl r1 = repository.registry().name("r1").build();

        // Create type Type
        r1.booleanType().name("Type")
          .build();

        // Create property P1
        r1.property().name("P1")
          .type("Type")
          .ordinal(0)
          .build();

        // The expression names property P1, so the type and the property must be declared before
        // this call, or the expression has nothing to refer to.
        r1.createAssertion("P1");

        // Built after the assertion, as in the first test, but this time the inherited expression
        // refers to a property of r1.
        final RegistryImpl r2 = repository.registry().name("r2")
                                          .parents(r1)
                                          .build();

        assertEquals(0, IterableUtils.size(r1.getAssertions(ContextAssertion.class)));
        assertEquals(1, IterableUtils.size(r1.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(ConstraintAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedContextAssertion.class)));

        assertEquals(0, IterableUtils.size(r2.getAssertions(ContextAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(ConstraintAssertion.class)));
        assertEquals(1, IterableUtils.size(r2.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(DerivedContextAssertion.class)));

        RepositoryIoTest.checkSaveLoadSave(repository,
                                           "target/hierarchy-assertions-early-npnp");
    }

    @Test
    void testLateNPNP() throws IOException {
        final RepositoryImpl repository = new RepositoryImpl();
        final RegistryImpl r1 = repository.registry().name("r1").build();

        // Create type Type
        r1.booleanType().name("Type")
          .build();

        // Create property P1
        r1.property().name("P1")
          .type("Type")
          .ordinal(0)
          .build();

        final RegistryImpl r2 = repository.registry().name("r2")
                                          .parents(r1)
                                          .build();

        // Here r2 already exists when the assertion is added, so creating an assertion has to push
        // a derived copy to existing children, not only to children built later.
        r1.createAssertion("P1");

        assertEquals(0, IterableUtils.size(r1.getAssertions(ContextAssertion.class)));
        assertEquals(1, IterableUtils.size(r1.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(ConstraintAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedContextAssertion.class)));

        assertEquals(0, IterableUtils.size(r2.getAssertions(ContextAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(ConstraintAssertion.class)));
        // Matches the early case: one derived assertion on r2, whether the assertion came before
        // or after the child was built.
        assertEquals(1, IterableUtils.size(r2.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(DerivedContextAssertion.class)));

        RepositoryIoTest.checkSaveLoadSave(repository,
                                           "target/hierarchy-assertions-late-npnp");
    }

    @Test
    void testEarlyNPPolicy() throws IOException {
        final RepositoryImpl repository = new RepositoryImpl();
        final RegistryImpl r1 = repository.registry().name("r1").build();

        // Create type Type
        r1.booleanType().name("Type")
          .build();

        // Create property P1
        r1.property().name("P1")
          .type("Type")
          .ordinal(0)
          .build();

        r1.createAssertion("P1");

        // The policy is built from r1 after the assertion exists. The counts below expect the same
        // derivation rule for a policy as for a child registry. The variable is p2 while its name
        // is "p1".
        final PolicyImpl p2 = r1.policy().name("p1")
                                .build();

        assertEquals(0, IterableUtils.size(r1.getAssertions(ContextAssertion.class)));
        assertEquals(1, IterableUtils.size(r1.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(ConstraintAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedContextAssertion.class)));

        // The policy is queried through the same getAssertions(Class) call as a registry and must
        // give the same five counts as r2 in the registry tests.
        assertEquals(0, IterableUtils.size(p2.getAssertions(ContextAssertion.class)));
        assertEquals(0, IterableUtils.size(p2.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(p2.getAssertions(ConstraintAssertion.class)));
        assertEquals(1, IterableUtils.size(p2.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(p2.getAssertions(DerivedContextAssertion.class)));

        RepositoryIoTest.checkSaveLoadSave(repository,
                                           "target/hierarchy-assertions-early-nppolicy");
    }

    @Test
    void testLateNPPolicy() throws IOException {
        final RepositoryImpl repository = new RepositoryImpl();
        final RegistryImpl r1 = repository.registry().name("r1").build();

        // Create type Type
        r1.booleanType().name("Type")
          .build();

        // Create property P1
        r1.property().name("P1")
          .type("Type")
          .ordinal(0)
          .build();

        // The policy exists before the assertion here, so the later createAssertion on r1 must
        // also update an existing policy.
        final PolicyImpl p2 = r1.policy().name("p1")
                                .build();

        // After this call r1 holds one user-defined assertion and p2 must already hold its derived
        // copy, with no further step needed.
        r1.createAssertion("P1");

        assertEquals(0, IterableUtils.size(r1.getAssertions(ContextAssertion.class)));
        assertEquals(1, IterableUtils.size(r1.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(ConstraintAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedContextAssertion.class)));

        assertEquals(0, IterableUtils.size(p2.getAssertions(ContextAssertion.class)));
        assertEquals(0, IterableUtils.size(p2.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(p2.getAssertions(ConstraintAssertion.class)));
        assertEquals(1, IterableUtils.size(p2.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(p2.getAssertions(DerivedContextAssertion.class)));

        RepositoryIoTest.checkSaveLoadSave(repository,
                                           "target/hierarchy-assertions-late-nppolicy");
    }

    @Test
    void testEarlyPP() throws IOException {
        final RepositoryImpl repository = new RepositoryImpl();
        // Same scenario as the registry tests, but each registry gets its own prefix. This checks
        // that prefixes do not stop or duplicate the derivation of P1 into r2.
        final RegistryImpl r1 = repository.registry().name("r1")
                                          .prefix("R1")
                                          .build();

        // Create type Type
        r1.booleanType().name("Type")
          .build();

        // Create property P1
        r1.property().name("P1")
          .type("Type")
          .ordinal(0)
          .build();

        r1.createAssertion("P1");

        // r2 has prefix R2 while P1 belongs to r1 (prefix R1), so the derived assertion has to
        // refer to a property that comes from the other registry.
        final RegistryImpl r2 = repository.registry().name("r2")
                                          .prefix("R2")
                                          .parents(r1)
                                          .build();

        assertEquals(0, IterableUtils.size(r1.getAssertions(ContextAssertion.class)));
        assertEquals(1, IterableUtils.size(r1.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(ConstraintAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedContextAssertion.class)));

        assertEquals(0, IterableUtils.size(r2.getAssertions(ContextAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(ConstraintAssertion.class)));
        assertEquals(1, IterableUtils.size(r2.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(DerivedContextAssertion.class)));

        // Save-load-save on prefixed registries covers the derived assertion's property reference
        // with a prefix in place.
        RepositoryIoTest.checkSaveLoadSave(repository,
                                           "target/hierarchy-assertions-early-pp");
    }

    @Test
    void testLatePP() throws IOException {
        final RepositoryImpl repository = new RepositoryImpl();
        final RegistryImpl r1 = repository.registry().name("r1")
                                          .prefix("R1")
                                          .build();

        // Create type Type
        r1.booleanType().name("Type")
          .build();

        // Create property P1
        r1.property().name("P1")
          .type("Type")
          .ordinal(0)
          .build();

        final RegistryImpl r2 = repository.registry().name("r2")
                                          .prefix("R2")
                                          .parents(r1)
                                          .build();

        // Late variant with prefixes: the assertion is added after r2, prefix R2, already lists r1
        // as parent.
        r1.createAssertion("P1");

        assertEquals(0, IterableUtils.size(r1.getAssertions(ContextAssertion.class)));
        assertEquals(1, IterableUtils.size(r1.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(ConstraintAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r1.getAssertions(DerivedContextAssertion.class)));

        assertEquals(0, IterableUtils.size(r2.getAssertions(ContextAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(UserDefinedAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(ConstraintAssertion.class)));
        // Still exactly one derived assertion, so the five scenarios give the same result whatever
        // the creation order, child kind or prefix setup.
        assertEquals(1, IterableUtils.size(r2.getAssertions(DerivedStandardAssertion.class)));
        assertEquals(0, IterableUtils.size(r2.getAssertions(DerivedContextAssertion.class)));

        // The last path, like every other, is unique to its test, so no two tests overwrite each
        // other's saved output.
        RepositoryIoTest.checkSaveLoadSave(repository,
                                           "target/hierarchy-assertions-late-pp");
    }
}
