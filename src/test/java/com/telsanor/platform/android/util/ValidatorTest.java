/*
 * Checks the input rules of Validator at their bounds: accounts of 4 to 16 letters or digits,
 * passwords of 6 to 16 characters, and emails with a user and a domain.
 */
package com.telsanor.platform.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
    @Test
    public void accountsArePlainLettersAndDigits4To16() {
        assertTrue(Validator.validAccount("tester01"));
        assertTrue(Validator.validAccount("abcd"));
        assertTrue(Validator.validAccount("a234567890123456"));
        // Three and seventeen characters fall just outside the 4 to 16 range that the two lines
        // above hit exactly.
        assertFalse(Validator.validAccount("abc"));
        assertFalse(Validator.validAccount("a2345678901234567"));
        assertFalse(Validator.validAccount("test_01"));
        assertFalse(Validator.validAccount(""));
    }

    @Test
    public void passwordsAre6To16PrintableCharactersWithoutSpaces() {
        assertTrue(Validator.validPassword("test1234"));
        assertTrue(Validator.validPassword("p@ss!#"));
        assertFalse(Validator.validPassword("12345"));
        assertFalse(Validator.validPassword("12345678901234567"));
        assertFalse(Validator.validPassword("test 1234"));
        // Non-ASCII letters are refused even though the length is within range.
        assertFalse(Validator.validPassword("비밀번호1234"));
    }

    @Test
    public void emailsNeedAUserAndADomain() {
        assertTrue(Validator.validEmail("tester01@example.com"));
        assertFalse(Validator.validEmail("tester01"));
        // An @ with nothing after it has no domain.
        assertFalse(Validator.validEmail("tester01@"));
        assertFalse(Validator.validEmail(""));
    }
}
