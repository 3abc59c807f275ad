/*
 * Paints each point of an electron container as a filled dot in the colour from the settings, on a
 * copy of the graphics. Nothing is painted when lone pairs are already painted with their atoms.
 */
package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MElectronContainer;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * Paints the electrons of an electron container as dots, unless the lone pairs are painted with the atoms.
 */
class ElectronPainter implements Painter {

    /** Dot radius in model units. */
    private static final double RADIUS = 0.08;

    @Override
    public boolean accept(MObject o) {
        return o instanceof MElectronContainer;
    }

    @Override
    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations,
                      MObject o, boolean lonePairsArePainted) {
        if (lonePairsArePainted) {
            return;
        }
        // For example, at a transform scale of 20 each dot has a radius of 1.6.
        double r = RADIUS * transformations.getTransformScale();
        Graphics2D graphics = (Graphics2D) g.create();
        // A null colour is passed, so the colour comes from the graphics and settings alone.
        graphics.setColor(MObjectPainter.colorOf(null, g, settings));
        for (int i = 0; i < o.getPointCount(); i++) {
            DPoint3 p = o.getPoint(i).getLocation(transformations.getTransformMatrix());
            graphics.fill(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
        }
        graphics.dispose();
    }
}
