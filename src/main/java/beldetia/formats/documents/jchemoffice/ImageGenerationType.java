/*
 * Chooses how MolConverter renders images: through an ImageExporter or through a formatting
 * string.
 */
package beldetia.formats.documents.jchemoffice;

public enum ImageGenerationType
{
    ImageWriter, 
    FormattingString
}
