/*
 * Validates an 18-character ID number in three stages, each returning false on failure: a format
 * regex, a strict parse of the eight date digits that must not lie after today, and a weighted
 * check character.
 */
package com.welvotia.platform.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class Utils {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** An 18-character ID number: 17 digits, a real birth date (digits 7-14) not in the future, and its check digit. */
    public static boolean idNumberValidation(String card) {
        if (card == null || !card.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            // BASIC_ISO_DATE parses strictly, so an impossible day such as February 30 throws and
            // lands in the catch below.
            if (LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now())) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum mod 11 picks one of the eleven check characters, and upper-casing lets
        // a trailing x match X.
        return Character.toUpperCase(card.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }
}
