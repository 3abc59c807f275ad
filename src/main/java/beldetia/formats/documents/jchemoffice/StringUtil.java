package beldetia.formats.documents.jchemoffice;

import java.awt.Color;

/**
 * String helpers in the style of the .NET string class.
 */
final class StringUtil {
    public static final String Empty = "";

    private StringUtil() {
    }

    public static boolean IsNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Returns the value; throws IllegalArgumentException if it is null or empty.
     */
    public static String CheckNullorEmptyException(String value) {
        if (IsNullOrEmpty(value)) {
            throw new IllegalArgumentException("The string must not be null or empty!");
        }
        return value;
    }

    /**
     * Returns the colour as an Office hex string "RRGGBB".
     */
    public static String GetColorString(Color color) {
        return String.format("%06X", color.getRGB() & 0xFFFFFF);
    }
}
