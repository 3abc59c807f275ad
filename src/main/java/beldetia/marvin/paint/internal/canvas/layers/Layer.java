package beldetia.marvin.paint.internal.canvas.layers;

import beldetia.marvin.paint.internal.PaintSettings;

import java.awt.Graphics2D;

/**
 * A picture painted over the document on the editor's canvas (selection, highlight).
 */
public interface Layer {

    /**
     * Each call paints the whole layer into g with the caller's settings.
     */
    void paintToGraphics(Graphics2D g, PaintSettings paintSettings);
}
