/*
 * Offers two conversions. convertWholeToRTF walks the leaf elements of a text document and writes
 * each run as an RTF group, collecting its fonts and colours; it then prefixes the font and colour
 * tables. convertToCXNFormatted parses HTML with Swing's HTML kit and copies each leaf into a new
 * text document with attributes taken from the style sheet. It trims the surrounding line ends and
 * hands the result to convertWholeToRTF.
 */
package beldetia.marvin.modules.datatransfer.rtf;

import beldetia.struc.graphics.MTextDocument;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Converts the formatted text of text boxes to the formats of the clipboard.
 */
public final class DocumentConverter {

    private DocumentConverter() {
    }

    /**
     * @return the whole document in Rich Text Format: each run of text in a group with its font, size, bold,
     *         italic, underline, sub- or superscript and colour
     */
    public static String convertWholeToRTF(MTextDocument document) throws DocumentConversionException {
        List<String> fonts = new ArrayList<>();
        List<Color> colors = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        try {
            ElementIterator it = new ElementIterator(document);
            for (Element e = it.first(); e != null; e = it.next()) {
                // Swing documents end with an implicit newline past getLength, so the last leaf's
                // end offset is clipped to keep it out of the text.
                int end = Math.min(e.getEndOffset(), document.getLength());
                if (e.isLeaf() && end > e.getStartOffset()) {
                    String text = document.getText(e.getStartOffset(), end - e.getStartOffset());
                    // Fonts and colours are indexed in the order runs first use them, so the
                    // tables can only be written once the body is done.
                    appendRun(body, text, e.getAttributes(), fonts, colors);
                }
            }
        } catch (BadLocationException e) {
            throw new DocumentConversionException("Cannot read the document", e);
        }
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl");
        for (int i = 0; i < fonts.size(); i++) {
            rtf.append("{\\f").append(i).append("\\fnil ");
            appendText(rtf, fonts.get(i));
            rtf.append(";}");
        }
        // The empty first colour entry means colour list position i is written as index i + 1.
        rtf.append("}{\\colortbl;");
        for (Color c : colors) {
            rtf.append("\\red").append(c.getRed()).append("\\green").append(c.getGreen())
                    .append("\\blue").append(c.getBlue()).append(';');
        }
        return rtf.append("}\n").append(body).append("}\n").toString();
    }

    private static void appendRun(StringBuilder rtf, String text, AttributeSet a, List<String> fonts,
                                  List<Color> colors) {
        String font = StyleConstants.getFontFamily(a);
        if (!fonts.contains(font)) {
            fonts.add(font);
        }
        Color color = StyleConstants.getForeground(a);
        if (!colors.contains(color)) {
            colors.add(color);
        }
        // RTF font sizes are in half points, so 12 pt is written as \fs24.
        rtf.append("{\\f").append(fonts.indexOf(font)).append("\\fs").append(2 * StyleConstants.getFontSize(a));
        rtf.append(StyleConstants.isBold(a) ? "\\b" : "").append(StyleConstants.isItalic(a) ? "\\i" : "");
        rtf.append(StyleConstants.isUnderline(a) ? "\\ul" : "").append(StyleConstants.isSubscript(a) ? "\\sub" : "");
        rtf.append(StyleConstants.isSuperscript(a) ? "\\super" : "");
        // The trailing space ends the last control word, so the text that follows is not read as
        // part of it.
        rtf.append("\\cf").append(colors.indexOf(color) + 1).append(' ');
        appendText(rtf, text);
        rtf.append('}');
    }

    private static void appendText(StringBuilder rtf, String text) {
        for (char c : text.toCharArray()) {
            // Line ends become paragraph breaks; backslash and braces are escaped because RTF uses
            // them for control words and groups.
            if (c == '\n') {
                rtf.append("\\par\n");
            } else if (c == '\\' || c == '{' || c == '}') {
                rtf.append('\\').append(c);
            } else if (c > 127) {
                rtf.append("\\u").append((int) (short) c).append('?');
            } else {
                rtf.append(c);
            }
        }
    }

    /**
     * Formatted text of a text box from HTML: its runs of text with font, size, bold, italic, underline,
     * sub- and superscript and colour, written as RTF.
     */
    public static String convertToCXNFormatted(String html) {
        HTMLEditorKit kit = new HTMLEditorKit();
        HTMLDocument htmlDocument = (HTMLDocument) kit.createDefaultDocument();
        MTextDocument document = new MTextDocument();
        try {
            kit.read(new StringReader(html), htmlDocument, 0);
            StyleSheet styles = htmlDocument.getStyleSheet();
            ElementIterator it = new ElementIterator(htmlDocument);
            for (Element e = it.first(); e != null; e = it.next()) {
                if (e.isLeaf()) {
                    // Leaf text is copied with attributes resolved for that element, so each run
                    // keeps its own formatting.
                    String text = htmlDocument.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
                    document.insertString(document.getLength(), text, runAttributes(e.getAttributes(), styles));
                }
            }
            // the line ends HTML puts around the body
            while (document.getLength() > 0 && document.getText(document.getLength() - 1, 1).equals("\n")) {
                document.remove(document.getLength() - 1, 1);
            }
            // Line ends left at the start are removed the same way.
            while (document.getLength() > 0 && document.getText(0, 1).equals("\n")) {
                document.remove(0, 1);
            }
            return convertWholeToRTF(document);
        } catch (IOException | BadLocationException | DocumentConversionException e) {
            // Every failure, including one from convertWholeToRTF, becomes an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException("Cannot convert the HTML text", e);
        }
    }

    private static AttributeSet runAttributes(AttributeSet htmlAttributes, StyleSheet styles) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        // The style sheet resolves family, size, bold and italic from the element's HTML and CSS
        // attributes into one font.
        Font font = styles.getFont(htmlAttributes);
        StyleConstants.setFontFamily(attributes, font.getFamily());
        StyleConstants.setFontSize(attributes, font.getSize());
        StyleConstants.setBold(attributes, font.isBold());
        StyleConstants.setItalic(attributes, font.isItalic());
        StyleConstants.setForeground(attributes, styles.getForeground(htmlAttributes));
        Object decoration = htmlAttributes.getAttribute(CSS.Attribute.TEXT_DECORATION);
        // Underline is set when text-decoration contains underline, so combined values such as
        // "underline overline" count.
        StyleConstants.setUnderline(attributes, decoration != null && decoration.toString().contains("underline"));
        Object align = htmlAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
        // Subscript needs exactly sub, while superscript takes any value starting with sup, such
        // as super.
        StyleConstants.setSubscript(attributes, align != null && align.toString().equals("sub"));
        StyleConstants.setSuperscript(attributes, align != null && align.toString().startsWith("sup"));
        return attributes;
    }
}
