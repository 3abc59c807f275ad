package beldetia.common.util.tex.simpletex;

import beldetia.common.util.tex.AbstractTeXDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple TeX: <code>\sub{..}</code>, <code>\sup{..}</code>, <code>\small{..}</code>, <code>\b{..}</code> or
 * <code>\bold{..}</code>, <code>\i{..}</code> or <code>\italic{..}</code>, plain groups <code>{..}</code> and
 * <code>\{..}</code>; a backslash before any other character shows that character, <code>\lbrace</code> shows "{".
 * With auto formatting (the default) digits after a letter or a closing parenthesis are subscripted, as in
 * formulas ("CF3").
 */
public class SimpleTeXDocument extends AbstractTeXDocument {

    /**
     * Style bits combine with OR; a nested group adds its bit to the bits of the groups around it.
     */
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final int SMALL = 4;
    public static final int SUBSCRIPT = 8;
    public static final int SUPERSCRIPT = 16;

    private boolean autoFormatting = true;
    private List<Run> runs;

    public SimpleTeXDocument(String source) {
        super(source);
    }

    /**
     * Drops the cached runs so the next getRuns parses again without digit subscripting.
     */
    public void disableAutoFormatting() {
        autoFormatting = false;
        runs = null;
    }

    /**
     * @return the text without markup
     */
    public String getDeFormattedContent() {
        StringBuilder sb = new StringBuilder();
        for (Run run : getRuns()) {
            sb.append(run.text);
        }
        return sb.toString();
    }

    /**
     * @return the text cut into pieces of the same style, in reading order
     */
    public List<Run> getRuns() {
        if (runs == null) {
            runs = new ArrayList<>();
            // The top level ends at the first unmatched '}', so text after it yields no runs.
            parse(0, 0);
        }
        return runs;
    }

    /** Parses from <code>start</code> to the closing brace of the group, returns the index after it. */
    private int parse(int start, int style) {
        int i = start;
        int n = source.length();
        while (i < n) {
            char c = source.charAt(i);
            // A group left unclosed runs to the end of the source.
            if (c == '}') {
                return i + 1;
            } else if (c == '{') {
                i = parse(i + 1, style);
            } else if (c == '\\' && i + 1 < n) {
                char next = source.charAt(i + 1);
                if (Character.isLetter(next)) {
                    int end = i + 1;
                    while (end < n && Character.isLetter(source.charAt(end))) {
                        end++;
                    }
                    String command = source.substring(i + 1, end);
                    // An unknown command before '{' adds no style bit, but its group's text is
                    // still shown.
                    if (end < n && source.charAt(end) == '{') {
                        i = parse(end + 1, style | styleOf(command));
                    } else {
                        // A command without a group shows nothing except "\lbrace"; one following
                        // space is swallowed.
                        if (command.equals("lbrace")) {
                            append('{', style);
                        }
                        i = (end < n && source.charAt(end) == ' ') ? end + 1 : end;
                    }
                } else if (next == '{') {
                    // "\{" opens an unstyled group, the same as a bare '{'.
                    i = parse(i + 2, style);
                } else {
                    // Any other escaped character, including '}' and '\', is shown as itself; a
                    // backslash at the very end is kept as text.
                    append(next, style);
                    i += 2;
                }
            } else {
                append(c, style);
                i++;
            }
        }
        return i;
    }

    private static int styleOf(String command) {
        switch (command) {
            case "sub":
                return SUBSCRIPT;
            case "sup":
                return SUPERSCRIPT;
            case "small":
                return SMALL;
            case "b":
            case "bold":
                return BOLD;
            case "i":
            case "italic":
                return ITALIC;
            default:
                return 0;
        }
    }

    private void append(char c, int style) {
        Run last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
        int st = style;
        // Explicit sub- or superscripts are left alone. "CF3" gives runs "CF" and a subscripted
        // "3"; in "C12" the 2 follows a subscripted digit and is subscripted too.
        if (autoFormatting && Character.isDigit(c) && (style & (SUBSCRIPT | SUPERSCRIPT)) == 0 && last != null) {
            char previous = last.text.charAt(last.text.length() - 1);
            boolean afterDigitSubscript = Character.isDigit(previous) && (last.style & SUBSCRIPT) != 0;
            if (Character.isLetter(previous) || previous == ')' || afterDigitSubscript) {
                st |= SUBSCRIPT;
            }
        }
        // Runs are immutable, so the last run is replaced by a longer one instead of being
        // extended.
        if (last != null && last.style == st) {
            runs.set(runs.size() - 1, new Run(last.text + c, st));
        } else {
            runs.add(new Run(String.valueOf(c), st));
        }
    }

    /**
     * A piece of text with one style (a combination of the style bits).
     */
    public static final class Run {
        public final String text;
        public final int style;

        Run(String text, int style) {
            this.text = text;
            this.style = style;
        }
    }
}
