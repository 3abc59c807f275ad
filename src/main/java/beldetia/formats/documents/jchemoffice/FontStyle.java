package beldetia.formats.documents.jchemoffice;

/**
 * Bold, italic and underline of a cell's text.
 */
public class FontStyle {
    public static final FontStyle Regular = new FontStyle(false, false, false);
    public static final FontStyle Bold = new FontStyle(true, false, false);

    private final boolean _bold;
    private final boolean _italic;
    private final boolean _underline;

    public FontStyle(boolean bold, boolean italic, boolean underline) {
        _bold = bold;
        _italic = italic;
        _underline = underline;
    }

    public boolean IsBold() {
        return _bold;
    }

    public boolean IsItalic() {
        return _italic;
    }

    public boolean IsUnderline() {
        return _underline;
    }
}
