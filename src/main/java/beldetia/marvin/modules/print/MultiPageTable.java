/*
 * Prints the serialized molecules page by page. Each print call works out three things: the square
 * cell side from the page width and the view's column count, how many whole rows fit the height,
 * and from these the page count. It then reopens the file, reads past the molecules of earlier
 * pages and paints this page's cells with SinglePageTable.paintCell. hasMorePages relies on the
 * page count and printed pages that print leaves behind.
 */
package beldetia.marvin.modules.print;

import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.MoleculeGraph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Prints all molecules of the view, read from the file of a {@link TableSerializer}, in the view's columns of
 * square cells, as many rows on a page as fit, on as many pages as needed.
 */
public class MultiPageTable implements PrintProvider {

    private final ViewPanel viewPanel;
    private final File moleculeFile;
    private final int moleculeCount;
    /**
     * -1 until the first print call computes it, so hasMorePages can tell "not yet known" apart
     * from zero pages.
     */
    private int pageCount = -1;
    /**
     * One more than the highest page index printed so far.
     */
    private int printedPages;

    public MultiPageTable(ViewPanel viewPanel, File moleculeFile, Integer moleculeCount) {
        this.viewPanel = viewPanel;
        this.moleculeFile = moleculeFile;
        this.moleculeCount = moleculeCount;
    }

    @Override
    public boolean hasMorePages() {
        // Before any page is laid out, pages exist only if there is at least one molecule.
        return pageCount < 0 ? moleculeCount > 0 : printedPages < pageCount;
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        int columns = viewPanel.getColumns();
        int side = (int) (pageFormat.getImageableWidth() / columns);
        // At least one row per page, even when a cell is taller than the imageable height.
        int perPage = columns * Math.max(1, (int) (pageFormat.getImageableHeight() / side));
        // Ceiling division. For example, 500 by 700 with 4 columns gives side 125, 5 rows and 20
        // per page, so 45 molecules need 3 pages.
        pageCount = (moleculeCount + perPage - 1) / perPage;
        if (pageIndex >= pageCount) {
            return NO_SUCH_PAGE;
        }
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(
                new FileInputStream(moleculeFile)))) {
            // An object stream can only be read in order, so page index 2 in that example reads
            // and drops 40 molecules first.
            for (int i = 0; i < pageIndex * perPage; i++) {
                in.readObject();
            }
            // Stops at the page's capacity or at the last molecule, whichever comes first; the
            // third page of the example gets 5.
            for (int i = 0; i < perPage && pageIndex * perPage + i < moleculeCount; i++) {
                MoleculeGraph mol = (MoleculeGraph) in.readObject();
                // A molecule serialized without a document is wrapped in a new one so it can be
                // painted.
                MDocument document = mol.getDocument() != null ? mol.getDocument() : new MDocument(mol);
                SinglePageTable.paintCell((Graphics2D) g, document, viewPanel.getMolbg(mol.getDim()),
                        i % columns * side, i / columns * side, side);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new PrinterException("Cannot read the molecules to print: " + e.getMessage());
        }
        // Taking the max keeps the count from falling when an earlier page is printed again.
        printedPages = Math.max(printedPages, pageIndex + 1);
        return PAGE_EXISTS;
    }
}
