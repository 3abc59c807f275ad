package beldetia.formats.documents.jchemoffice;

/**
 * The kind of a table cell's content.
 */
public enum DataType {
    Structure,
    Text
}
