package beldetia.formats.documents.jchemoffice;

/**
 * The class which stores information about table cells and the content
 * describing the table layout.
 */
class TableModel implements ITableModel {
    private int _rows = 0, _cols = 0;
    private TableCell[][] _cells = null;
    private final ReportSettings _settings;

    /**
     * Constructor of GORM object
     * 
     * @param rows number of the rows of the table
     * @param cols number of the columns of the table
     */
    TableModel(int rows, int cols) {
        // The model owns one ReportSettings for its whole life. Callers change the table's
        // location through getSettings().
        this._settings = new ReportSettings();

        // Both dimensions must be positive, and they are fixed after construction. For example, 0
        // rows or -1 columns throws IllegalArgumentException.
        if (rows > 0 && cols > 0) {
            this._rows = rows;
            this._cols = cols;
            this._cells = new TableCell[this._rows][this._cols];
        } else {
            throw new IllegalArgumentException("Table must have at least one cell!");
        }
    }

    /**
     * Getter method to retrieve the row number of the table
     * 
     * @return the number of rows in the table
     */
    @Override
    public int getRowCount() {
        return _rows;
    }

    /**
     * Getter method to retrieve the column number of the table
     * 
     * @return the number of columns in the table
     */
    @Override
    public int getColumnCount() {
        return _cols;
    }

    /**
     * Table cell data object getter method. Getting the object which contains 
     * the table cells stored in the current table model object. 
     * 
     * @param rowIndex row index of the required cell
     * @param colIndex column index of the required cell
     * @return The cell from the given coordinates.
     */
    @Override
    public ITableCell getItem(int rowIndex, int colIndex) {
        // Cells are created lazily. The first getItem at a position creates a TableCell, and later
        // calls return that same cell.
        this.checkIfItemExists(rowIndex, colIndex);
        return this._cells[rowIndex][colIndex];
    }

    /**
     * Table model object settings getter method
     * 
     * @return settings of the table model
     */
    @Override
    public ISettings getSettings() {
        return this._settings;
    }

    /**
     * Creates the cell at the given coordinates if it does not exist yet.
     * 
     * @param rowIndex number of row of the chosen cell
     * @param colIndex number of column of the chosen cell
     */
    private void checkIfItemExists(int rowIndex, int colIndex) {
        // Only the upper bounds are checked. A negative index reaches the array access and throws
        // ArrayIndexOutOfBoundsException instead.
        if (rowIndex < this.getRowCount() && colIndex < this.getColumnCount()) {
            ITableCell item = this._cells[rowIndex][colIndex];

            if (item == null) {
                this._cells[rowIndex][colIndex] = new TableCell(this);
            }
        } else {
            throw new IllegalArgumentException("Table does not contain that cell in the range!");
        }
    }
}
