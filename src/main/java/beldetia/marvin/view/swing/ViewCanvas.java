package beldetia.marvin.view.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.MDocument;
import beldetia.struc.MoleculeGraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * One cell of a {@link ViewPanel}: shows a document, fitted and centred, on the panel's molecule background.
 * A click selects the cell.
 */
public class ViewCanvas extends JComponent {

    private static final long serialVersionUID = 1L;
    /** Side of the cell in which the largest scale is the one of a plain image; larger cells scale it up. */
    private static final double REFERENCE_SIZE = 200;
    /**
     * The scale cap at REFERENCE_SIZE is 1.5 times the default paint scale.
     */
    private static final double MAX_SCALE = 1.5 * MolPainterCommon.DEFAULT_PAINT_SCALE;
    private static final int MARGIN = 4;

    private final ViewPanel viewPanel;
    private final MDocument document;
    private final MolPainter painter = new MolPainter(new MolPainterCommon());

    ViewCanvas(ViewPanel viewPanel, MDocument document) {
        this.viewPanel = viewPanel;
        this.document = document;
        // The preferred size is 200 x 200 pixels, so the cap there is exactly MAX_SCALE.
        setPreferredSize(new Dimension((int) REFERENCE_SIZE, (int) REFERENCE_SIZE));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The index is looked up on each click, because cells can be replaced. Selecting
                // may scroll the panel.
                viewPanel.setSelectedCellIndex(viewPanel.indexOf(ViewCanvas.this));
            }
        });
    }

    public MDocument getDocument() {
        return document;
    }

    public MolPainter getPainter() {
        return painter;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color background = viewPanel.getMolbg(document.getMainMoleculeGraph().getDim());
        paintDocument((Graphics2D) g, document, painter, background, getWidth(), getHeight());
        // The selected cell gets a 1-pixel blue frame. The -1 keeps its right and bottom edges
        // inside the cell.
        if (viewPanel.getSelectedCellIndex() == viewPanel.indexOf(this)) {
            g.setColor(Color.blue);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    /**
     * Paints the document fitted and centred into the width x height area at the origin of g, on the background.
     */
    public static void paintDocument(Graphics2D g, MDocument document, MolPainter painter, Color background,
                                     int width, int height) {
        // The background colour and antialiasing stay set on g after the call.
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        MoleculeGraph mol = document.getMainMoleculeGraph();
        // An empty molecule gets only the background.
        if (mol.getAtomCount() == 0) {
            return;
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        painter.setBackground(background);
        painter.setScreen(new Dimension(width, height));
        painter.setCentralized(true);
        // Bounds are set before maxScale reads them, and again once the scale has changed.
        painter.setBoundsFor(mol);
        // The room is the area less 4 pixels on each side, at least 1. For example, a 6-pixel
        // width gives 1.
        Dimension room = new Dimension(Math.max(width - 2 * MARGIN, 1), Math.max(height - 2 * MARGIN, 1));
        // The cap grows with the smaller side. A 400 x 300 area allows 1.5 x 300 / 200 = 2.25
        // times the default scale.
        double largest = MAX_SCALE * Math.min(width, height) / REFERENCE_SIZE;
        painter.setScale(Math.min(painter.maxScale(room), largest));
        painter.setBoundsFor(mol);
        painter.paintDocument(g, document);
    }
}
