package beldetia.naming.n2s;

import java.util.regex.Pattern;

public final class CASNumberConverter {
    private static final Pattern CAS_NUMBER = Pattern.compile("\\d{2,7}-\\d\\d-\\d");

    private CASNumberConverter() {
    }

    /**
     * Tells whether the text is a CAS registry number with a valid check digit: the last digit equals the sum of
     * the other digits, each multiplied by its position counted from the right, modulo 10.
     */
    public static boolean isCASNumber(String text) {
        // Surrounding white space is accepted; spaces inside the number make the pattern fail.
        String s = text.trim();
        if (!CAS_NUMBER.matcher(s).matches()) {
            return false;
        }
        String digits = s.replace("-", "");
        int last = digits.length() - 1;
        int sum = 0;
        for (int i = 0; i < last; i++) {
            // The weight is the position from the right among the digits before the check digit.
            // For 7732-18-5: 8*1+1*2+2*3+3*4+7*5+7*6 = 105, and 105 % 10 = 5.
            sum += (digits.charAt(i) - '0') * (last - i);
        }
        return sum % 10 == digits.charAt(last) - '0';
    }
}
