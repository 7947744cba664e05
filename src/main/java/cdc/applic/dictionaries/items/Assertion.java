package cdc.applic.dictionaries.items;

/**
 * A boolean expression that holds in a dictionary.
 */
public interface Assertion {
    /**
     * @return The text of this assertion's expression.
     */
    String getExpression();
}
