package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;

/**
 * This class adapts an ITableModel and creates a Word structure with it
 * The class creates a table control in the specified location with the number of rows/columns specified by the model class. 
 */
class WordTable implements ITableAdapter {

	//properties of the table
	XWPFTable _wordTable = null;  //the table control of the word document
	XWPFDocument _wordDoc = null; //the Word document instance to write into
	
	//the model this class represents
	ITableModel _tableModel = null;
	
	/**
	 * Constructor for the WordTable class. Initializes a new instance of the class
	 * @param wordDoc The destination Word document
	 * @param tableModel The table model
	 */
	WordTable(XWPFDocument wordDoc, ITableModel tableModel) {
		_wordDoc = wordDoc; //store the word document
		_tableModel = tableModel; //store the model
		int rowCount = tableModel.getRowCount();
		int colCount = tableModel.getColumnCount();
		
		// Missing paragraphs are padded before the table is created. createTable appends, so the
		// table comes after the padding.
		SetParagraph(tableModel.getSettings().getLocation().getPageNumber());
		_wordTable = _wordDoc.createTable(rowCount, colCount);
		
		
		// Relies on createTable having produced table properties with all border elements present.
		// Each getter result is used without a null check.
		CTTblPr properties = _wordTable.getCTTbl().getTblPr();
		
		CTTblBorders borders = properties.getTblBorders();
		
		borders.getBottom().setColor(StringUtil.GetColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getBottom().setColor(StringUtil.GetColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getBottom().setColor(StringUtil.GetColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getTop().setColor(StringUtil.GetColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getRight().setColor(StringUtil.GetColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getLeft().setColor(StringUtil.GetColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getInsideH().setColor(StringUtil.GetColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getInsideV().setColor(StringUtil.GetColorString(CellFormat.DEFAULT_LINE_COLOR));
	}
	
	/**
	 * Adapts the table given by the view code
	 */
	public void adapt() throws IOException {
		//initialize the row/column looping
		int rowCount = _tableModel.getRowCount();
		int colCount = _tableModel.getColumnCount();
		
		//loop trough the rows
		for(int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			// Rows and cells are indexed from the model counts, which match the size passed to
			// createTable.
			XWPFTableRow row = _wordTable.getRow(rowIndex); //locate the row
			//loop trough the columns
			for(int colIndex = 0; colIndex < colCount; colIndex++) {
				XWPFTableCell cell = row.getCell(colIndex); //locate the cell
				
				//render the cell
				IOfficeCell cellaggregate = new WordTableCell(cell, _tableModel.getItem(rowIndex, colIndex));
				cellaggregate.drawCell();
			}
		}
		
		//the extra carriage return at the end of the table. This ensures, that any paragraph coming after the table will generate.
    	XWPFParagraph p2 = _wordDoc.createParagraph();
		// Without this paragraph, content added after the table would not follow it as a separate
		// paragraph.
		XWPFRun r = p2.createRun();
		r.addCarriageReturn(); //an extra Carriage return after the table to act as a paragraph term
	}
	
	/**
	 * @return Returns the location of this table. Constant location!
	 */
	public Location getLocation() { return _tableModel.getSettings().getLocation(); }

	/**
	 * @return Returns the location of this table. Constant location!
	 */
	public Location getNextLocation() { return _tableModel.getSettings().getLocation(); }
	
	/**
	 * Ensures that the location specified paragraph exists. 
	 * If the paragraph not exists in the Word document in the desired position (eg. paragraph is not yet initialized) it creates a new one
	 * and call itself again to check whether the newly inserted paragraph solved the problem. The method generates all paragraphs between 0
	 * and location if it necessary. 
	 * @param pageNumber The location of the expected paragraph
	 */
	private void SetParagraph(int pageNumber) {
		// Adds one paragraph holding a page break per call until the paragraph count reaches
		// pageNumber. Example: with 2 paragraphs and pageNumber 5, three paragraphs are added over
		// four calls. A pageNumber at or below the count, zero or negative, adds nothing.
		boolean paragraphExists = false;
		
		if(_wordDoc.getParagraphs().size() >= pageNumber) paragraphExists = true;
		
		if(!paragraphExists) {
			XWPFParagraph paragraph = _wordDoc.createParagraph();
			paragraph.createRun().addBreak(BreakType.PAGE);
			SetParagraph(pageNumber);
		}
	}
}
