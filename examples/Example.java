/*
 * Reads the repository file named by the first argument. It walks each registry and then that
 * registry's policies, in repository order, and prints every assertion under the dictionary's
 * name. It writes the same repository to the path in the second argument.
 */
import cdc.applic.dictionaries.impl.AbstractDictionaryImpl;
import cdc.applic.dictionaries.impl.RegistryImpl;
import cdc.applic.dictionaries.impl.RepositoryImpl;
import cdc.applic.dictionaries.impl.RepositoryIo;
import cdc.applic.dictionaries.items.Assertion;
import cdc.applic.dictionaries.items.UserDefinedAssertion;

import java.io.File;
import java.io.IOException;

/**
 * Loads a repository file, prints the assertions of each registry and of its policies, and saves
 * the repository to a second file.
 */
public class Example {
    public static void main(String[] args) throws IOException {
        // Two arguments are needed; with fewer, reading args throws ArrayIndexOutOfBoundsException
        // before any file is opened.
        final RepositoryImpl repository = RepositoryIo.load(new File(args[0]));
        for (final RegistryImpl registry : repository.getRegistries()) {
            print(registry);
            registry.getPolicies().forEach(Example::print);
        }
        RepositoryIo.save(repository, new File(args[1]));
    }

    private static void print(AbstractDictionaryImpl dictionary) {
        for (final Assertion assertion : dictionary.getAssertions(Assertion.class)) {
            // Any assertion that is not a UserDefinedAssertion is labelled derived, so a policy
            // prints each of its registry's assertions again as derived.
            System.out.println(dictionary.getName() + ": "
                    + (assertion instanceof UserDefinedAssertion ? "user-defined " : "derived ")
                    + assertion.getExpression());
        }
    }
}
