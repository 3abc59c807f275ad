package beldetia.marvin.view.swing;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Viewer of several molecule documents in a grid of cells, <code>rows</code> x <code>columns</code> visible at a
 * time; selecting a cell outside the visible rows scrolls the view to it.
 */
public class ViewPanel extends MolPanel {

    private static final long serialVersionUID = 1L;

    private final List<ViewCanvas> canvases = new ArrayList<>();
    private final ViewHandler viewHandler = new ViewHandler();
    private final int rows;
    private final int columns;
    private int firstVisibleRow;
    /**
     * -1 means no cell is selected.
     */
    private int selectedCellIndex = -1;
    private int markedAtom = -1;
    private final Color molbg = Color.white;

    public ViewPanel(int rows, int columns) {
        // The 1-pixel gaps let the light grey panel background show as grid lines.
        setLayout(new GridLayout(rows, columns, 1, 1));
        this.rows = rows;
        this.columns = columns;
        setBackground(Color.lightGray);
    }

    /**
     * Shows the document in the cell, adding cells up to it. A molecule without coordinates is laid out in 2D.
     */
    public void setDocument(int index, MDocument document) {
        Molecule mol = document.getPrimaryMolecule();
        // A molecule with atoms but no coordinates is laid out in 2D in place, inside the
        // document. Empty molecules are left as they are.
        if (mol != null && mol.getDim() == 0 && mol.getAtomCount() > 0) {
            Cleaner.clean(mol, 2);
        }
        // Missing cells are padded with null. They show as empty panels and getCanvas returns null
        // for them.
        while (canvases.size() <= index) {
            canvases.add(null);
        }
        // The old cell at the index is dropped; the selected index is left unchanged.
        canvases.set(index, new ViewCanvas(this, document));
        layoutCells();
    }

    public MDocument getDocument(int index) {
        ViewCanvas canvas = getCanvas(index);
        return canvas == null ? null : canvas.getDocument();
    }

    public MolPainter getPainter(int index) {
        ViewCanvas canvas = getCanvas(index);
        return canvas == null ? null : canvas.getPainter();
    }

    /**
     * @return the cell, or null if there is none at the index
     */
    public ViewCanvas getCanvas(int index) {
        return index >= 0 && index < canvases.size() ? canvases.get(index) : null;
    }

    int indexOf(ViewCanvas canvas) {
        return canvases.indexOf(canvas);
    }

    public int getCellCount() {
        return canvases.size();
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * @return the place of the cell among the visible ones (row by row), or -1 if it is not visible
     */
    public int getVisibleCellIndex(int cellIndex) {
        // Example with 3 columns, 2 rows and first visible row 1: cell 5 gives 2, cell 9 gives 6,
        // which is out of range, so -1.
        int visible = cellIndex - firstVisibleRow * columns;
        if (cellIndex < 0 || cellIndex >= canvases.size() || visible >= rows * columns || visible < 0) {
            return -1;
        }
        return visible;
    }

    public int getSelectedCellIndex() {
        return selectedCellIndex;
    }

    public int getVisibleSelectedCellIndex() {
        return getVisibleCellIndex(selectedCellIndex);
    }

    /**
     * Selects the cell (-1: none) and scrolls the view to show it.
     */
    public void setSelectedCellIndex(int index) {
        selectedCellIndex = index;
        // An index past the last cell is stored but does not scroll.
        if (index >= 0 && getVisibleCellIndex(index) < 0 && index < canvases.size()) {
            // The cell's row becomes the last visible row, or the view goes to the top when that
            // row is near it. For example, 2 rows, 3 columns and cell 10 (row 3) make row 2 the
            // first visible row.
            firstVisibleRow = Math.max(0, index / columns - rows + 1);
            layoutCells();
        }
        repaint();
    }

    /**
     * This does not scroll.
     */
    public void unSelectSelectedCell() {
        selectedCellIndex = -1;
        repaint();
    }

    /**
     * @return the atom marked in the selected cell, -1 if none
     */
    public int getMarkedAtom() {
        return markedAtom;
    }

    /**
     * @param fire whether to fire the "markedAtom" property change
     */
    public void setMarkedAtom(int atom, boolean fire) {
        int old = markedAtom;
        markedAtom = atom;
        if (fire) {
            // Component.firePropertyChange sends nothing when the old and new values are equal.
            firePropertyChange("markedAtom", old, atom);
        }
    }

    /**
     * @param dim the dimension of the molecule shown
     * @return the background of the cells
     */
    public Color getMolbg(int dim) {
        return molbg;
    }

    public ViewHandler getViewHandler() {
        return viewHandler;
    }

    private void layoutCells() {
        removeAll();
        // All rows x columns slots are always filled, with blank panels past the last cell, so the
        // grid keeps its cell size.
        for (int i = 0; i < rows * columns; i++) {
            ViewCanvas canvas = getCanvas(firstVisibleRow * columns + i);
            add(canvas != null ? canvas : new JPanel());
        }
        revalidate();
        repaint();
    }
}
