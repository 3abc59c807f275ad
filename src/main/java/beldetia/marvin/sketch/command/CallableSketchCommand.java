package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;

/**
 * An edit of the document that gives a result, run by {@code SketchPanel.execute}.
 *
 * @param <V> the type of the result
 */
public interface CallableSketchCommand<V> {

    /**
     * This runs the edit against the context and returns its result.
     */
    V call(EditorContext context);
}
