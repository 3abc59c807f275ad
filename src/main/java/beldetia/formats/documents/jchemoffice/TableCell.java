package beldetia.formats.documents.jchemoffice;

import org.apache.commons.lang.NullArgumentException;

/**
 * Class to build tables.
 *
 * It contains settings, properties, data, methods for describing the table cell
 * formatting and the stored data.
 * A table cell GORM (Generic Object Representation Model) object with formatting
 * informations for this cell.
 */
class TableCell implements ITableCell {
    
	private ICellFormat _cellFormat;
    
	private TableModel _parent;
    
    /**
     * The getter method which gives access to the cell formatting object
     * 
     * @return The cell formatting object for this cell.
     */
    @Override
    public ICellFormat getFormat() {
        return this._cellFormat;
    }
    
    protected ICellData _cellData;
    
    /**
     * The getter method which gives access to the cell data object, 
     * 
     * @return The object with the cell data.
     */
    @Override
    public ICellData getData() {
        return _cellData;
    }
    
    /**
     * The getter method which gives access to the data model parent object, 
     * 
     * @return The parent object of this data model cell.
     */
    @Override
    public ITableModel getParent() {
        return _parent;
    }
    
    /**
     * Constructor of GORM object
     * 
     * @param parent the data model which stores this cell.
     */
    TableCell(TableModel parent){
        // Each cell owns its own format and data objects, created before the parent check. A null
        // parent throws NullArgumentException, and the object is never returned.
        _cellFormat=new CellFormat();
        _cellData=new CellData();
        _parent=null;

        if (parent == null) {
            throw new NullArgumentException(
                    "Parent table model cannot be a NULL object!");
        }

        this._parent = parent;
    }
}
