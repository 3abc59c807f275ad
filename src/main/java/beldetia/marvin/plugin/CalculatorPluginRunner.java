package beldetia.marvin.plugin;

/**
 * Runs the calculator plugin chosen in the Calculations menu.
 */
public interface CalculatorPluginRunner {

    void run(CalculatorPuginParameters data);
}
