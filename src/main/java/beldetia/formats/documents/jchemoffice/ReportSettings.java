package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;
import beldetia.marvin.io.image.exporter.JpegExporter;

import org.apache.commons.lang.NullArgumentException;

/**
 * The basic class for input and output settings.
 *
 * Contains properties and methods for storing information about how the page
 * and images should behave inside the document.
 */
public class ReportSettings implements ISettings {
    /**
     * The constructors replace this default Location only when given a non-null one, except the
     * copy constructors, which take the value as given.
     */
    private Location _location;
    private ImageExporter _imageWriter;

    /**
     * BeldeTia Core image writer object which enables a more powerful way to
     * control the image generation.
     *
     * @return the writer that is used for generating images.
     */
    @Override
    public synchronized ImageExporter getImageWriter() {
        // Only the image writer accessors are synchronized. The other properties are read and
        // written without locking.
        return _imageWriter;
    }

    /**
     * Sets the image writer method.
     *
     * @param imageWriter the image writer which will be set.
     */
    @Override
    public synchronized void setImageWriter(ImageExporter imageWriter) {
        // A null writer is rejected here. The constructors instead keep the JPEG default on null,
        // and the copy constructor takes whatever the source returns.
        if (imageWriter == null) {
            throw new NullArgumentException(
                    "Image writer should be speicfied otherwice the report " +
                            "cannot be generated!");
        }

        _imageWriter = imageWriter;
    }

    /**
     * The image generation method which tells how the structure image should be
     * generated.
     *
     * @return the method which is used to generate images of the structures.
     */
    @Override
    public ImageGenerationType getImageGenerationMethod() {
        return _imageGenerationType;
    }

    /**
     * Sets the generation method of the images.
     *
     * @param imageGenerationMethod the method to generate images.
     */
    @Override
    public void setImageGeneration(
            ImageGenerationType imageGenerationMethod) {
        // No null check is made, so a null generation type is stored as given.
        _imageGenerationType = imageGenerationMethod;
    }

    /**
     * Image settings default to an empty string. Only the location-and-string constructor switches
     * the generation type to FormattingString.
     */
    private String _imageSettings = "";
    private ImageGenerationType _imageGenerationType;

    /**
     * Defines one string which will set the image settings or export options
     * via BeldeTia Marvin formatting style string.
     *
     * @return this parameter should contain a formatting string which stores
     *         the image settings which is used in BeldeTia Marvin.
     */
    @Override
    public String getImageSettings() {
        return _imageSettings;
    }

    /**
     * Sets the image settings by using the marvin command string.
     *
     * @param settings the settings which will be parsed by Marvin for creating
     *                 the image.
     */
    @Override
    public void setImageSettings(String settings) {
        _imageSettings = settings;
    }

    /**
     * Initializes the settings with the default values.
     */
    public ReportSettings() {
        // The defaults are a new Location, a JPEG exporter and ImageWriter generation.
        _location = new Location();

        // We use the JPEG exporter as default.
        this._imageWriter = new JpegExporter();

        this._imageGenerationType = ImageGenerationType.ImageWriter;
    }

    /**
     * Initializes the settings with the location of the picture and default
     * values otherwise.
     *
     * @param location the location inside of the slide / page of the document
     *                 to set.
     */
    public ReportSettings(Location location) {
        this();

        if (location != null) {
            this._location = location;
        }
    }

    /**
     * Initializes the settings with the location of the picture and the
     * BeldeTia image writer object.
     *
     * @param location    the location inside of the slide / page of the document
     *                    to set.
     * @param imageWriter the ImageWriter object which will be used for
     *                    generating images.
     */
    public ReportSettings(Location location, ImageExporter imageWriter) {
        this(location);

        if (imageWriter != null) {
            this._imageWriter = imageWriter;
        }
    }

    /**
     * Initializes the settings with the location of the picture and default
     * image generation settings string.
     *
     * @param location the location of the picture.
     * @param settings the image formatting string which will be used to do the
     *                 reformatting of the image.
     */
    public ReportSettings(Location location, String settings) {
        this(location);
        // The default JPEG writer is kept, but the generation type becomes FormattingString, so
        // the settings string is the one used.
        this._imageSettings = settings;
        this._imageGenerationType = ImageGenerationType.FormattingString;
    }

    /**
     * Copy-constructor which receives an object that is used to get the
     * settings.
     *
     * @param settings the object which is used to copy from.
     */
    public ReportSettings(ISettings settings) {
        // This constructor does not call this(), so no defaults apply. Every field takes the
        // source's value, including null.
        _location = settings.getLocation();
        _imageSettings = settings.getImageSettings();
        _imageWriter = settings.getImageWriter();
        _imageGenerationType = settings.getImageGenerationMethod();
    }

    /**
     * Copy- and Set-location-constructor which copies a settings and sets a new
     * global location for the given document writer object.
     *
     * @param location the location of the picture.
     * @param settings the object whose settings will be used.
     */
    public ReportSettings(Location location, ISettings settings) {
        this(settings);
        // The location is set even when null, unlike in ReportSettings(Location).
        this._location = location;
    }

    /**
     * Copies the settings from the given object.
     *
     * @param settings the object which will be cloned.
     */
    @Override
    public void CopyFrom(ISettings settings) {
        // This goes through the setters in order, so a null image writer throws
        // NullArgumentException after the location has already been replaced.
        this.setLocation(settings.getLocation());
        this.setImageWriter(settings.getImageWriter());
        this.setImageSettings(settings.getImageSettings());
        this.setImageGeneration(settings.getImageGenerationMethod());
    }

    /**
     * A property which sets a master location which will always override the
     * location property of the selected representation.
     *
     * @return the master location for adding any kind of object to the
     * document.
     */
    @Override
    public Location getLocation() {
        return this._location;
    }

    /**
     * Sets a master location which will always override the location property
     * of the selected representation. This can be a specific page, section,
     * etc.
     *
     * @param location the location of the picture.
     */
    @Override
    public void setLocation(Location location) {
        // No null check is made here.
        this._location = location;
    }
}
