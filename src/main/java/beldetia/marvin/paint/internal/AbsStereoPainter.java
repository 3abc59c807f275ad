/*
 * Places the "Abs" label so that its right edge meets the right side of the molecule's bounds and
 * its bold-font descent sits just above their top. The label is drawn through the string painter.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.FontType;
import beldetia.marvin.paint.internal.bounds.MoleculeBoundProvider;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.MoleculeGraph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Paints the "Abs" label (absolute stereo configuration) above the upper right corner of a molecule.
 */
public class AbsStereoPainter {

    static final String ABS_LABEL = "Abs";

    private final MolPainterCommon common;
    private final StringPainter stringPainter;

    public AbsStereoPainter(MolPainterCommon common, StringPainter stringPainter) {
        this.common = common;
        this.stringPainter = stringPainter;
    }

    /**
     * Paints the label in the current font and colour of <code>g</code>.
     */
    public void showAbsStereoLabel(FontSettings fontSettings, Graphics2D g, MoleculeGraph mol,
                                   MoleculeBoundProvider boundProvider) {
        Rectangle2D bounds = boundProvider.getBoundsWithoutRLogicFor(mol);
        // Skips the molecule only when it has neither bounds nor atoms.
        if (bounds.isEmpty() && mol.getAtomCount() == 0) {
            return;
        }
        double width = fontSettings.getBounds(ABS_LABEL, FontType.Bold).getWidth();
        double descent = fontSettings.getDescent(ABS_LABEL, FontType.Bold);
        // For example, a right bound of 200 and a label width of 20 put the label at x = 180.
        stringPainter.drawString(g, ABS_LABEL, (int) Math.round(bounds.getMaxX() - width),
                (int) Math.round(bounds.getMinY() - descent));
    }
}
