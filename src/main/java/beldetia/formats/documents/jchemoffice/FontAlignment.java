package beldetia.formats.documents.jchemoffice;

/**
 * Vertical and horizontal placing of a cell's content; Default leaves the document's own.
 */
public enum FontAlignment {
    Default,
    TopLeft,
    TopCenter,
    TopRight,
    MiddleLeft,
    MiddleCenter,
    MiddleRight,
    BottomLeft,
    BottomCenter,
    BottomRight
}
