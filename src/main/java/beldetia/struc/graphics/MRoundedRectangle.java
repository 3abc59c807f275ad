package beldetia.struc.graphics;

/**
 * Rectangle with rounded corners.
 */
public class MRoundedRectangle extends MRectangle {

    /**
     * Adds only the corner radius, default 0.3, to MRectangle's corners.
     */
    private static final long serialVersionUID = 1L;

    /** Radius of the corners in model units. */
    private double cornerRadius = 0.3;

    public double getCornerRadius() {
        return cornerRadius;
    }
}
