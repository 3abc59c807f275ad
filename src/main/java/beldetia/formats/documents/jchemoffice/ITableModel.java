package beldetia.formats.documents.jchemoffice;

/**
 * A table of cells with the settings of its insertion.
 */
public interface ITableModel {
    int getRowCount();
    int getColumnCount();
    ITableCell getItem(int rowIndex, int colIndex);
    ISettings getSettings();
}
