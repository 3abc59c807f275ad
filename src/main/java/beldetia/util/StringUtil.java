/*
 * Joins string-keyed entries into one line of key=value pairs separated by semicolons.
 */
package beldetia.util;

import java.util.Collection;
import java.util.Map;

/** String helpers. */
public class StringUtil {

    private StringUtil() {
    }

    /** @return the entries as "key=value" separated by semicolons */
    public static String toSeparatedValues(Collection<Map.Entry<String, Object>> entries) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : entries) {
            // A separator goes only between entries, so an empty collection gives an empty string;
            // entries a=1 and b=2 give "a=1;b=2".
            if (sb.length() != 0) {
                sb.append(';');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
