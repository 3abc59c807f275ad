package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.NoStructure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.List;

/**
 * Paints the graphical objects of a document (arrows, lines, rectangles, brackets, text boxes, reaction signs,
 * electrons) with the first painter that accepts the object. "No structure" labels are accepted, but MolPainter
 * paints them itself.
 */
public class MObjectPainter implements Painter {

    /**
     * Order matters, because paint uses the first painter that accepts. Rectangles are also
     * MPolylines that are not arrows, so ShapePainter must come before PolylinePainter or their
     * frames would be painted as plain lines.
     */
    private final List<Painter> painters = Arrays.asList(new ArrowPainter(), new ShapePainter(),
            new PolylinePainter(), new BracketPainter(), new TextBoxPainter(), new ReactionSignPainter(),
            new ElectronPainter());

    @Override
    public boolean accept(MObject o) {
        // This can be true when paint draws nothing: a NoStructure that no listed painter accepts
        // passes through the loop unpainted.
        return o instanceof NoStructure || painters.stream().anyMatch(p -> p.accept(o));
    }

    @Override
    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations,
                      MObject o, boolean lonePairsArePainted) {
        // Only the first accepting painter paints. An object that none accepts is skipped without
        // error.
        for (Painter p : painters) {
            if (p.accept(o)) {
                p.paint(g, doc, settings, transformations, o, lonePairsArePainted);
                return;
            }
        }
    }

    /** The colour of the object if it has one, else the foreground (the current colour without settings). */
    static Color colorOf(Color own, Graphics2D g, PaintSettings settings) {
        if (own != null) {
            return own;
        }
        // Without a colour scheme in the settings, the colour already set on g is used.
        return settings.getColors() == null ? g.getColor() : settings.getColors().getForeground();
    }
}
