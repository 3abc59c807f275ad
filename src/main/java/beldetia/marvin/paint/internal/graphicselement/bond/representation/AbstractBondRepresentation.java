/*
 * Fills a bond outline built by a subclass, in one colour or split between two. Each subclass
 * supplies only createShape. paint gets that shape, then the configurer's colour pair, and
 * restores the caller's graphics colour afterwards. When the two colours differ, the outline is
 * cut along the perpendicular bisector of the two atom locations, so each atom's half of the
 * outline gets that atom's colour, whatever the outline's form.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Fills the outline of a bond in the bond colours: when the two atoms' colours differ, each half of the bond gets
 * the colour of its atom.
 */
public abstract class AbstractBondRepresentation implements BondRepresentation {

    /**
     * The bond being drawn; its atoms' locations also decide where the colour split falls.
     */
    protected final MolBond bond;
    protected final BondConfigurer configurer;

    protected AbstractBondRepresentation(MolBond bond, BondConfigurer configurer) {
        this.bond = bond;
        this.configurer = configurer;
    }

    /** @return the outline to fill, in screen coordinates */
    protected abstract Area createShape();

    @Override
    public void paint(Graphics2D g) {
        Area shape = createShape();
        // Index 0 colours atom1's half and index 1 colours atom2's half.
        Color[] colors = configurer.getBondColors(bond);
        Color oldColor = g.getColor();
        if (colors[0].equals(colors[1])) {
            g.setColor(colors[0]);
            g.fill(shape);
        } else {
            Area firstHalf = new Area(getHalfPlaneOfAtom1());
            // Atom2's half is the shape minus atom1's region, worked on a copy so that shape stays
            // whole for the intersection that gives atom1's half.
            Area secondHalf = new Area(shape);
            secondHalf.subtract(firstHalf);
            firstHalf.intersect(shape);
            g.setColor(colors[0]);
            g.fill(firstHalf);
            g.setColor(colors[1]);
            g.fill(secondHalf);
        }
        g.setColor(oldColor);
    }

    /**
     * Turns a segment into a fillable outline of the given width, so that it can be merged into an
     * Area with other parts.
     */
    protected Shape createLine(Point2D a, Point2D b, float width) {
        return new BasicStroke(width, BondConfigurer.DEFAULT_LINE_CAP, BondConfigurer.DEFAULT_LINE_JOIN)
                .createStrokedShape(new Line2D.Double(a, b));
    }

    /** @return a large square on atom1's side of the perpendicular bisector of the bond */
    private Shape getHalfPlaneOfAtom1() {
        Point2D a = configurer.getGraphicalLocation(bond.getAtom1());
        Point2D b = configurer.getGraphicalLocation(bond.getAtom2());
        double mx = (a.getX() + b.getX()) / 2;
        double my = (a.getY() + b.getY()) / 2;
        // The floor keeps coincident atoms from dividing by zero. The region is a rectangle with
        // one edge on the bisector, 20 bond lengths long, reaching 10 bond lengths toward atom1.
        // For a=(0,0) and b=(2,0), the corners are (1,-20), (1,20), (-19,20) and (-19,-20).
        double length = Math.max(a.distance(b), 1e-9);
        double size = 10 * length;
        double ux = (a.getX() - b.getX()) / length * size;
        double uy = (a.getY() - b.getY()) / length * size;
        Path2D half = new Path2D.Double();
        half.moveTo(mx - uy, my + ux);
        half.lineTo(mx + uy, my - ux);
        half.lineTo(mx + uy + ux, my - ux + uy);
        half.lineTo(mx - uy + ux, my + ux + uy);
        half.closePath();
        return half;
    }
}
