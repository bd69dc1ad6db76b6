/*
 * Exercises DateUtil's checks for phone numbers, SMS codes, passwords and blank text. Each check
 * gets a passing case and failures at its length and character limits.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks on what the user types in the login, register and password screens (DateUtil). */
public class InputRulesTest {

    @Test
    public void phoneIsElevenDigitsStartingWith13To19() {
        assertTrue(DateUtil.isValidPhone("13812345678"));
        // isValidPhone, isMobile and isMobileNumber each get one failing case: a second digit of
        // 2, ten digits, and a trailing letter.
        assertFalse(DateUtil.isMobile("12812345678"));
        assertFalse(DateUtil.isMobileNumber("1381234567"));
        assertFalse(DateUtil.isValidPhone("1381234567a"));
    }

    @Test
    public void smsCodeIsFourToSixDigits() {
        assertFalse(DateUtil.isInvalidCode("1234"));
        assertFalse(DateUtil.isInvalidCode("123456"));
        // isInvalidCode is negated: it is true for a rejected code, so three digits or a letter
        // give true.
        assertTrue(DateUtil.isInvalidCode("123"));
        assertTrue(DateUtil.isInvalidCode("12a4"));
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(DateUtil.isPasswordValid("abc123"));
        // Five and seventeen characters fall just outside the 6 to 16 range, and a space fails
        // too.
        assertFalse(DateUtil.isPasswordValid("abc12"));
        assertFalse(DateUtil.isPasswordValid("abcdefgh123456789"));
        assertFalse(DateUtil.isPasswordValid("abc 123"));
    }

    @Test
    public void blankTextCountsAsEmpty() {
        assertTrue(DateUtil.isEmpty(null));
        // Text of whitespace only counts as empty, as does null.
        assertTrue(DateUtil.isEmpty("  "));
        assertFalse(DateUtil.isEmpty("a"));
    }
}
