package cdc.applic.dictionaries.items;

/**
 * An assertion that a user created in a dictionary.
 */
public interface UserDefinedAssertion extends Assertion {
}
