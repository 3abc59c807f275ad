package beldetia.marvin.view.swing;

/**
 * What of the view is printed: the selected cell, the visible cells on one page, or all cells on as many pages
 * as they need.
 */
public enum PrintMode {
    /**
     * MULTI_PAGE is printed by the class the ViewHandler names.
     */
    SINGLE_CELL, SINGLE_PAGE, MULTI_PAGE
}
