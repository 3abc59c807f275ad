package beldetia.marvin.paint.internal.canvas.layers;

import java.awt.Color;

/**
 * Translucent colours of the selection feedback, on light and dark backgrounds, for selecting and for the rubber.
 */
public interface SelectionDisplayConstants {

    /**
     * An alpha of 96 of 255, about 38 % opaque, keeps the selected items visible under the colour.
     */
    Color LIGHTBG_SELECTION_COLOR = new Color(0, 160, 0, 96);
    Color LIGHTBG_RUBBER_COLOR = new Color(230, 0, 0, 96);
    Color DARKBG_SELECTION_COLOR = new Color(96, 255, 96, 96);
    Color DARKBG_RUBBER_COLOR = new Color(255, 96, 96, 96);
}
