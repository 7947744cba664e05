package cdc.applic.dictionaries.items;

/**
 * An assertion that a dictionary inherits from an assertion of one of its parents.
 */
public interface DerivedStandardAssertion extends Assertion {
}
