package beldetia.marvin.paint.internal.atom.label.alternate.stereo.paint;

import beldetia.marvin.paint.internal.atom.label.AtomLabelPainter;
import beldetia.marvin.paint.internal.atom.label.alternate.stereo.calculation.position.StereoPainterAtomLabelPositionCalculator;
import beldetia.struc.MolAtom;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class StereoPainter implements AtomLabelPainter {

    /**
     * Disables and enables debug mode.
     */
    private final boolean DEBUG = false;

    /**
     * Graphics2D component.
     */
    private final Graphics2D graphics;

    /**
     * Calculator, which is responsable for the stereo label position calculation.
     */
    private final StereoPainterAtomLabelPositionCalculator positionCalculator;

    /**
     * Token to write.
     */
    private final StereoLabelProvider labelProvider;

    /**
     * Constructor with the context as parameter.
     *
     * @param   g
     * @param   positionCalculator
     * @param   labelProvider
     */
    public StereoPainter(final Graphics2D g, StereoPainterAtomLabelPositionCalculator positionCalculator, StereoLabelProvider labelProvider) {
        this.graphics = g;
        this.positionCalculator = positionCalculator;
        this.labelProvider = labelProvider;
    }

    /**
     * Paints the stereo label in the calculated position.
     *
     * @param   atom
     */
    @Override
    public void paintTo(MolAtom atom) {

        // The position comes from the calculator's own context, not from the atom argument; the
        // area is a translated copy of the label area.
        Area positionedStereoLabel = this.positionCalculator.getPositionedArea();        
       
        Rectangle2D bounds = positionedStereoLabel.getBounds2D();

        float x = (float) bounds.getX();
        // Baseline below the center so the text sits inside the bounds.
        float y = (float) (bounds.getCenterY() + bounds.getHeight() / 4);

        String label = labelProvider.getLabel();

        // Drawn with the font and colour already set on the graphics; nothing here changes them.
        this.graphics.drawString(label, x, y);

        paintDebugShapes(bounds);
    }

    private final void paintDebugShapes(final Rectangle2D bounds) {
    }

}
