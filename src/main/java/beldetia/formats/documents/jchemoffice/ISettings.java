/*
 * Placement and image options for writing a structure: the target Location, plus either an
 * ImageExporter or a formatting string, with ImageGenerationType choosing which one is used.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;

public interface ISettings
{
	public Location getLocation();
	public void setLocation(Location newLocation);
	
	public ImageExporter getImageWriter();	    
	public void setImageWriter(ImageExporter value);
	
	public ImageGenerationType getImageGenerationMethod();	    
	public void setImageGeneration(ImageGenerationType value);
	
	public String getImageSettings();	    
	public void setImageSettings(String value);
	
	public void CopyFrom(ISettings settings);
}
