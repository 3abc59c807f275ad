package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.SketchPanelAware;
import beldetia.marvin.sketch.tool.EditorTool;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

/**
 * Inserts a graphics object: makes the tool that draws it the panel's tool. The label is read from the
 * GraphicsActions bundle under the class's simple name.
 */
public abstract class AbstractGraphicsAction extends AbstractAction implements SketchPanelAware {

    private static final long serialVersionUID = 1L;

    /**
     * The bundle is loaded once with the class; if it is missing, class initialisation fails.
     */
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle(
            AbstractGraphicsAction.class.getPackage().getName() + ".GraphicsActions");

    private SketchPanel panel;

    /**
     * The panel must be given through setSketchPanel before the action is performed.
     */
    protected AbstractGraphicsAction() {
        this(null);
    }

    protected AbstractGraphicsAction(SketchPanel panel) {
        this.panel = panel;
        // getClass() names the concrete subclass, so each subclass needs its own key in the
        // bundle. A missing key makes getString throw.
        putValue(NAME, RESOURCES.getString(getClass().getSimpleName()));
    }

    @Override
    public void setSketchPanel(SketchPanel panel) {
        this.panel = panel;
    }

    /**
     * @return the tool drawing the object
     */
    protected abstract EditorTool createSketchMode();

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new tool is made on each call; the panel keeps it only if it differs from the current
        // one.
        panel.setTool(createSketchMode());
    }

    protected SketchPanel getPanel() {
        return panel;
    }

    protected MolEditor getEditor() {
        return panel.getEditor();
    }

    protected SketchPanel.Canvas getCanvas() {
        return panel.getCanvas();
    }
}
