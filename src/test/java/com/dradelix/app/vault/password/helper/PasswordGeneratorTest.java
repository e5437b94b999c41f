package com.dradelix.app.vault.password.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordGeneratorTest {
    private final PasswordGenerator generator = new PasswordGenerator();

    @Test
    public void onlyChosenClassesAppearWithoutSimilarCharacters() {
        for (int i = 0; i < 50; i++) {
            String password = generator.generate(new PasswordGenerator.GeneratorOptionsBuilder()
                    .length(24).lowercase(true).numbers(true).excludeSimilar(true));
            assertEquals(24, password.length());
            assertTrue(password, password.matches("[a-z0-9]+"));
            assertTrue(password, password.matches(".*[a-z].*") && password.matches(".*[0-9].*"));
            assertTrue(password, password.matches("[^il1Lo0O]+"));
        }
    }

    @Test
    public void everyChosenClassAppearsAndAmbiguousOnesNever() {
        for (int i = 0; i < 50; i++) {
            String password = generator.generate(new PasswordGenerator.GeneratorOptionsBuilder()
                    .length(6).uppercase(true).lowercase(true).numbers(true)
                    .symbols(true).useSpecial(true).usePunctuation(true).excludeAmbiguous(true));
            assertEquals(6, password.length());
            for (String chars : new String[]{PasswordGenerator.UPPERCASE, PasswordGenerator.LOWERCASE,
                    PasswordGenerator.NUMBERS, PasswordGenerator.SYMBOLS, "+-=_|", "!?"}) {
                assertTrue(password + " lacks one of " + chars, password.chars().anyMatch(c -> chars.indexOf(c) >= 0));
            }
            assertTrue(password, password.chars().noneMatch(c -> PasswordGenerator.AMBIGUOUS.indexOf(c) >= 0));
        }
    }
}
