package com.dradelix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputValidatorTest {

    @Test
    public void acceptsOnlyAWholeEmailAddress() {
        assertTrue(InputValidator.isValidEmail("alice.w@mail.example.com"));
        assertFalse(InputValidator.isValidEmail("alice.w"));
        assertFalse(InputValidator.isValidEmail("alice@"));
        assertFalse(InputValidator.isValidEmail("alice@example.com "));
        assertFalse(InputValidator.isValidEmail("5f1c0a9e44b2d7c3"));
        assertFalse(InputValidator.isValidEmail(""));
        assertFalse(InputValidator.isValidEmail(null));
    }
}
