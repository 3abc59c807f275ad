package beldetia.marvin.io.formats.vectgraphics;

import beldetia.marvin.util.CallbackIface;

import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;

import org.freehep.graphicsio.pdf.PDFGraphics2D;

/**
 * Writes PDF documents through FreeHEP's PDF graphics, called by name:
 * <ul>
 * <li>"createPdfDocument", <code>{OutputStream, Dimension, Boolean multiPage}</code>: starts the document, returns
 * its Graphics2D;</li>
 * <li>"openPage", <code>{Graphics2D, Dimension, String title}</code> and "closePage", the Graphics2D: return null,
 * or the IOException that happened;</li>
 * <li>"endExport", the Graphics2D: finishes the document and closes the stream.</li>
 * </ul>
 */
public class PdfExport implements CallbackIface {

    @Override
    public Object callback(String name, Object arg) {
        // An IOException from any call, creation and endExport included, is returned rather than
        // thrown, so callers must check the result's type.
        try {
            switch (name) {
                case "createPdfDocument": {
                    // Wrong argument types or counts throw ClassCastException or
                    // ArrayIndexOutOfBoundsException instead of being returned.
                    Object[] args = (Object[]) arg;
                    PDFGraphics2D g = new PDFGraphics2D((OutputStream) args[0], (Dimension) args[1]);
                    g.setMultiPage((Boolean) args[2]);
                    g.startExport();
                    return g;
                }
                case "openPage": {
                    Object[] args = (Object[]) arg;
                    ((PDFGraphics2D) args[0]).openPage((Dimension) args[1], (String) args[2]);
                    return null;
                }
                case "closePage":
                    ((PDFGraphics2D) arg).closePage();
                    return null;
                case "endExport":
                    ((PDFGraphics2D) arg).endExport();
                    return null;
                default:
                    // Unknown names throw, unlike I/O failures, which are returned.
                    throw new IllegalArgumentException("Unknown call: " + name);
            }
        } catch (IOException e) {
            return e;
        }
    }
}
