package beldetia.marvin.sketch.tool;

/**
 * The holder of the current editor tool (the editor panel).
 */
public interface ToolOwner {

    /**
     * SketchMode keeps its owner in a transient field, so a deserialized tool no longer has one.
     */
    EditorTool getTool();
}
