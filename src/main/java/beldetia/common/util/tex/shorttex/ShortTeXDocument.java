package beldetia.common.util.tex.shorttex;

import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.common.util.tex.simpletex.SimpleTeXTokenExchanger;

/**
 * Short TeX: <code>_x</code> or <code>_{..}</code> for subscripts, <code>^x</code> or <code>^{..}</code>
 * for superscripts, other markup as in simple TeX.
 */
public class ShortTeXDocument extends AbstractTeXDocument {

    public ShortTeXDocument(String source) {
        super(source);
    }

    /**
     * Rewrites the short tokens of <code>text</code> into the commands the exchanger gives.
     */
    public static String replaceTokens(SimpleTeXTokenExchanger exchanger, String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            String command = exchanger.exchange(c);
            // A backslash escape is copied with its character, so "\_" stays a literal underscore
            // and never becomes a subscript.
            if (c == '\\' && i + 1 < n) {
                sb.append(c).append(text.charAt(++i));
            } else if (command != null && i + 1 < n) {
                // A token as the last character fails the length test and is kept as plain text.
                sb.append(command);
                char next = text.charAt(i + 1);
                // A brace group after the token is left for later iterations to copy as it stands:
                // "_{12}" gives "\sub{12}".
                if (next == '{') {
                    continue;
                }
                sb.append('{');
                // An escaped character after the token is wrapped along with its backslash: "_\x"
                // gives "\sub{\x}", and "H_2O" gives "H\sub{2}O".
                if (next == '\\' && i + 2 < n) {
                    sb.append(next);
                    i++;
                }
                sb.append(text.charAt(++i)).append('}');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
