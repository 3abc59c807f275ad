package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;

/**
 * An edit of the document that gives no result.
 */
public interface RunnableSketchCommand {

    void execute(EditorContext context);
}
