/*
 * Provides a round-trip helper that compares the two saved files line by line and compares the
 * per-dictionary assertion lists of the original and loaded repositories. It also checks that load
 * refuses a line outside the file format.
 */
package cdc.applic.dictionaries.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdc.applic.dictionaries.items.Assertion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Saves repositories and loads them back.
 */
class RepositoryIoTest {
    /**
     * Saves {@code repository}, loads it, saves it again, and checks that both files and the
     * assertions of both repositories are equal.
     */
    static void checkSaveLoadSave(RepositoryImpl repository,
                                  String basename) throws IOException {
        final File file1 = new File(basename + ".txt");
        final File file2 = new File(basename + "-2.txt");
        // getAbsoluteFile keeps getParentFile from returning null for a bare file name, and mkdirs
        // creates a folder such as target when it is missing.
        file1.getAbsoluteFile().getParentFile().mkdirs();
        RepositoryIo.save(repository, file1);
        final RepositoryImpl loaded = RepositoryIo.load(file1);
        RepositoryIo.save(loaded, file2);
        assertEquals(Files.readAllLines(file1.toPath()), Files.readAllLines(file2.toPath()));
        // Derived assertions are compared too, which checks that loading rebuilds the ones the
        // file leaves out.
        assertEquals(assertions(repository), assertions(loaded));
    }

    private static List<String> assertions(RepositoryImpl repository) {
        // Each registry comes before its own policies, and each entry is the name plus the
        // expressions as List.toString prints them, so both the order of dictionaries and the
        // order of assertions count.
        return repository.getRegistries()
                         .stream()
                         .flatMap(registry -> Stream.concat(Stream.of(registry),
                                                            registry.getPolicies().stream()))
                         .map(dictionary -> dictionary.getName() + " " + expressions(dictionary))
                         .toList();
    }

    static List<String> expressions(AbstractDictionaryImpl dictionary) {
        return dictionary.getAssertions(Assertion.class).stream().map(Assertion::getExpression).toList();
    }

    @Test
    void testLoadUnexpectedLine() throws IOException {
        final File file = new File("target/repository-io-unexpected.txt");
        file.getAbsoluteFile().getParentFile().mkdirs();
        // "type" is not one of the line pattern's keywords, so load throws at the second line even
        // though the first is a valid registry header.
        Files.write(file.toPath(), List.of("registry r1 -", "type Type"));
        assertThrows(IOException.class, () -> RepositoryIo.load(file));
    }
}
