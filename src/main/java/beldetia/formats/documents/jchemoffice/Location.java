package beldetia.formats.documents.jchemoffice;

/**
 * A place in a document: x and y (points on a slide) and the page number (slide index on a slide show, paragraph
 * count or body position on a Word document).
 */
public class Location {
    private int _x;
    private int _y;
    private int _pageNumber;

    public Location() {
    }

    public Location(int x, int y, int pageNumber) {
        _x = x;
        _y = y;
        _pageNumber = pageNumber;
    }

    public int getX() {
        return _x;
    }

    public void setX(int x) {
        _x = x;
    }

    public int getY() {
        return _y;
    }

    public void setY(int y) {
        _y = y;
    }

    public int getPageNumber() {
        return _pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        _pageNumber = pageNumber;
    }
}
