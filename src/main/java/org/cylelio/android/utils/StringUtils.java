package org.cylelio.android.utils;

import android.support.annotation.Nullable;

public class StringUtils {

    /**
     * Keeps equal head and tail parts around the dots. For example, "abcdefghij" with 6 gives
     * "ab..ij", and with 7 gives "ab...ij". stringVal must not be null.
     */
    public static String abbreviateString(String stringVal, int numChars) {
        if (numChars < 4) {
            throw new IllegalArgumentException("Character limit must be greater than 4");
        } else if (stringVal.length() < numChars) {
            return stringVal;
        }
        boolean isEven = (numChars % 2 == 0);
        String period = isEven ? ".." : "...";
        int half = isEven ? (numChars - 2) / 2 : (numChars - 3) / 2;
        return stringVal.substring(0, half) + period + stringVal.substring(stringVal.length() - half);
    }

    /**
     * Returns true if a and b are equal, including if they are both null.
     *
     * @param a first CharSequence to check
     * @param b second CharSequence to check
     * @return true if a and b are equal
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        int length;
        if (a != null && b != null && (length = a.length()) == b.length()) {
            // Strings use String.equals. Other CharSequences are compared char by char after the
            // lengths match.
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) return false;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static String getEmptyStringForNull(String val) {
        return val == null ? "" : val;
    }
}
