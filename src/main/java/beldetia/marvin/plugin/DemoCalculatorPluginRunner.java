package beldetia.marvin.plugin;

/**
 * Runs the chosen plugin on the molecule and shows its results.
 */
public class DemoCalculatorPluginRunner {

    public void run(CalculatorPuginParameters data) throws PluginException {
        CalculatorPluginDisplay display = data.getFactory().getDisplay(data.getIndex());
        CalculatorPlugin plugin = display.getPlugin();
        plugin.setMolecule(data.getMolecule());
        plugin.run();
        display.showResults(data.getPanel(), data.getFactory().getMenu(data.getIndex()));
    }
}
