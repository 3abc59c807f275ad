/*
 * Prints the canvas's document as a single page, painted with a fresh painter and the given
 * background into the whole imageable width and height; hasMorePages turns false once that page is
 * drawn.
 */
package beldetia.marvin.modules.print;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.view.swing.ViewCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * Prints one cell of the view on one page, its document fitted to the imageable area.
 */
public class SimpleCellPanel implements PrintProvider {

    private final ViewCanvas canvas;
    private final Color background;
    private boolean printed;

    public SimpleCellPanel(ViewCanvas canvas, Color background) {
        this.canvas = canvas;
        this.background = background;
    }

    @Override
    public boolean hasMorePages() {
        return !printed;
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // Only page index 0 exists.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        ViewCanvas.paintDocument((Graphics2D) g, canvas.getDocument(), new MolPainter(new MolPainterCommon()),
                background, (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
        // Set only after painting succeeds, so hasMorePages stays true if painting throws.
        printed = true;
        return PAGE_EXISTS;
    }
}
