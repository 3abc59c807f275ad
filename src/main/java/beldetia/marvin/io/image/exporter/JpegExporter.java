/*
 * Fixes the image exporter to ImageIO's "jpeg" format, painting into RGB images without alpha.
 */
package beldetia.marvin.io.image.exporter;

import beldetia.marvin.io.image.ImageExporter;

import java.awt.image.BufferedImage;

/**
 * Writes molecules as JPEG images.
 */
public class JpegExporter extends ImageExporter {

    public JpegExporter() {
        super("jpeg", BufferedImage.TYPE_INT_RGB);
    }
}
