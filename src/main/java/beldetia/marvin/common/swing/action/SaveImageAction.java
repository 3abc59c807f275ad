package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: save the picture as an image file. Choosing it does nothing (MAction's default).
 */
public class SaveImageAction extends MAction {

    private static final long serialVersionUID = 1L;

    public SaveImageAction(ResourceBundle rc, MolPanel p) {
        // The id doubles as the bundle key; a missing key makes getString throw
        // MissingResourceException.
        super("saveImage", rc.getString("saveImage"));
    }
}
