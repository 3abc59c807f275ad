/*
 * Stores a document's multipage layout as plain values: each getter returns what its setter
 * stored, with no checks and nothing derived. The upper left point is the one object field, and it
 * is copied both when stored and when read, so no caller shares it.
 */
package beldetia.struc;

import java.io.Serializable;

/**
 * Multipage layout of a document: page size, margins, the grid of pages and the selected page.
 */
public class PageSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private double width = 21;
    private double height = 29.7;
    private double leftMargin = 1;
    private double rightMargin = 1;
    private double topMargin = 1;
    private double bottomMargin = 1;
    private int rowCount = 1;
    private int columnCount = 1;
    /**
     * Starts at 0; nothing here keeps it below rowCount * columnCount.
     */
    private int selectedPage;
    private boolean multiPageEnabled;
    private DPoint3 upperLeftPoint = new DPoint3();

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getLeftMargin() {
        return leftMargin;
    }

    public double getRightMargin() {
        return rightMargin;
    }

    public double getTopMargin() {
        return topMargin;
    }

    public double getBottomMargin() {
        return bottomMargin;
    }

    public void setMargins(double left, double right, double top, double bottom) {
        leftMargin = left;
        rightMargin = right;
        topMargin = top;
        bottomMargin = bottom;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Stored as given, without checking that rows and columns are positive or that the selected
     * page still lies in the new grid.
     */
    public void setGrid(int rows, int columns) {
        rowCount = rows;
        columnCount = columns;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int page) {
        selectedPage = page;
    }

    public boolean isMultiPageEnabled() {
        return multiPageEnabled;
    }

    public void setMultiPageEnabled(boolean enabled) {
        multiPageEnabled = enabled;
    }

    /** Upper left corner of the first page in model coordinates (a new point). */
    public DPoint3 getUpperLeftPoint() {
        return new DPoint3(upperLeftPoint);
    }

    public void setUpperLeftPoint(DPoint3 p) {
        // Stores a copy, so later changes to p do not move the corner.
        upperLeftPoint = new DPoint3(p);
    }
}
