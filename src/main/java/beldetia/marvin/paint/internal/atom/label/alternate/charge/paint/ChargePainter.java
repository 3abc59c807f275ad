/*
 * Fills one atom's charge sign at a position computed from a shared charge context. When FINER
 * logging is on, it also outlines the computed points and areas. Each paint call stores the atom
 * in the context and then builds a new calculator from it. The debug helpers draw in a given
 * colour and then restore the previous one.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.charge.paint;

import beldetia.marvin.paint.internal.atom.label.AtomLabelPainter;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.ChargeContext;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.calculation.position.ChargeAtomLabelPositionCalculator;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChargePainter implements AtomLabelPainter {

    private static Logger LOG = Logger.getLogger(ChargePainter.class.getName());

    private final Graphics2D graphics;
    private final ChargeContext chargeContext;

    public ChargePainter(final Graphics2D g, final ChargeContext chargeContext) {
        this.graphics = g;
        this.chargeContext = chargeContext;
    }

    /**
     * Paints the charge in the calculated position.
     *
     * @param   atom
     */
    @Override
    public void paintTo(MolAtom atom) {

        // The context is reused across calls, so the atom must be stored before the calculator
        // reads it.
        chargeContext.setAtom(atom);
        
        ChargeAtomLabelPositionCalculator calc = new ChargeAtomLabelPositionCalculator(chargeContext);

        Area positionedChargeSign = calc.getPositionedArea();

        // The fill uses whatever colour the graphics already holds.
        this.graphics.fill(positionedChargeSign);

        if (LOG.isLoggable(Level.FINER)) {
            debugRectangle(calc.getJoinPosition(), 3, Color.BLUE);
            debugRectangle(calc.getPosition(), 2, Color.CYAN);

            Rectangle2D b = positionedChargeSign.getBounds2D();
            // The bounds' top-left corner is used because drawOval takes a corner and a size,
            // which gives an oval inscribed in the box.
            final DPoint3 c = new DPoint3(b.getX(), b.getY(), 0);
            debugEllipse(c, (int) b.getWidth(), (int) b.getHeight(), Color.LIGHT_GRAY);

            final Rectangle2D ba = chargeContext.getAtomLabelArea().getBounds2D();
            final DPoint3 ca = new DPoint3(ba.getX(), ba.getY(), 0);
            debugEllipse(ca, (int) ba.getWidth(), (int) ba.getHeight(), Color.LIGHT_GRAY);
        }
    }

    private void debugRectangle(final DPoint3 p, final int w, final Color c) {
        // DEBUG rectangle
        Color bkp = this.graphics.getColor();
        this.graphics.setColor(c);
        // Centres a w-by-w square on the point with integer division. For w = 3 at (10, 20), the
        // square starts at (9, 19).
        this.graphics.drawRect((int) p.x - w / 2, (int) p.y - w / 2, w, w);
        // Restoring the saved colour keeps the debug colour out of later painting.
        this.graphics.setColor(bkp);
    }

    private void debugEllipse(final DPoint3 p, final int w, final int h, final Color c) {
        // DEBUG ellipse
        Color bkp = this.graphics.getColor();
        this.graphics.setColor(c);
        this.graphics.drawOval((int) p.x, (int) p.y, w, h);
        this.graphics.setColor(bkp);
    }
}
