/*
 * Action whose sketch mode draws polylines. It builds a PolylineSM from the editor, the panel and
 * the canvas painter's paint settings and transformations, with no shape object passed in.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.PolylineSM;

/**
 * This action creates a new polyline sketch mode.
 */
public class InsertPolyLineAction extends AbstractGraphicsAction {
    /**
     * The superclass no-argument constructor runs implicitly here.
     */
    public InsertPolyLineAction() {
       }

    public InsertPolyLineAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        return new PolylineSM(getEditor(), getPanel(), getCanvas().getPainter().getPaintSettings(), getCanvas().getPainter().getTransformations());
    }
}
