/*
 * Bundles the drawing state needed to paint an atom's S-group attachment point numbers: graphics
 * target, paint settings, view transform, screen coordinates, molecule graph, atom area and
 * attachment point list. Instances come from the builder in this package, which rejects nulls, and
 * painters read them through the getters.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MoleculeGraph;

import com.google.common.collect.ImmutableList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.util.List;

public class SGroupAttachmentpointContext {
    private final Graphics2D graphics;
    private final PaintSettings paintSettings;
    private final MolPainterCommon common;

    private final CTransform3D viewTransform;
    private final DPoint3[] screenCoords;
    private final MoleculeGraph moleculeGraph;
    private final Area atomArea;
    private final List<Integer> attachmentPoints;

    /**
     * Package-private, so code in other packages must go through the builder. The list and array
     * are stored by reference, not copied.
     */
    SGroupAttachmentpointContext(Graphics2D graphics, PaintSettings paintSettings, MolPainterCommon common, CTransform3D viewTransform, DPoint3[] screenCoords, MoleculeGraph moleculeGraph, Area atomArea, List<Integer> attachmentPoints) {
        this.graphics = graphics;
        this.paintSettings = paintSettings;
        this.common = common;
        this.viewTransform = viewTransform;
        this.screenCoords = screenCoords;
        this.moleculeGraph = moleculeGraph;
        this.atomArea = atomArea;
        this.attachmentPoints = attachmentPoints;
    }


    public Color getLabelColor() {
        return paintSettings.getColors().getForeground();
    }

    public double getScale() {
        return paintSettings.getScale();
    }

    /**
     * Fills the font settings lazily. The first call with none set stores settings computed for
     * the current scale and graphics into the shared paint settings, so later calls, and any other
     * reader of those settings, reuse them.
     */
    public FontSettings getFontSettings() {
        if(paintSettings.getFontSettings() == null){
            paintSettings.setFontSettings(common.getFontSettingsFor(getScale(), graphics));
        }
        return paintSettings.getFontSettings();
    }

    public CTransform3D getViewTransform() {
        return viewTransform;
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public DPoint3[] getScreenCoords() {
        return screenCoords;
    }

    public MoleculeGraph getMoleculeGraph() {
        return moleculeGraph;
    }

    public Area getAtomArea() {
        return atomArea;
    }

    /**
     * Copies the list into a new Guava ImmutableList on every call, so callers cannot change the
     * stored list. The copy throws a NullPointerException if any element is null.
     */
    public List<Integer> getAttachmentPoints() {
        return ImmutableList.<Integer>builder().addAll(attachmentPoints).build();
    }
}
