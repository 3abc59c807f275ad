package beldetia.struc.graphics;

import java.awt.Color;

import beldetia.struc.MObject;
import beldetia.struc.MPoint;

/**
 * Bracket of an S-group between two corner points (minimal: points, type, colour and orientation).
 */
public class MBracket extends MObject {

    private static final long serialVersionUID = 1L;

    /**
     * Bracket kinds for setType, which accepts any int without checking.
     */
    public static final int T_SQUARE = 0;
    public static final int T_ROUND = 1;
    /** Braces (curly brackets). */
    public static final int T_CURLY = 2;
    /** Chevrons (angle brackets). */
    public static final int T_CHEVRON = 3;

    public static final int ORIENTATION_SINGLE = 0;
    public static final int ORIENTATION_LEFT = 1;
    public static final int ORIENTATION_RIGHT = 2;

    /**
     * New brackets are square and single until set otherwise.
     */
    private int type = T_SQUARE;
    private int orientation = ORIENTATION_SINGLE;
    /**
     * Set only by the constructor; getColor returns what was passed.
     */
    private Color color;

    /**
     * p1 and p2 are the first two points; addPoint appends further corners after them.
     */
    public MBracket(MPoint p1, MPoint p2, Color color) {
        points.add(p1);
        points.add(p2);
        this.color = color;
    }

    /** Adds a further point (the S-group brackets' other corners). */
    public void addPoint(MPoint p) {
        points.add(p);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBracketOrientation() {
        return orientation;
    }

    public void setBracketOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Color getColor() {
        return color;
    }

    public MBracket cloneBracket() {
        return (MBracket) cloneObject();
    }
}
