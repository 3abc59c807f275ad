package beldetia.marvin.plugin;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;

/**
 * What the runner needs to run a plugin of the menu: the plugins, the chosen one's index, the panel that chose it
 * and the molecule to run it on.
 */
public class CalculatorPuginParameters {

    private final CalculatorPluginFactory factory;
    private final int index;
    private final MolPanel panel;
    private final Molecule molecule;

    public CalculatorPuginParameters(CalculatorPluginFactory factory, int index, MolPanel panel, Molecule molecule) {
        this.factory = factory;
        this.index = index;
        this.panel = panel;
        this.molecule = molecule;
    }

    public CalculatorPluginFactory getFactory() {
        return factory;
    }

    public int getIndex() {
        return index;
    }

    public MolPanel getPanel() {
        return panel;
    }

    public Molecule getMolecule() {
        return molecule;
    }
}
