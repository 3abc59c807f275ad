/*
 * Shows a modal error dialog that says a license problem applies to a product and offers to open a
 * demo site. The message is HTML in a read-only, transparent editor pane, and clicked links open
 * in the system browser through openUri. CalculatorPluginRunnerImpl also calls openUri to open the
 * chosen demo page. show blocks until the user picks a button or closes the window, then maps the
 * result to an Option.
 */
package beldetia.marvin.plugin;

import beldetia.license.LicenseExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class DemoPageDialog {

    private final String productName;
    private final Component parentComponent;

    public DemoPageDialog(String productName, Component parentComponent) {
        this.productName = productName;
        this.parentComponent = parentComponent;
    }

    /**
     * These are the results of show; CLOSED is never offered as a button and only reports a
     * dismissed dialog.
     */
    public enum Option {
        GO_TO_DEMO("Go to demo site"),
        CANCEL("Cancel"),
        CLOSED("Closed");

        private final String buttonName;

        private Option(String buttonName) {
            this.buttonName = buttonName;
        }

        /**
         * JOptionPane labels each option button with its object's toString, so this text is what
         * the user sees.
         */
        @Override
        public String toString() {
            return buttonName;
        }
    }

    public Option show() {
        JPanel infoPanel = getInformationPanel(productName);
        Option[] options = new Option[] {Option.GO_TO_DEMO, Option.CANCEL};
        // With a custom options array, the returned int is an index into that array; GO_TO_DEMO is
        // the preselected button.
        int optionIndex = JOptionPane.showOptionDialog(parentComponent, infoPanel, "Error",
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, Option.GO_TO_DEMO);
        // showOptionDialog returns -1 when the window is closed without a choice, so index 0 maps
        // to GO_TO_DEMO, 1 maps to CANCEL, and -1 maps to CLOSED.
        return optionIndex == -1 ? Option.CLOSED : options[optionIndex];
    }

    private JPanel getInformationPanel(String product) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // Create the editor pane
        JEditorPane editorPane = new JEditorPane();
        // HTMLEditorKit makes the pane render the markup below and turn link clicks into hyperlink
        // events.
        editorPane.setEditorKit(new HTMLEditorKit());
        // Transparent so that the dialog's own background shows behind the text.
        editorPane.setOpaque(false);
        // The HTML kit fires hyperlink events only for a non-editable pane, so without this line
        // the links would not respond.
        editorPane.setEditable(false);
        // Write message
        editorPane.setText(new StringBuilder()
            .append("<html>")
            .append(LicenseExceptionHandler.getInstance().getProblemMessage()).append(" for <b>").append(product)
            .append("</b>.<br>")
            .append("To disable this dialog ")
            .append("<a href=\"http://www.vendor.example/contact-us/\">contact us</a> ")
            .append("to obtain the corresponding license.<br><br>")
            .append("If you would like to try this calculator please visit our demo page.<br>")
            .append("<b>Please do not upload confidential structures to our public server!</b></html>")
            .toString());
        addHyperlinkListener(editorPane);
        // Fixes the pane at 500 by 120 pixels for the dialog's layout.
        editorPane.setPreferredSize(new Dimension(500, 120));
        panel.add(editorPane, BorderLayout.CENTER);
        return panel;
    }

    private void addHyperlinkListener(JEditorPane editorPane) {
        editorPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks act, and ENTERED and EXITED events from hovering are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        // A link whose URL is not a valid URI is printed to standard error and
                        // otherwise ignored.
                        openUri(e.getURL().toURI());
                    } catch (URISyntaxException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens the URI in the default browser; an I/O failure is printed and not rethrown.
     */
    public static void openUri(URI uri) {
        try {
            Desktop.getDesktop().browse(uri);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
