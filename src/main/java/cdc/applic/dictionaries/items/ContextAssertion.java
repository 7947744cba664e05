package cdc.applic.dictionaries.items;

/**
 * An assertion that describes the context of a dictionary.
 */
public interface ContextAssertion extends Assertion {
}
