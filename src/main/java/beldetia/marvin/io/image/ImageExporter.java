package beldetia.marvin.io.image;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.CloseableWriter;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.Molecule;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes molecules as raster images (PNG, JPEG): each molecule is painted by a {@link MolPainter}, fitted and
 * centred in a width x height picture on a white background, and written by ImageIO. A molecule without
 * coordinates is drawn from a copy cleaned in 2D.
 * <p>
 * Options (as after the colon in "png:w300,h200"): <code>w</code> width and <code>h</code> height in pixels,
 * comma separated; a later value wins.
 */
public class ImageExporter {

    /** Largest painting scale, so small molecules are not blown up. */
    private static final double MAX_SCALE = 1.5 * MolPainterCommon.DEFAULT_PAINT_SCALE;
    /** Free pixels between the picture's edge and the molecule. */
    private static final int MARGIN = 4;

    private int width = 200;
    private int height = 200;
    private final String imageFormat;
    private final int imageType;

    /**
     * @param imageFormat ImageIO format name ("png", "jpeg")
     * @param imageType   BufferedImage type the format can hold
     */
    public ImageExporter(String imageFormat, int imageType) {
        this.imageFormat = imageFormat;
        this.imageType = imageType;
    }

    /**
     * @return the exporter of a format such as "png" or "jpeg:w300,h200", or null if the format is no image
     */
    public static ImageExporter forFormat(String format) {
        int colon = format.indexOf(':');
        // The format name is trimmed and case-insensitive; "jpg" is accepted as "jpeg".
        String name = (colon < 0 ? format : format.substring(0, colon)).trim().toLowerCase();
        ImageExporter exporter;
        if (name.equals("png")) {
            // No alpha channel, so the background is filled white rather than left transparent.
            exporter = new ImageExporter("png", BufferedImage.TYPE_INT_RGB);
        } else if (name.equals("jpeg") || name.equals("jpg")) {
            exporter = new ImageExporter("jpeg", BufferedImage.TYPE_INT_RGB);
        } else {
            return null;
        }
        if (colon >= 0) {
            exporter.setOptions(format.substring(colon + 1));
        }
        return exporter;
    }

    /**
     * Reads the width and height options.
     */
    public void setOptions(String options) {
        for (String option : options.split(",")) {
            String o = option.trim();
            // Only "w" or "h" followed by digits counts; others such as "x5" or a bare "w" are
            // skipped silently. Digits too large for an int make parseInt throw
            // NumberFormatException.
            if (o.length() > 1 && (o.charAt(0) == 'w' || o.charAt(0) == 'h')
                    && o.substring(1).chars().allMatch(Character::isDigit)) {
                int value = Integer.parseInt(o.substring(1));
                if (o.charAt(0) == 'w') {
                    width = value;
                } else {
                    height = value;
                }
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @return a writer putting one image per molecule into the stream; closing it closes the stream
     */
    public CloseableWriter<Molecule> createWriter(OutputStream stream) {
        return new CloseableWriter<Molecule>() {
            @Override
            public void write(Molecule mol) throws IOException {
                // ImageIO.write returns false when no writer handles the format, which is turned
                // into an IOException. Successive images go back to back into the same stream.
                if (!ImageIO.write(createImage(mol), imageFormat, stream)) {
                    throw new IOException("No image writer for " + imageFormat);
                }
            }

            @Override
            public void close() throws IOException {
                stream.close();
            }
        };
    }

    /**
     * @return the molecule painted into a new image
     */
    public BufferedImage createImage(Molecule molecule) {
        Molecule mol = molecule;
        // Only molecules that have atoms but no coordinates are cleaned, and the cleaning is done
        // on cloneMolecule's result, not on the argument.
        if (mol.getDim() == 0 && mol.getAtomCount() > 0) {
            mol = molecule.cloneMolecule();
            Cleaner.clean(mol, 2);
        }
        BufferedImage image = new BufferedImage(width, height, imageType);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        // The clip keeps painting inside the picture even if the molecule overflows it.
        g.setClip(0, 0, width, height);
        MolPainter painter = new MolPainter(new MolPainterCommon());
        painter.setBackground(Color.white);
        painter.setScreen(new Dimension(width, height));
        painter.setCentralized(true);
        painter.setBoundsFor(mol);
        // MARGIN is taken off each side: a 200x200 image leaves 192x192 for the molecule. The
        // clamp to 1 keeps the room positive for tiny images.
        Dimension room = new Dimension(Math.max(width - 2 * MARGIN, 1), Math.max(height - 2 * MARGIN, 1));
        // The cap at MAX_SCALE keeps a small molecule from being enlarged past 1.5 times the
        // default paint scale.
        painter.setScale(Math.min(painter.maxScale(room), MAX_SCALE));
        // The bounds are computed again at the new scale before painting; the first call only
        // served maxScale.
        painter.setBoundsFor(mol);
        painter.paintMolecule(g, mol);
        g.dispose();
        return image;
    }
}
