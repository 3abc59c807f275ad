/*
 * Derives a fixed palette from one background colour. A light background gets black text, dark
 * green selection and a deep blue highlight. A dark one gets white text, bright green selection
 * and a pale blue highlight. Only the highlight colour can change afterwards: the two mode methods
 * switch it between the delete-mode red and the background's own highlight, so callers sharing one
 * instance see each other's mode.
 */
package beldetia.marvin.paint.internal;

import java.awt.Color;

/**
 * The colours derived from one background colour: foreground, selection and highlight colours, and their
 * delete-mode variants.
 */
public class ColorCollection {

    public static final Color LIGHTBG_SHADOW_GRAY = new Color(216, 216, 216);
    public static final Color DARKBG_SHADOW_GRAY = new Color(88, 88, 88);
    public static final Color DARK_GREEN = new Color(0, 126, 0);

    private static final Color LIGHTBG_HIGHLIGHT = new Color(0, 136, 255);
    private static final Color DARKBG_HIGHLIGHT = new Color(128, 200, 255);
    private static final Color DELETE_HIGHLIGHT = new Color(255, 48, 48);

    private final Color background;
    private final Color foreground;
    private final Color selectionColor;
    private final Color basicHighlightColor;
    private Color highlightColor;

    public ColorCollection(Color background) {
        this.background = background;
        boolean light = isLight(background);
        foreground = light ? Color.black : Color.white;
        selectionColor = light ? DARK_GREEN : Color.green;
        basicHighlightColor = light ? LIGHTBG_HIGHLIGHT : DARKBG_HIGHLIGHT;
        highlightColor = basicHighlightColor;
    }

    /**
     * @return whether the colour is light (its luminance is above the middle), so dark things show on it
     */
    public static boolean isLight(Color c) {
        // The weights sum to 1, so a grey of level v scores v. For example, (128,128,128) scores
        // 128 and counts as light, while (127,127,127) scores 127 and counts as dark.
        return 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue() > 127.5;
    }

    public boolean isLight() {
        return isLight(background);
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public Color getAtomHighlightColor() {
        return highlightColor;
    }

    /**
     * Returns the same field as getAtomHighlightColor, so atoms and other highlighted objects
     * follow the same mode.
     */
    public Color getHighlightColor() {
        return highlightColor;
    }

    /**
     * Foreground, selection and the basic highlight stay as the constructor chose them;
     * toBasicColorCollection restores the highlight from the kept basic value.
     */
    public void toDeleteModeColorCollection() {
        highlightColor = DELETE_HIGHLIGHT;
    }

    public void toBasicColorCollection() {
        highlightColor = basicHighlightColor;
    }
}
