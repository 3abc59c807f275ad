package beldetia.marvin.modules.print;

import java.awt.print.Printable;

/**
 * Prints pages one after the other: {@link #hasMorePages()} turns false once the last page is printed.
 * Pages are drawn at the origin of the graphics, in the imageable size of the page format.
 */
public interface PrintProvider extends Printable {

    /**
     * True until the last page has been printed.
     */
    boolean hasMorePages();
}
