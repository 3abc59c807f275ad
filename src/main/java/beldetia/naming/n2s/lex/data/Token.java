package beldetia.naming.n2s.lex.data;

/**
 * One word of a chemical name with its position in the name.
 */
public class Token {
    private final String text;
    /**
     * Offset of the text's first character in the name it was cut from.
     */
    private final int start;

    public Token(String text, int start) {
        this.text = text;
        this.start = start;
    }

    public String getText() {
        return text;
    }

    public int getStart() {
        return start;
    }

    @Override
    public String toString() {
        // Returns the text alone, so a token list prints as its words.
        return text;
    }
}
