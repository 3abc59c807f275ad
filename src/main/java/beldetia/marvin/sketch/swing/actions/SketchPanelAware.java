package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * An action created without arguments that is given its editor panel afterwards.
 */
public interface SketchPanelAware {

    /**
     * Sets or replaces the panel the action works on.
     */
    void setSketchPanel(SketchPanel panel);
}
