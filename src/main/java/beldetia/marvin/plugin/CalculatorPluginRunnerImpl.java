/*
 * Decides how to start a calculator plugin. If the license allows the plugin's product only in
 * demo mode and a demo page is mapped for the plugin's class, it shows a dialog offering that
 * page. Otherwise it hands the call to DemoCalculatorPluginRunner. The class-to-URI map is read
 * once, at class initialization, from a properties resource beside this class. Plugin failures are
 * reported on the panel's error display.
 */
package beldetia.marvin.plugin;

import beldetia.license.LicenseHandler;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.Properties;

public class CalculatorPluginRunnerImpl implements CalculatorPluginRunner {

    /**
     * Keys are fully qualified plugin class names and values are URI strings. A read failure here
     * is thrown during class initialization, so this class cannot be used at all.
     */
    private static final Map<String, String> CALC_DEMO_PAGES = readCalculatorDemoPages(CalculatorPluginRunnerImpl.class
        .getResourceAsStream("calculatordemos.properties"));

    @Override
    public void run(CalculatorPuginParameters data) {
        try {
            CalculatorPluginDisplay display = data.getFactory().getDisplay(data.getIndex());
            CalculatorPlugin plugin = display.getPlugin();
            String className = plugin.getClass().getName();
            // Both tests are needed, because a demo-only product with no mapped page falls through
            // to the normal runner below.
            if (LicenseHandler.getInstance().isDemoModePluginOnly(plugin.getProductName())
            	&& CALC_DEMO_PAGES.containsKey(className)) {
                DemoPageDialog demoPageDialog = new DemoPageDialog(plugin.getProductName(), data.getPanel());
                // Only an explicit GO_TO_DEMO choice opens the browser, while CANCEL or closing
                // the dialog does nothing.
                if (demoPageDialog.show() == DemoPageDialog.Option.GO_TO_DEMO) {
                    DemoPageDialog.openUri(URI.create(CALC_DEMO_PAGES.get(className)));
                }
            } else {
                new DemoCalculatorPluginRunner().run(data);
            }
        } catch (PluginException e) {
            // The message joins the plugin's menu entry and the exception text with the platform
            // line separator, and passes e.getException() along as the detail.
            data.getPanel()
                .getErrorDisplay()
                .error("Cannot run plugin: "
                        + data.getFactory().getMenu(data.getIndex()) + System.getProperty("line.separator") + e.getMessage(),
                    e.getException());
        }
    }

    /**
     * Loads the stream as Java properties and returns them as an immutable String map; an I/O
     * failure becomes IllegalArgumentException.
     */
    private static Map<String, String> readCalculatorDemoPages(InputStream stream) {
        Properties prop = new Properties();
        try {
            prop.load(stream);
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid stream for calculator demo pages.", e);
        }
        return Maps.fromProperties(prop);
    }

}
