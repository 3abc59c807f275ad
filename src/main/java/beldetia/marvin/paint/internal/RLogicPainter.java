package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.FontType;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMoleculeGraphIface;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Paints the R-logic of an R-group query under its bounds: one line per R-group with its occurrence
 * ("R1 &gt; 0", the default occurrence, as the model keeps no other).
 */
public class RLogicPainter {

    private final Rectangle2D bounds;
    private final FontSettings fontSettings;

    public RLogicPainter(Rectangle2D bounds, FontSettings fontSettings) {
        this.bounds = bounds;
        this.fontSettings = fontSettings;
    }

    private static List<String> getLines(MoleculeGraph mol) {
        List<String> lines = new ArrayList<>();
        // Other molecules have no R-groups, so they give no lines and zero height.
        if (mol instanceof RgMoleculeGraphIface) {
            RgMoleculeGraphIface rgmol = (RgMoleculeGraphIface) mol;
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                // Every R-group gets the same default condition, one line each.
                lines.add(rgmol.getRgroupDisplayLabel(i) + " > 0");
            }
        }
        return lines;
    }

    /**
     * @return the height the lines take
     */
    public double getHeight(MoleculeGraph mol) {
        // This must match showRLogic: one font line height per line.
        return getLines(mol).size() * fontSettings.getHeight(null, FontType.Normal);
    }

    public void showRLogic(Graphics2D g, MoleculeGraph mol) {
        float lineHeight = fontSettings.getHeight(null, FontType.Normal);
        float y = (float) bounds.getMaxY();
        g.setFont(fontSettings.getFont());
        for (String line : getLines(mol)) {
            // y is advanced before drawing, so the first baseline is one line height below the
            // bounds and the text stays outside them.
            y += lineHeight;
            g.drawString(line, (float) bounds.getMinX(), y);
        }
    }
}
