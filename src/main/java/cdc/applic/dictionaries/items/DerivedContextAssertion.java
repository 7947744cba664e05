package cdc.applic.dictionaries.items;

/**
 * A context assertion that a dictionary inherits from one of its parents.
 */
public interface DerivedContextAssertion extends Assertion {
}
