package beldetia.struc.graphics;

/**
 * Rectangle through its four corners, in order around it (the first to the second is its width).
 */
public class MRectangle extends MPolyline {

    /**
     * Adds no state; the shape comes from the four points alone.
     */
    private static final long serialVersionUID = 1L;
}
