package beldetia.struc.graphics;

import java.awt.Color;

import beldetia.struc.MObject;
import beldetia.struc.MPoint;

/**
 * Line through points (minimal: the points and the colour; arrow heads come with the graphics issue).
 */
public class MPolyline extends MObject {

    private static final long serialVersionUID = 1L;

    private Color lineColor = Color.BLACK;

    public MPolyline() {
    }

    public MPolyline(MPoint p1, MPoint p2) {
        points.add(p1);
        points.add(p2);
    }

    public void addPoint(MPoint p) {
        points.add(p);
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color color) {
        lineColor = color;
    }

    public boolean isArrow() {
        return false;
    }
}
