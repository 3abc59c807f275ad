package beldetia.marvin.paint.internal.canvas.layers;

import java.awt.Color;

/**
 * Colors use the fourth argument as alpha below 255, so the highlights blend with the drawing
 * underneath. Sizes are in model units; the join radii are multiplied by the transform scale when
 * drawn.
 */
public interface HighlightDisplayConstants
{
    Color DARKBG_HIT_COLOR = new Color(0, 110, 0, 180);
    Color DARKBG_RUBBER_COLOR = new Color(110, 0, 0, 180);
    Color LIGHTBG_HIT_COLOR = new Color(0, 221, 0, 150);
    Color LIGHTBG_RUBBER_COLOR = new Color(221, 0, 0, 150);
    Color MERGE_JOIN_COLOR = new Color(221, 150, 221, 150);
    Color MOBJECT_CONTROLPOINT_HIT_COLOR = new Color(150, 150, 221, 150);
    Color HIT_HINT_COLOR = new Color(120, 120, 120, 120);

    /**
     * Radius of the control point highlight.
     */
    double MOBJECT_CONTROLPOINT_HIGHLIGHT_RADIUS = 77.0 / 300;
    /**
     * Width of the line highlight.
     */
    double MOBJECT_LINE_HIGHLIGHT_WIDTH = 77.0 / 300;
    /**
     * Half width of the primary join axis highlight.
     */
    double PRIMARY_JOIN_HIGHLIGHT_RADIUS = 77.0 / 200;
    /**
     * Half width of the secondary join axis highlight.
     */
    double SECONDARY_JOIN_HIGHLIGHT_RADIUS = 77.0 / 300;
    /**
     * Radius of the atom highlight.
     */
    double ATOM_HIGHLIGHT_RADIUS = 77.0 / 250;
    /**
     * Width of the bond highlight.
     */
    double BOND_HIGHLIGHT_WIDTH = 77.0 / 300;
    /**
     * Radius of the charge highlight.
     */
    double CHARGE_HIGHLIGHT_RADIUS = 77.0 / 400;

    /**
     * Radius of the no-structure highlight.
     */
    double NOSTRUCTURE_HIGHLIGHT_RADIUS = 77.0 / 150;

    /**
     * Rim of the highlight of S-group related atoms.
     */
    double SGROUP_RELATED_ATOMS_HIGHLIGHT_RIM = 77.0 / 750;
}
