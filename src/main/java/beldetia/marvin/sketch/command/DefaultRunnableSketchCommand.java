package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;

/**
 * Base of the editor commands: records the edit in the history once done.
 */
public abstract class DefaultRunnableSketchCommand implements RunnableSketchCommand {

    /** Whether the edit changes the chemical structure (listeners of the molecule are told). */
    protected boolean isChemicalChange = true;

    /**
     * Call this after the edit. With isChemicalChange false, the edit is recorded without the
     * "mol" event.
     */
    protected void doHistorize(EditorContext context) {
        context.doHistorize(isChemicalChange);
    }
}
