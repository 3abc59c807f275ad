/*
 * Swing action that predicts aqueous solubility for the molecule on a sketch panel, or offers a
 * demo page when the license allows only a demo of the solubility plugin. The panel comes from the
 * constructor or from setSketchPanel. actionPerformed reads it each time it fires, so it must be
 * set before the action runs outside demo mode.
 */
package beldetia.marvin.sketch.swing.actions.calculation;

import beldetia.calculations.ui.solubility.SolubilityPrediction;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.DemoPageDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.SketchPanelAware;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Simple action that will perform a solubility prediction on the molecules loaded into the canvas.
 *
 *
 */
public class SolubilityAction extends AbstractAction implements SketchPanelAware{

    /**
     * Panel whose molecule is predicted and which owns the demo dialog; it stays null after the
     * no-argument constructor until setSketchPanel is called.
     */
    private SketchPanel parent;

    /**
     * Constructor.
     *
     * @param parent the SketchPanel the solubility prediction will use
     */
    public SolubilityAction(final SketchPanel parent) {
        super("Aqueous Solubility");
        this.parent = parent;
        // Sets S as the menu mnemonic for this action.
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
    }

    /**
     * Constructor.
     *
     * @see #SolubilityAction(SketchPanel)
     */
    public SolubilityAction() {
        this(null);
    }

    public void setSketchPanel(final SketchPanel parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // In demo-only mode no prediction runs; the example page opens only if the user picks the
        // go-to-demo option in the dialog.
        if (LicenseHandler.getInstance().isDemoModePluginOnly("Solubility Plugin")) {
            DemoPageDialog demoPageDialog = new DemoPageDialog("Solubility Plugin", parent);
            if (demoPageDialog.show() == DemoPageDialog.Option.GO_TO_DEMO) {
                DemoPageDialog.openUri(URI.create("https://disco.beldetia.com/apps/calculations-examples/solubility-predictor.html"));
            }
        } else {
            // A new prediction object is built on every invocation, bound to the panel and given
            // the panel's current molecule.
            final SolubilityPrediction instance = new SolubilityPrediction(parent);
            instance.predict(parent.getMol());
        }
    }
}
