/*
 * Turns molecule data into image bytes that can be embedded in documents. convertMolToImage picks
 * one of two routes from the settings' ImageGenerationType. The first is a format string whose w
 * and h size tokens are rewritten by findAndReplaceSizeString. The second is an ImageExporter
 * whose size fields are set by reflection. A failure on either route gives an image carrying an
 * error message instead, and getPictureType labels the resulting bytes as PNG or JPEG for POI.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.CloseableWriter;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.marvin.io.image.ImageExporter;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.Document;

final class MolConverter
{
    public static byte[] convertMolToImage(IMoleculeData moleculeData, ISettings settings, int width, int height) {
        byte[] molImage = null;
        try {
            
            if (settings.getImageGenerationMethod() == ImageGenerationType.FormattingString) {
                String imageFormat = settings.getImageSettings();
                    imageFormat = findAndReplaceSizeString(imageFormat, "w", width);
                    imageFormat = findAndReplaceSizeString(imageFormat, "h", height);
                    
                molImage = MolExporter.exportToBinFormat(moleculeData.getMolecule(), imageFormat);
            }
            else {                
                molImage = exportImage(moleculeData, settings.getImageWriter(), width, height);
            }
        } catch (Exception exception) {
			// Failures from either route are turned into an error image of the requested size
			// instead of reaching the caller.
			molImage =  generateErrorImage(width, height);
		} 
        
        return molImage;
    }
        
    private static byte[] exportImage(IMoleculeData moleculeData, ImageExporter imageWriter, int width, int height) 
    		throws NoSuchFieldException, IllegalAccessException, IOException, MolFormatException {
    	
    	// the exporter's size fields are private, so they are set by reflection at double size
    	Field field = ImageExporter.class.getDeclaredField("width");
        field.setAccessible(true);
        // For example, a 200 by 100 request sets the exporter to 400 by 200.
        field.setInt(imageWriter, width * 2);
        
        field = ImageExporter.class.getDeclaredField("height");
        field.setAccessible(true);
        field.setInt(imageWriter, height * 2);
        
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        CloseableWriter<Molecule> writer = imageWriter.createWriter(stream);
        try {
        	
			writer.write(moleculeData.getMolecule());
			stream.flush();
	    	return stream.toByteArray();
        }
        finally {
        	// The bytes are copied out before the writer is closed in the finally block.
        	writer.close();
        }
    }
    
    /**
     * Generates a byte array with the given size that contains the error message.
     */
    static byte[] generateErrorImage(int width, int height) {
        String errorMessage = "Invalid molecule!";
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics graphics =  bufferedImage.getGraphics();
        // An alpha of 1 out of 255 leaves the background almost fully transparent behind the red
        // text.
        graphics.setColor(new Color(0, 0, 0, 1));
        graphics.fillRect(0, 0, width, height);

        graphics.setColor(Color.RED);
        graphics.setFont(new Font("Arial", Font.PLAIN, 10));

        graphics.drawString(errorMessage, 10, 10);
        try {
        	ByteArrayOutputStream png = new ByteArrayOutputStream();
        	ImageIO.write(bufferedImage, "png", png);
        	return png.toByteArray();
        }
        catch (Exception exception) {
        	// If PNG encoding fails, the raw ABGR raster of a blank image is returned instead, at
        	// four bytes per pixel, so 100 by 50 gives 20000 bytes of unencoded data.
        	BufferedImage bufferedImageEmpty = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        	return ((DataBufferByte)bufferedImageEmpty.getRaster().getDataBuffer()).getData();
        }
    }
    
    /**
     * Returns the POI picture type of the image bytes: PNG or JPEG.
     */
    static int getPictureType(byte[] image) {
        // A PNG signature holds the letters P, N and G at offsets 1 to 3, and any other content,
        // including the raw raster fallback, is reported as JPEG.
        boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        return png ? Document.PICTURE_TYPE_PNG : Document.PICTURE_TYPE_JPEG;
    }

    /**
     * Finds in the setting string the string that describes the size of the image. 
     * If it does not find anything it adds this string. Returns the 
     * modified string.
     */
    static String findAndReplaceSizeString(String settings, String widthOrheight, int value) {
        String newSize = String.format("%s%d", widthOrheight, value);
        // Matches the letter followed by digits only when a comma or the end of the string comes
        // next. For settings png:w100,h50, letter w and value 300, it finds w100 and returns
        // png:w300,h50.
        String regexp = "[%s][0-9]*(?=[,]|$)";
        regexp = String.format(regexp, widthOrheight);
        Pattern word = Pattern.compile(regexp);
        Matcher match = word.matcher(settings);
        
        if (match.find()) {
            int start = match.start();
            int end = match.end();
            
            return settings.substring(0, start) + newSize + settings.substring(end);
        }
        // With no match, for example settings png with h set to 200, the token is appended after a
        // comma, giving png,h200.
        return settings + "," + newSize;
    }
}
