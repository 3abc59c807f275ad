package beldetia.formats.documents.jchemoffice;

/**
 * The content of a table cell: a text or a molecule.
 */
public interface ICellData {
    Object getValue();
    DataType getType();
    /** The label shown with a structure (the molecule's id), or empty. */
    String getTag();
    void Assign(String text);
    void Assign(IMoleculeData moleculeData);
}
