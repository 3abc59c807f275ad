package beldetia.marvin.modules.datatransfer.rtf;

import beldetia.struc.graphics.MTextDocument;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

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
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Converts the formatted text of text boxes to the formats of the clipboard.
 */
public final class DocumentConverter {

    private DocumentConverter() {
    }

    /**
     * @return the whole document in Rich Text Format
     */
    public static String convertWholeToRTF(MTextDocument document) throws DocumentConversionException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new RTFEditorKit().write(out, document, 0, document.getLength());
        } catch (IOException | BadLocationException e) {
            throw new DocumentConversionException("Cannot write the document as RTF", e);
        }
        return new String(out.toByteArray(), StandardCharsets.US_ASCII);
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
                    String text = htmlDocument.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
                    document.insertString(document.getLength(), text, runAttributes(e.getAttributes(), styles));
                }
            }
            return convertWholeToRTF(document);
        } catch (IOException | BadLocationException | DocumentConversionException e) {
            throw new IllegalArgumentException("Cannot convert the HTML text", e);
        }
    }

    private static AttributeSet runAttributes(AttributeSet htmlAttributes, StyleSheet styles) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        Font font = styles.getFont(htmlAttributes);
        StyleConstants.setFontFamily(attributes, font.getFamily());
        StyleConstants.setFontSize(attributes, font.getSize());
        StyleConstants.setBold(attributes, font.isBold());
        StyleConstants.setItalic(attributes, font.isItalic());
        StyleConstants.setForeground(attributes, styles.getForeground(htmlAttributes));
        Object decoration = htmlAttributes.getAttribute(CSS.Attribute.TEXT_DECORATION);
        StyleConstants.setUnderline(attributes, decoration != null && decoration.toString().contains("underline"));
        Object align = htmlAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
        StyleConstants.setSubscript(attributes, align != null && align.toString().equals("sub"));
        StyleConstants.setSuperscript(attributes, align != null && align.toString().equals("super"));
        return attributes;
    }
}
