package cdc.applic.dictionaries.items;

/**
 * An assertion that a constraint of a dictionary generates.
 */
public interface ConstraintAssertion extends Assertion {
}
