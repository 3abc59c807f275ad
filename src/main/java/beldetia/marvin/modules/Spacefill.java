/*
 * Draws one shaded ball image per colour and caches it, so every atom of that colour shares the
 * same image.
 */
package beldetia.marvin.modules;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Shaded ball images of atoms for the ball and stick and spacefill styles, one per atom colour; the painter
 * scales them to the ball size. The balls are opaque, so the background does not show through.
 */
public class Spacefill {

    private final MolPainter painter;
    private final int size;
    private final Map<Color, Image> images = new HashMap<>();

    public Spacefill(Color background, MolPainter painter, double magnification) {
        this.painter = painter;
        // Image side in pixels is twice the magnification rounded up, at least 8; magnification 10
        // gives 20.
        this.size = Math.max(8, (int) Math.ceil(2.0 * magnification));
    }

    public Image getAtomImage(MolAtom atom, MoleculeGraph mol) {
        Color color = painter.getColor(atom, mol.getDocument());
        // Atoms painted in the foreground colour get a gray ball instead.
        if (color.equals(painter.getColors().getForeground())) {
            color = Color.gray;
        }
        return images.computeIfAbsent(color, this::createBall);
    }

    private Image createBall(Color color) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The gradient is centred up and left of the middle, at 35% of the side, giving the
        // highlight; at size 20 it sits at (7, 7) with radius 15.
        Point2D highlight = new Point2D.Double(size * 0.35, size * 0.35);
        Color[] colors = {Color.white, color, color.darker().darker()};
        // White fades to the atom colour by 45% of the radius and to a twice darkened shade at the
        // edge; NO_CYCLE keeps the edge shade beyond the radius.
        g.setPaint(new RadialGradientPaint(highlight, size * 0.75f, new float[]{0.0f, 0.45f, 1.0f}, colors,
                MultipleGradientPaint.CycleMethod.NO_CYCLE));
        g.fill(new Ellipse2D.Double(0, 0, size, size));
        g.dispose();
        return image;
    }
}
