package com.qh.tesla.pad.qh_tesla_pad.util;

import java.util.regex.Pattern;

/**
 * Today's date (through DateUtil2) and the checks on what the user types in the login, register
 * and password screens.
 */
public class DateUtil {
    /** A mainland mobile number: 11 digits starting with 1 and then 3 to 9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** An SMS code: 4 to 6 digits. */
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");
    /** A password: 6 to 16 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /** yyyy-MM-dd */
    public static String today() {
        return DateUtil2.today();
    }

    public static String currentDate() {
        return today();
    }

    public static String currentDay() {
        return today();
    }

    /** yyyyMM */
    public static String getCurrentYearMonth() {
        return DateUtil2.currentYearMonth();
    }

    /** Null, empty or only blanks. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isMobile(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isMobileNumber(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isInvalidCode(String code) {
        return code == null || !CODE.matcher(code).matches();
    }

    public static boolean isPasswordValid(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
