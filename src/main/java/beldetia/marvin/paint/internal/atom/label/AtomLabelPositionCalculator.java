/*
 * A contract that gives a label's placement as an angle and radius, a point and a placed area.
 */
package beldetia.marvin.paint.internal.atom.label;

import beldetia.struc.DPoint3;

import java.awt.geom.Area;

public interface AtomLabelPositionCalculator {
    double getAngle();
    double getRadius();
    DPoint3 getPosition();
    Area getPositionedArea();
}
