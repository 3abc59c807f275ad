package beldetia.marvin.util;

import beldetia.marvin.view.swing.PrintMode;

/**
 * Prints some content: set the content, ask the settings from the user, then print.
 */
public interface PrintControl {

    /**
     * @throws ClassCastException when the content is not of the type the printer handles
     */
    void setContent(Object content) throws ClassCastException;

    /**
     * @throws CancelPrintException when the user cancels a settings dialog
     */
    void initSettings(PrintMode printMode) throws CancelPrintException;

    /**
     * This is called after setContent and initSettings.
     */
    void doPrint();
}
