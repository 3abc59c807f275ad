package beldetia.formats.documents.jchemoffice;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCustomerDataList;

/**
 * The class which stores all the implementation specific data, formatting
 * methods, properties, table and cell handling methods for any PowerPoint
 * document.
 *
 * @see IOfficeCell
 * @see ITableAdapter
 */
class PowerPointTable implements ITableAdapter {
    /**
     * All cells of the table are drawn as children of this one group shape on a single slide.
     * adapt() sizes and scales the group as a whole.
     */
    private final XSLFGroupShape _tableGroup;
    private final int _rowCount, _columnCount;
    XSLFSlide _slide;
    Location _location;
    XMLSlideShow _pptx;
    Location _nextLocation;

    private final IOfficeCell[][] _table;

    /**
     * Constructor of the PPTX table adapter class.
     *
     * @param pptx       The PPTX document on which a new table should be added to the
     *                   selected slide.
     * @param tableModel which describes the cells and formatting of the table
     */
    public PowerPointTable(XMLSlideShow pptx, ITableModel tableModel) {
        this._pptx = pptx;
        this._location = tableModel.getSettings().getLocation();
        this._nextLocation = tableModel.getSettings().getLocation();
        this._slide = getSlide(this._location);

        // The group is created on the slide chosen by the table's page number. The constructor
        // adds no other shape to the slide.
        this._tableGroup = this._slide.createGroup();

        this._table =
                new PowerPointCell[tableModel.getRowCount()][tableModel.getColumnCount()];

        this._rowCount = tableModel.getRowCount();
        this._columnCount = tableModel.getColumnCount();

        // Cells start on a grid of 100 by 100 from the table location. At location (50, 20), cell
        // (1, 2) starts at (250, 120).
        int x = this._location.getX(), y = this._location.getY();

        for (int i = 0; i < this._rowCount; i++) {
            x = this._location.getX();

            for (int j = 0; j < this._columnCount; j++) {
                // Point(i, j) holds the grid position as row then column, not as x then y.
                PowerPointCell cell =
                        new PowerPointCell(this, pptx, this._slide,
                                this._tableGroup, tableModel.getItem(i, j),
                                new Point(i, j));

                cell.setLocation(new Point(x, y));
                cell.setHeight(100);
                cell.setWidth(100);

                this._table[i][j] = cell;
                x += 100;
            }

            y += 100;
        }
    }

    /**
     * Gets an existing slide which has minimum the same number of slides as
     * given.
     *
     * @param location which contains the page number which describes the slide
     *                 position within the document.
     * @return the slide which already exists or created if the page number is
     * larger than the existing number of slides.
     */
    private XSLFSlide getSlide(Location location) {
        // Page numbers are zero-based slide indexes and must not be negative. When the number is
        // at or past the slide count, flagged slides are appended until the last index equals it.
        // With 2 slides and page 4, slides 2, 3 and 4 are created.
        XSLFSlide slide = null;

        if (this._pptx.getSlides().length > location.getPageNumber()) {
            slide = this._pptx.getSlides()[location.getPageNumber()];
        } else {
            // If the page number is larger than the existing numbers of
        	// slides, We have to create the slide and flag it as empty.
        	// Later, if we found out that this slide has been left as empty,
        	// we simply remove it from the list of slides.
            while (this._pptx.getSlides().length - 1 != location.getPageNumber()) {
                XSLFSlide newSlide = this._pptx.createSlide();
                PowerPointUtility.FlagEmptySlide(newSlide);
            }

            // The slide now exists, so this second call takes the first branch and returns it.
            slide = this.getSlide(location);
        }

        return slide;
    }

    /**
     * Sets the table size, the table size calculated and changed by the method.
     */
    @Override
    public void adapt() throws IOException {
    	// Getting the table size using the cell informations.
        int coordX = 100000, coordY = 100000, width = 0, height = 0;
        
        // The scan finds the smallest cell x and y as the group origin. The width is the widest
        // row's sum of cell widths, and the height is the sum of each row's tallest cell. A 2 by 3
        // table of default cells gives width 300 and height 200.
        for (int i = 0; i < this.getRowCount(); i++) {
            int rowWidth = 0, rowHeight = 0;
            for (int j = 0; j < this.getColumnCount(); j++) {
                PowerPointCell cellInfo = (PowerPointCell) this.getCell(i, j);
                // Each cell is drawn before its position and size are read.
                cellInfo.drawCell();

                if (cellInfo.getLocation().x < coordX) {
                    coordX = cellInfo.getLocation().x;
                }

                if (cellInfo.getLocation().y < coordY) {
                    coordY = cellInfo.getLocation().y;
                }

                rowWidth += cellInfo.getWidth();

                if (cellInfo.getHeight() > rowHeight) {
                    rowHeight = cellInfo.getHeight();
                }
            }

            if (rowWidth > width) {
                width = rowWidth;
            }

            height += rowHeight;
        }
        
        ArrayList<Tag> sizeTag = new ArrayList<Tag>();
        
        // Adding custom properties to the table group to store the 
        // table parameters such as the number of rows and columns.
        sizeTag.add(new Tag("ROW", String.valueOf(this.getRowCount())));
        // ROW and COL are stored on the group itself, so the table dimensions stay readable from
        // the saved shape.
        sizeTag.add(new Tag("COL", String.valueOf(this.getColumnCount())));
        
        try
        {
        	CTCustomerDataList ctCustomerDataList = null;
            
            // An existing customer data list on the group is reused, so tags are added alongside
            // any entries already present.
            if (this._tableGroup.getXmlObject().getNvGrpSpPr().getNvPr().getCustDataLst() != null)
            	ctCustomerDataList = this._tableGroup.getXmlObject().getNvGrpSpPr().getNvPr().getCustDataLst();
            else
            	ctCustomerDataList = this._tableGroup.getXmlObject().getNvGrpSpPr().getNvPr().addNewCustDataLst();
            
            TagHandlerUtility.attachTagsToShape(this._pptx, this._slide, ctCustomerDataList, sizeTag);
        }
        catch (Exception e)
        {
        	throw new IOException("Unable to add row/column tag to the PPT stream cell", e);
        }
        
        // Setting the size for the table group here to make sure the 
        // coordinates and the table anchors are already revised.
        this._tableGroup.setAnchor(new Rectangle(coordX, coordY, width, height));
        // The anchor and the interior anchor are the same rectangle, so child coordinates map one
        // to one onto slide coordinates until the scaling below changes only the outer anchor.
        this._tableGroup.setInteriorAnchor(new Rectangle(coordX, coordY, width, height));
        
        // The table height is so big that we need to calculate the next
        // location on a new page.
        if (coordY + height > (this._pptx.getPageSize().getHeight() * 1.5)) {
        	this._nextLocation.setPageNumber(this._location.getPageNumber() + 1);
        	this._nextLocation.setX(coordX);
        	this._nextLocation.setY(0);
        } else { 
	        // The next location is simply the next row in the table.
	        this._nextLocation.setY(coordY + height + 5);
	        this._nextLocation.setX(coordX);
        }
        
        // Locking the aspect ratio of the group.
        this._tableGroup.getXmlObject().getNvGrpSpPr().getCNvGrpSpPr()
        		.addNewGrpSpLocks().setNoChangeAspect(true);
        
        // When the group runs past the right edge, its width and height are scaled by pageWidth /
        // (x + width), and x and y are kept. For a page 720 wide, x 100 and width 800, the
        // multiplier is 0.8 and the new width is 640.
        if(this._tableGroup.getAnchor().getMinX() + 
        		this._tableGroup.getAnchor().getWidth() > 
        			this._pptx.getPageSize().width) {
        	
        	double realWidth = this._tableGroup.getAnchor().getMinX() + 
            		this._tableGroup.getAnchor().getWidth();
            double multiplier = this._pptx.getPageSize().width / realWidth;
            
        	int newWidth = (int)(this._tableGroup.getAnchor().getWidth() * multiplier);
        	int newHeight = (int)(this._tableGroup.getAnchor().getHeight() * multiplier);
        	
        	this._tableGroup.setAnchor(new Rectangle(
            		(int)this._tableGroup.getAnchor().getMinX(), 
            		(int)this._tableGroup.getAnchor().getMinY(), 
            		newWidth, newHeight));
        }
        
        // This check uses the anchor as possibly already shrunk by the width check above.
        if(this._tableGroup.getAnchor().getMinY() + 
        		this._tableGroup.getAnchor().getHeight() > 
        			this._pptx.getPageSize().height) {
        	
        	double realHeight = this._tableGroup.getAnchor().getMinY() + 
            		this._tableGroup.getAnchor().getHeight();
            double multiplier = this._pptx.getPageSize().height / realHeight;
            
            int newWidth = width;
            
            // With exactly two columns, the width becomes half the page width regardless of the
            // multiplier. Otherwise the width is scaled like the height.
            if (this.getColumnCount() == 2) {
            	newWidth = this._pptx.getPageSize().width / 2;
            } else {
            	newWidth = (int)(this._tableGroup.getAnchor().getWidth() * multiplier);
            }
            
        	
        	int newHeight = (int)(this._tableGroup.getAnchor().getHeight() * multiplier);
        	
        	this._tableGroup.setAnchor(new Rectangle(
            		(int)this._tableGroup.getAnchor().getMinX(), 
            		(int)this._tableGroup.getAnchor().getMinY(), 
            		newWidth, newHeight));
        }
    }

    /**
     * Gets the rows of the current PPTX table.
     *
     * @return the number of rows.
     */
    public int getRowCount() {
        return this._rowCount;
    }

    /**
     * Gets the columns of the current PPTX table.
     *
     * @return the number of columns.
     */
    public int getColumnCount() {
        return this._columnCount;
    }

    /**
     * Gets a row from the current PPTX table.
     *
     * @param rowIndex the index of the row which should be retrieved.
     * @return a row from the table.
     */
    public IOfficeCell[] getRow(int rowIndex) {
        return this._table[rowIndex];
    }

    /**
     * Gets a cell from the current PPTX table.
     *
     * @param rowIndex    the row index of the cell which should be retrieved.
     * @param columnIndex the column index of the cell which should be retrieved.
     * @return a single cell from the table.
     */
    public IOfficeCell getCell(int rowIndex, int columnIndex) {
        return this._table[rowIndex][columnIndex];
    }

    @Override
    public Location getLocation() {
        return this._location;
    }

    /**
     * Gets a row height.
     *
     * @param rowIndex a row to calculate the height of.
     * @return the height of the row.
     */
    public int getRowHeight(int rowIndex) {
        // The height of a row is taken from its first cell only.
        IOfficeCell[] row = this.getRow(rowIndex);

        return ((PowerPointCell) row[0]).getHeight();
    }

    /**
     * Sets a new height for the given row.
     *
     * @param rowIndex  the index of the row which should be changed.
     * @param newHeight the new height of the row.
     */
    public void setRowHeight(int rowIndex, int newHeight) {
        // Every cell of the row gets newHeight at the first cell's y, and each later row moves by
        // the difference. Changing a row from 100 to 140 moves all lower rows down by 40. The x
        // positions and widths are unchanged.
        IOfficeCell[] row = this.getRow(rowIndex);
        int verticalLocationOfRow = ((PowerPointCell) row[0]).getLocation().y, horizontalLocationOfCell;

        int originalHeightOfRow = getRowHeight(rowIndex);

        int delta = newHeight - originalHeightOfRow;

        // We process the given row separately.

        for (int i = 0; i < this.getColumnCount(); i++) {
            PowerPointCell cell = (PowerPointCell) this.getCell(rowIndex, i);

            horizontalLocationOfCell = cell.getLocation().x;
            int widthOfCell = cell.getWidth();

            cell.setLocation(new Point(horizontalLocationOfCell,
                    verticalLocationOfRow));
            cell.setWidth(widthOfCell);
            cell.setHeight(newHeight);
        }

        // We relocate the rest of the rows.

        for (int i = rowIndex + 1; i < this.getRowCount(); i++) {
            IOfficeCell[] rowToMove = this.getRow(i);
            // Each later row takes its new y from its first cell, and all of its cells are aligned
            // to that value.
            int y = ((PowerPointCell) rowToMove[0]).getLocation().y + delta;
            int x;
            for (int j = 0; j < this.getColumnCount(); j++) {
                PowerPointCell cell = (PowerPointCell) this.getCell(i, j);
                x = cell.getLocation().x;
                cell.setLocation(new Point(x, y));
            }
        }
    }

	@Override
	public Location getNextLocation() {
		// Before adapt() has run, this is the table's starting location.
		return this._nextLocation;
	}
}
