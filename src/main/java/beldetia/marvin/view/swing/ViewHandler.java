package beldetia.marvin.view.swing;

/**
 * Names the classes that serve a view panel.
 */
public class ViewHandler {

    /**
     * @return the print provider printing all cells of the view on as many pages as they need
     */
    public String getMultiPageSupportedPrintProviderClassName() {
        return "beldetia.marvin.modules.print.MultiPageTable";
    }
}
