/*
 * Fixes EFlowSM's electron count at 1, which gives each new flow the arrow flags 1, 2 for a half
 * head and keeps this tool unequal to the two-electron one in containedObjectEquals.
 */
package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Draws electron flow arrows of one electron.
 */
public class EFlow1SM extends EFlowSM {

    private static final long serialVersionUID = 1L;

    public EFlow1SM(MolEditor editor, SketchPanel panel, PaintSettings paintSettings,
                    MolPainterTransformations transformations) {
        super(editor, panel, 1, paintSettings, transformations);
    }
}
