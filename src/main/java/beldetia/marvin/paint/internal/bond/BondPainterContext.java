/*
 * Gives the bond painter one place to read its painting state from. The shared painter context
 * supplies transformations, screen coordinates, depth range and fog. The paint settings supply
 * scale, colors and fonts. The calculator passed in is handed out unchanged. Font settings are
 * created on first request and then kept in the paint settings.
 */
package beldetia.marvin.paint.internal.bond;

import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.PainterContext;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.DPoint3;

import java.awt.Color;
import java.awt.Graphics2D;

public class BondPainterContext {

    private final PainterContext painterContext;
    private PaintSettings paintSettings;
    private GraphicalPointCalculator gpCalc;

    public BondPainterContext(PainterContext painterContext, PaintSettings paintSettings, GraphicalPointCalculator gpCalc) {
        this.painterContext = painterContext;
        this.paintSettings = paintSettings;
        this.gpCalc = gpCalc;
    }

    public MolPainterTransformations getTransformations() {
        return painterContext.getTransformations();
    }

    /**
     * Callers index this array by the atom's position in the molecule graph, as returned by
     * indexOf.
     */
    DPoint3[] getScreenCoordinates() {
        return painterContext.getScreenCoords();
    }

    /**
     * Font settings are built once, from the current scale and the first graphics passed in, and
     * stored in paintSettings. Later calls reuse them even when given a different Graphics2D.
     */
    public FontSettings getFontSettings(Graphics2D g) {
        if (paintSettings.getFontSettings() == null) {
            paintSettings.setFontSettings(painterContext.getCommon().getFontSettingsFor(getScale(), g));
        }
        return paintSettings.getFontSettings();
    }

    public MolPainterCommon getCommon() {
        return painterContext.getCommon();
    }

    double getScale() {
        return paintSettings.getScale();
    }

    GraphicalPointCalculator getGpCalc() {
        return gpCalc;
    }

    ColorCollection getColors() {
        return paintSettings.getColors();
    }

    Color getBackground() {
        return paintSettings.getColors().getBackground();
    }

    double getMinScreenZ() {
        return painterContext.getMinScreenZ();
    }

    double getMaxScreenZ() {
        return painterContext.getMaxScreenZ();
    }

    double getLineThickness() {
        double lineThicknessForScale;
        // The lookup locks the shared common object, so it waits while other code holding that
        // same lock runs.
        synchronized (painterContext.getCommon()) {
            lineThicknessForScale = painterContext.getCommon().getLineThicknessForScale(getScale());
        }
        return lineThicknessForScale;
    }

    double getFogFactor() {
        return painterContext.getFogFactor();
    }
}
