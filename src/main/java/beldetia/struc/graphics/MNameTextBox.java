package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.MPoint;

import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Text box of the molecule name, kept under the molecule (auto align) and as wide as its text (auto resize).
 * Its corner points are 0 (upper left), 1 (upper right), 2 (lower right), 3 (lower left), in model coordinates.
 */
public class MNameTextBox extends MObject {

    private static final long serialVersionUID = 1L;

    private final String text;
    /** Font size in model units. */
    private final double fontSize;
    private boolean autoAlign = true;
    private boolean autoResize = true;
    private boolean autoHeight = true;

    public MNameTextBox(String text, double fontSize) {
        this.text = text;
        this.fontSize = fontSize;
        for (int i = 0; i < 4; i++) {
            // Four placeholder corners at the origin, so setCorners can replace indices 0 to 3
            // with set.
            points.add(new MPoint(0.0, 0.0));
        }
    }

    public String getText() {
        return text;
    }

    /** Font size in model units. */
    public double getFontSize() {
        return fontSize;
    }

    public boolean isAutoAlign() {
        return autoAlign;
    }

    public void setAutoAlign(boolean autoAlign) {
        this.autoAlign = autoAlign;
    }

    public boolean isAutoResize() {
        return autoResize;
    }

    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    /**
     * @return the width of the text in model units
     */
    public double calcWidth(Graphics2D g) {
        // Measures at size 100 and scales by fontSize / 100, so the graphics font's own size drops
        // out: 250 wide at 100 with fontSize 0.5 gives 1.25.
        Font font = g.getFont().deriveFont(100f);
        return font.getStringBounds(text, g.getFontRenderContext()).getWidth() / 100.0 * fontSize;
    }

    /**
     * Sets the box to the rectangle of the two opposite corners.
     */
    public void setCorners(MPoint p1, MPoint p2) {
        double x1 = p1.getLocation().x;
        double y1 = p1.getLocation().y;
        double x2 = p2.getLocation().x;
        double y2 = p2.getLocation().y;
        // p1 becomes corner 0 and p2 corner 2; new points are built from x and y only, so later
        // moves of p1 or p2 don't follow.
        points.set(0, new MPoint(x1, y1));
        points.set(1, new MPoint(x2, y1));
        points.set(2, new MPoint(x2, y2));
        points.set(3, new MPoint(x1, y2));
    }
}
