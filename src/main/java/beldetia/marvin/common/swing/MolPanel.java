package beldetia.marvin.common.swing;

import beldetia.formats.MolExporter;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.MDocument;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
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
            // Logged in every case, so headless runs still record the error.
            LOG.log(Level.WARNING, message, t);
            if (!GraphicsEnvironment.isHeadless()) {
                // The cause's message goes on its own line; nothing is added when t or its message
                // is null.
                String detail = (t == null || t.getMessage() == null) ? "" : "\n" + t.getMessage();
                // The panel is the parent of the dialog.
                JOptionPane.showMessageDialog(this, message + detail, "Error", JOptionPane.ERROR_MESSAGE);
            }
        };
    }

    /**
     * Puts the primary molecule of the document (shown by the painter) on the clipboard as MRV text.
     */
    public void putMoleculeAsMRVToClipboard(MDocument document, MolPainter painter) {
        try {
            String mrv = MolExporter.exportToFormat(document.getPrimaryMolecule(), "mrv");
            getClipboard().setContents(new StringSelection(mrv), null);
        } catch (IOException e) {
            // An export failure is reported through the error display rather than thrown.
            getErrorDisplay().error("Cannot copy as MRV.", e);
        }
    }

    /**
     * @return the system clipboard
     */
    protected Clipboard getClipboard() {
        // Taken from the panel's toolkit; subclasses may supply another clipboard.
        return getToolkit().getSystemClipboard();
    }
}
