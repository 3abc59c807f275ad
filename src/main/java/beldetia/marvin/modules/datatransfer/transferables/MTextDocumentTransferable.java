/*
 * Wraps either a text document or an HTML string so it can be placed on the AWT clipboard or
 * dragged, and the advertised flavors depend on which constructor was used. getTransferData
 * dispatches on that mode: HTML mode returns the string or its DocumentConverter form, while
 * document mode returns the object itself, an RTF byte stream or ASCII plain-text bytes. The
 * static helpers test any flavor against the full set of five without needing an instance.
 */
package beldetia.marvin.modules.datatransfer.transferables;

import beldetia.marvin.modules.datatransfer.rtf.DocumentConversionException;
import beldetia.marvin.modules.datatransfer.rtf.DocumentConverter;
import beldetia.struc.graphics.MTextDocument;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MTextDocumentTransferable implements Transferable {

    private static final Logger LOG = Logger.getLogger(MTextDocumentTransferable.class.getName());
    
    /**
     * The representation class is MTextDocument, so a consumer asking for this flavor receives the
     * live document object.
     */
    private static final DataFlavor MTEXT_DOCUMENT = new DataFlavor(MTextDocument.class, "Marvin MTextDocument");
    /**
     * No class parameter is given, so DataFlavor defaults the representation to InputStream, which
     * matches the streams returned for RTF and plain text.
     */
    private static final DataFlavor RTF = new DataFlavor("text/rtf", "Rich Text Format");
    private static final DataFlavor CXN_FORMATTED = new DataFlavor("text/cxn-formatted; class=java.lang.String", "BeldeTia Formatted");
    private static final DataFlavor HTML = new DataFlavor("text/html; class=java.lang.String;charset=Unicode", "HTML");
    private static final DataFlavor PLAIN_TEXT = new DataFlavor("text/plain; charset=ASCII", "Plain ASCII text");

    /**
     * Union of both modes, used only by the static queries; an instance advertises just one of the
     * two subsets below.
     */
    private static final DataFlavor[] FLAVORS = new DataFlavor[]{
        MTEXT_DOCUMENT, RTF, CXN_FORMATTED, HTML, PLAIN_TEXT
    };
    private static final DataFlavor[] DOCUMENT_FLAVORS = {MTEXT_DOCUMENT, RTF, PLAIN_TEXT};
    private static final DataFlavor[] HTML_FLAVORS = {CXN_FORMATTED, HTML};

    /**
     * At most one of these two fields is set per instance; if the String constructor is given
     * null, both stay null, the document flavors are advertised, and getTransferData returns null.
     */
    private MTextDocument document;
    private String html;

    private MTextDocumentTransferable() {
    }

    public MTextDocumentTransferable(MTextDocument document) {
        if (document == null) {
            throw new IllegalArgumentException("Null document not allowed");
        }
        this.document = document;
    }

    public MTextDocumentTransferable(String html) {
        this.html = html;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // The mode is decided solely by whether html is non-null.
        return html != null ? HTML_FLAVORS : DOCUMENT_FLAVORS;
    }

    /**
     * Walks all five flavors in declaration order, independent of any instance; remove does
     * nothing.
     */
    public static Iterator<DataFlavor> getAllTransferDataFlavors() {
        return new Iterator<DataFlavor>() {

            private int index;

            @Override
            public boolean hasNext() {
                return index < FLAVORS.length;
            }

            @Override
            public DataFlavor next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return FLAVORS[index++];

            }

            @Override
            public void remove() {
            }
        };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Support is limited to the current mode, so an HTML instance rejects RTF even though the
        // static isAnyTransferDataFlavor accepts it.
        return java.util.Arrays.asList(getTransferDataFlavors()).contains(flavor);
    }


    public static boolean isAnyTransferDataFlavor(DataFlavor flavor) {
        for (DataFlavor f : FLAVORS) {
            if (f.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMTextDocumentFlavor(DataFlavor flavor) {
        return MTEXT_DOCUMENT.equals(flavor);
    }

    public static boolean isRTFFlavor(DataFlavor flavor) {
        return RTF.equals(flavor);
    }

    public static boolean isCXNFormattedFlavor(DataFlavor flavor) {
        return CXN_FORMATTED.equals(flavor);
    }


    public static boolean isHtmlFlavor(DataFlavor flavor) {
        return HTML.equals(flavor);
    }

    public static boolean isPlainTextFlavor(DataFlavor flavor) {
        return PLAIN_TEXT.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {

        // HTML is checked first, so an instance holding HTML never reaches the document
        // conversions.
        if (html != null) {
            return handleHtml(flavor);
        }

        if (document == null) {
            return null;
        }

        return convertDocumentToTransferData(flavor);
    }

    private Object handleHtml(DataFlavor flavor) throws UnsupportedFlavorException {
        if (isCXNFormattedFlavor(flavor)) {
            return DocumentConverter.convertToCXNFormatted(html);
        } else if (isHtmlFlavor(flavor)) {
            return html;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    private Object convertDocumentToTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (isMTextDocumentFlavor(flavor)) {
            return document;
        } else if (isRTFFlavor(flavor)) {
            return getRTFTextAsStream(document);
        } else if (isPlainTextFlavor(flavor)) {
            // Encoding as US-ASCII turns every non-ASCII character into '?', matching the charset
            // declared in the PLAIN_TEXT flavor.
            return new ByteArrayInputStream(document.getPlainText().getBytes(StandardCharsets.US_ASCII));
        }
        throw new UnsupportedFlavorException(flavor);
    }

    private static InputStream getRTFTextAsStream(MTextDocument document) throws IOException {
        String data;
        try {
            data = DocumentConverter.convertWholeToRTF(document);
        } catch (DocumentConversionException e) {
            LOG.log(Level.WARNING, "Document conversion to RTF failed", e);
            throw new IOException("Document conversion to RTF failed", e);
        }
        // Unlike the plain-text path, the RTF string is encoded with the platform default charset.
        return new ByteArrayInputStream(data.getBytes());
    }

}
