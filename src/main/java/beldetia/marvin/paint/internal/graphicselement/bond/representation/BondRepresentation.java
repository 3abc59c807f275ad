package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import java.awt.Graphics2D;

/** The drawing of one bond. */
public interface BondRepresentation {

    /**
     * Draws the bond with g; the shown implementations leave g's colour as it was.
     */
    void paint(Graphics2D g);
}
