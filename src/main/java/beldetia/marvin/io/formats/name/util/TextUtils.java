/*
 * Splits text at a single separator character, searching again from just past each match, so
 * adjacent, leading and trailing separators yield empty parts.
 */
package beldetia.marvin.io.formats.name.util;

import java.util.ArrayList;
import java.util.List;

public final class TextUtils {
    private TextUtils() {
    }

    /**
     * Splits the text at each separator; empty parts are kept.
     */
    public static String[] split(String text, char separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = text.indexOf(separator); i != -1; i = text.indexOf(separator, start)) {
            parts.add(text.substring(start, i));
            start = i + 1;
        }
        // The rest after the last match is always added: "a,,b" gives {"a", "", "b"} and "" gives
        // {""}.
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }
}
