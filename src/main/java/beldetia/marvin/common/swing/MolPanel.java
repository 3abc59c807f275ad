package beldetia.marvin.common.swing;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base of the panels showing molecules.
 */
public class MolPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(MolPanel.class.getName());

    /**
     * @return shows an error in a message dialog (without a display: in the log)
     */
    public ErrorDisplay getErrorDisplay() {
        return (message, t) -> {
            LOG.log(Level.WARNING, message, t);
            if (!GraphicsEnvironment.isHeadless()) {
                String detail = (t == null || t.getMessage() == null) ? "" : "\n" + t.getMessage();
                JOptionPane.showMessageDialog(this, message + detail, "Error", JOptionPane.ERROR_MESSAGE);
            }
        };
    }
}
