/*
 * Copies the selected cell's document from a view panel to the clipboard in MRV form, using that
 * cell's painter.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class CopyMrvAction extends MAction {

    /**
     * Serves both as the action name and as the resource key for its label.
     */
    private static final String ID_COPY_MRV = "copyMRV";

    private MolPanel molPanel;

    public CopyMrvAction(ResourceBundle rc, MolPanel molPanel) {
        super(ID_COPY_MRV, rc.getString(ID_COPY_MRV));
        this.molPanel = molPanel;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        // Panels that are not a ViewPanel make this action do nothing.
        if (molPanel instanceof ViewPanel) {
            ViewPanel viewPanel = (ViewPanel) molPanel;
            // The painter is fetched before the document is checked, so the lookup runs even when
            // no cell is selected.
            int icell = viewPanel.getSelectedCellIndex();
            MolPainter painter = viewPanel.getPainter(icell);
            MDocument document = viewPanel.getDocument(icell);
            // A null document means no cell is selected: an error is reported and nothing is
            // copied.
            if (document == null) {
                viewPanel.getErrorDisplay().error("No cell selected for copying", null);
                return;
            }

            molPanel.putMoleculeAsMRVToClipboard(document, painter);
        }
    }

}
