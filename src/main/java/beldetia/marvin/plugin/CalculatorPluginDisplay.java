package beldetia.marvin.plugin;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the results of a calculator plugin.
 */
public class CalculatorPluginDisplay {

    private final CalculatorPlugin plugin;

    public CalculatorPluginDisplay(CalculatorPlugin plugin) {
        this.plugin = plugin;
    }

    public CalculatorPlugin getPlugin() {
        return plugin;
    }

    /** Shows the results of the plugin's last run in a window over the component. */
    public void showResults(Component parent, String title) {
        JTextArea text = new JTextArea(plugin.getResultText(), 12, 40);
        text.setEditable(false);
        JOptionPane.showMessageDialog(parent, new JScrollPane(text), title, JOptionPane.PLAIN_MESSAGE);
    }
}
