package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MBracket;

import java.util.Arrays;
import java.util.List;

/**
 * Draws a pair of brackets on the left and right sides of the box dragged.
 */
public class BracketSM extends GraphicalObjectSM {

    private static final long serialVersionUID = 1L;

    /** The kinds by their {@link MBracket} type numbers. */
    private static final List<String> KINDS = Arrays.asList("SQUARE", "ROUND", "BRACES", "CHEVRONS");

    private final String kind;

    /**
     * @param kind "SQUARE", "ROUND", "BRACES" or "CHEVRONS"
     */
    public BracketSM(MolEditor editor, SketchPanel panel, PaintSettings paintSettings,
                     MolPainterTransformations transformations, String kind) {
        super(editor, panel, paintSettings, transformations);
        this.kind = kind;
    }

    @Override
    protected MObject createObject(DPoint3 first, DPoint3 second) {
        MBracket bracket = new MBracket(new MPoint(first), new MPoint(second), null);
        // indexOf turns the kind into the type number: SQUARE 0, ROUND 1, BRACES 2, CHEVRONS 3.
        // The match is case sensitive, and a kind not in KINDS gives -1.
        bracket.setType(KINDS.indexOf(kind));
        return bracket;
    }

    @Override
    public boolean containedObjectEquals(EditorTool other) {
        // The superclass check requires the same class, so the cast succeeds. Brackets of
        // different kinds count as different tools.
        return super.containedObjectEquals(other) && kind.equals(((BracketSM) other).kind);
    }
}
