/*
 * Collects the eight values an attachment point context needs through chained setters, then passes
 * them to the context's package-private constructor. Setters may be called in any order and simply
 * overwrite earlier values. Nothing is checked until the context is created.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MoleculeGraph;

import com.google.common.base.Preconditions;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.util.List;

/**
 * The fields have no defaults, so each one starts as null and must be set before creating a
 * context.
 */
public class SGroupAttachmentpointContextBuilder {
    private Graphics2D graphics;
    private PaintSettings paintSettings;
    private MolPainterCommon common;
    private CTransform3D viewTransform;
    private DPoint3[] screenCoords;
    private MoleculeGraph moleculeGraph;
    private Area atomArea;
    private List<Integer> attachmentPoints;

    public SGroupAttachmentpointContextBuilder setGraphics(Graphics2D graphics) {
        this.graphics = graphics;
        return this;
    }

    public SGroupAttachmentpointContextBuilder setPaintSettings(PaintSettings paintSettings) {
        this.paintSettings = paintSettings;
        return this;
    }

    public SGroupAttachmentpointContextBuilder setCommon(MolPainterCommon common) {
        this.common = common;
        return this;
    }

    public SGroupAttachmentpointContextBuilder setViewTransform(CTransform3D viewTransform) {
        this.viewTransform = viewTransform;
        return this;
    }

    public SGroupAttachmentpointContextBuilder setScreenCoords(DPoint3[] screenCoords) {
        this.screenCoords = screenCoords;
        return this;
    }

    public SGroupAttachmentpointContextBuilder setMoleculeGraph(MoleculeGraph moleculeGraph) {
        this.moleculeGraph = moleculeGraph;
        return this;
    }

    public SGroupAttachmentpointContextBuilder setAtomArea(Area atomArea) {
        this.atomArea = atomArea;
        return this;
    }

    /**
     * Keeps the caller's list itself rather than a copy. Later changes to that list are still seen
     * by the context's getter, which copies the list only when it is called.
     */
    public SGroupAttachmentpointContextBuilder setAttachmentPoints(List<Integer> attachmentPoints) {
        this.attachmentPoints = attachmentPoints;
        return this;
    }

    /**
     * Checks each field in declaration order and throws a NullPointerException naming the first
     * missing one. For example, a builder lacking both graphics and atomArea reports graphics. The
     * builder can be reused, since each call builds a new context from the current field values.
     */
    public SGroupAttachmentpointContext createSGroupAttachmentpointContext() {
        Preconditions.checkNotNull(graphics, "graphics must be not null!");
        Preconditions.checkNotNull(paintSettings, "paintSettings must be not null!");
        Preconditions.checkNotNull(common, "common must be not null!");
        Preconditions.checkNotNull(viewTransform, "viewTransform must be not null!");
        Preconditions.checkNotNull(screenCoords, "screenCoords must be not null!");
        Preconditions.checkNotNull(moleculeGraph, "moleculeGraph must be not null!");
        Preconditions.checkNotNull(atomArea, "atomArea must be not null!");
        Preconditions.checkNotNull(attachmentPoints, "attachmentPoints must be not null!");

        return new SGroupAttachmentpointContext(graphics, paintSettings, common, viewTransform, screenCoords, moleculeGraph, atomArea, attachmentPoints);
    }
}
