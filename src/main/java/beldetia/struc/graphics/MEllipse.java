package beldetia.struc.graphics;

/**
 * Ellipse inscribed in the rectangle of its four corners.
 */
public class MEllipse extends MRectangle {

    /**
     * Adds no state; the ellipse is defined by MRectangle's four corners.
     */
    private static final long serialVersionUID = 1L;
}
