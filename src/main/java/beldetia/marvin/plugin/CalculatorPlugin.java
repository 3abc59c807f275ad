package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

/**
 * A calculation run on a molecule from the Calculations menu.
 */
public abstract class CalculatorPlugin {

    /**
     * @return the product name the licence of the plugin is checked under
     */
    public abstract String getProductName();

    public abstract void setMolecule(Molecule molecule);

    public abstract void run() throws PluginException;

    /**
     * @return the results of the last run as text, one line each
     */
    public abstract String getResultText();
}
