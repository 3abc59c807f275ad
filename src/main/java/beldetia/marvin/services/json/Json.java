package beldetia.marvin.services.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * The little JSON the JSON-RPC handler needs: writes arguments (strings, numbers, booleans, null,
 * arrays) and reads answers into Map, List, String, Long, Double, Boolean or null.
 */
final class Json {

    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    static String write(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        if (value instanceof Object[]) {
            StringJoiner array = new StringJoiner(",", "[", "]");
            for (Object element : (Object[]) value) {
                array.add(write(element));
            }
            return array.toString();
        }
        StringBuilder string = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                string.append('\\').append(c);
            } else if (c < ' ') {
                string.append(String.format("\\u%04x", (int) c));
            } else {
                string.append(c);
            }
        }
        return string.append('"').toString();
    }

    /** Reads one JSON value; throws IllegalArgumentException (or an index exception) on bad syntax. */
    static Object read(String text) {
        return new Json(text).value();
    }

    private Object value() {
        char c = next();
        if (c == '{') {
            Map<String, Object> object = new LinkedHashMap<String, Object>();
            if (peek() == '}') {
                pos++;
                return object;
            }
            do {
                next();
                String key = string();
                expect(':');
                object.put(key, value());
            } while (next() == ',');
            return check('}', object);
        }
        if (c == '[') {
            List<Object> array = new ArrayList<Object>();
            if (peek() == ']') {
                pos++;
                return array;
            }
            do {
                array.add(value());
            } while (next() == ',');
            return check(']', array);
        }
        if (c == '"') {
            return string();
        }
        pos--;
        for (Object literal : new Object[] {Boolean.TRUE, Boolean.FALSE, null}) {
            String word = String.valueOf(literal);
            if (text.startsWith(word, pos)) {
                pos += word.length();
                return literal;
            }
        }
        int start = pos;
        while (pos < text.length() && "+-.0123456789eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String number = text.substring(start, pos);
        return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : Double.valueOf(number);
    }

    /** Reads a string whose opening quote has been read. */
    private String string() {
        if (text.charAt(pos - 1) != '"') {
            throw new IllegalArgumentException("String expected at " + (pos - 1));
        }
        StringBuilder string = new StringBuilder();
        for (char c = text.charAt(pos++); c != '"'; c = text.charAt(pos++)) {
            if (c == '\\') {
                c = text.charAt(pos++);
                int escape = "\"\\/bfnrt".indexOf(c);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                    pos += 4;
                } else if (escape >= 0) {
                    c = "\"\\/\b\f\n\r\t".charAt(escape);
                }
            }
            string.append(c);
        }
        return string.toString();
    }

    private char next() {
        char c = peek();
        pos++;
        return c;
    }

    private char peek() {
        while (Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return text.charAt(pos);
    }

    private void expect(char c) {
        next();
        check(c, null);
    }

    private Object check(char c, Object value) {
        if (text.charAt(pos - 1) != c) {
            throw new IllegalArgumentException("'" + c + "' expected at " + (pos - 1));
        }
        return value;
    }
}
