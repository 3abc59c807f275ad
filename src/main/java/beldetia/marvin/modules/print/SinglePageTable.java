/*
 * Prints the cells shown in the view on one page. The cell side is the largest square that fits
 * the view's columns across and rows down. Each visible cell is painted through paintCell at the
 * place of its visible index; MultiPageTable uses the same paintCell.
 */
package beldetia.marvin.modules.print;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * Prints the visible cells of the view on one page, in the view's rows and columns of square cells.
 */
public class SinglePageTable implements PrintProvider {

    private final ViewPanel viewPanel;
    private boolean printed;

    public SinglePageTable(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    @Override
    public boolean hasMorePages() {
        return !printed;
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        int columns = viewPanel.getColumns();
        // For example, 500 by 600 with 4 columns and 3 rows gives min(125, 200) = 125.
        int side = (int) Math.min(pageFormat.getImageableWidth() / columns,
                pageFormat.getImageableHeight() / viewPanel.getRows());
        for (int i = 0; i < viewPanel.getCellCount(); i++) {
            int visible = viewPanel.getVisibleCellIndex(i);
            ViewCanvas canvas = viewPanel.getCanvas(i);
            // A negative visible index marks a cell that is not shown; such cells, and cells
            // without a canvas, are skipped.
            if (visible >= 0 && canvas != null) {
                MDocument document = canvas.getDocument();
                // Placed by visible index, not cell index: visible index 5 with 4 columns lands in
                // column 1, row 1.
                paintCell((Graphics2D) g, document,
                        viewPanel.getMolbg(document.getMainMoleculeGraph().getDim()),
                        visible % columns * side, visible / columns * side, side);
            }
        }
        printed = true;
        return PAGE_EXISTS;
    }

    /**
     * Paints the document in the square cell at x, y, framed.
     */
    static void paintCell(Graphics2D g, MDocument document, Color background, int x, int y, int side) {
        // The copy is translated to x, y and clipped to the cell, so the document paints from 0, 0
        // and cannot spill into neighbouring cells.
        Graphics2D cg = (Graphics2D) g.create(x, y, side, side);
        ViewCanvas.paintDocument(cg, document, new MolPainter(new MolPainterCommon()), background, side, side);
        cg.setColor(Color.lightGray);
        // Using side - 1 keeps the right and bottom edges of the frame inside the clip.
        cg.drawRect(0, 0, side - 1, side - 1);
        // Disposes only the copy; g keeps its transform and clip.
        cg.dispose();
    }
}
