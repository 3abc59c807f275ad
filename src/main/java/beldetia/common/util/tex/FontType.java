package beldetia.common.util.tex;

/**
 * The fonts a TeX text is measured and drawn with.
 */
public enum FontType {
    /**
     * Reordering these constants changes their ordinals and compareTo order.
     */
    Normal,
    Small,
    Bold
}
