package beldetia.marvin.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The calculator plugins of the Calculations menu, each with its menu label and its display.
 */
public class CalculatorPluginFactory {

    private final List<String> menus = new ArrayList<>();
    private final List<CalculatorPluginDisplay> displays = new ArrayList<>();

    /** Adds the plugin under the menu label; its index is the number of plugins added before. */
    public void add(String menu, CalculatorPluginDisplay display) {
        menus.add(menu);
        displays.add(display);
    }

    public CalculatorPluginDisplay getDisplay(int index) {
        return displays.get(index);
    }

    public String getMenu(int index) {
        return menus.get(index);
    }
}
