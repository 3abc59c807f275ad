package beldetia.jchem.base.persist;

import java.nio.charset.StandardCharsets;

/**
 * Converts structure sources between text and bytes, in UTF-8: any text survives the trip through bytes, and
 * bytes survive the trip through text when they are UTF-8 text (binary formats do not).
 */
public class ByteArrayConverterUtil {

    public static byte[] convertToByteArray(String s) {
        // Null passes through as null in both directions. Text becomes UTF-8 bytes, e.g. "é"
        // becomes two bytes.
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    public static String convertToString(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
