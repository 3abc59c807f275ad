package beldetia.naming.n2s.lex;

import beldetia.naming.n2s.lex.data.Token;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Splits a chemical name into its space separated words.
 */
public final class NameLexer {
    private NameLexer() {
    }

    /**
     * @param name the name
     * @param strict if true, a name with unbalanced brackets is refused
     * @return the words of the name
     * @throws ParseException if the name is empty, or strict and its brackets do not match
     */
    public static ArrayList<Token> parse(String name, boolean strict) throws ParseException {
        ArrayList<Token> tokens = new ArrayList<Token>();
        int depth = 0;
        int start = -1;
        // One step past the end, reading a virtual space, flushes the last word.
        for (int i = 0; i <= name.length(); i++) {
            char c = i < name.length() ? name.charAt(i) : ' ';
            if ("([{".indexOf(c) != -1) {
                depth++;
            } else if (")]}".indexOf(c) != -1) {
                depth--;
            }
            if (strict && depth < 0) {
                throw new ParseException("Unbalanced bracket in " + name, i);
            }
            // Only ' ' splits, and not inside brackets: "(a b) c" gives "(a b)" and "c". At the
            // end the word is flushed even with brackets still open.
            if (c == ' ' && (depth <= 0 || i == name.length())) {
                if (start != -1) {
                    tokens.add(new Token(name.substring(start, i), start));
                    start = -1;
                }
            } else if (start == -1) {
                start = i;
            }
        }
        // An empty or all-space name yields no words and is refused in either mode.
        if (tokens.isEmpty() || (strict && depth != 0)) {
            throw new ParseException("Not a name: " + name, 0);
        }
        return tokens;
    }
}
