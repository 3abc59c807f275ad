package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * This class consumes a table model which has a one element and adapts it to a Word One-Cell structure
 *
 */
class WordSingleCell extends WordCellBase implements ITableAdapter {

	/**
	 * This interface gives back methods for rendering various type of data from a One-Cell table to the Word document
	 */
	private interface IWordSingleCellRenderer {
		public abstract void Render(XWPFDocument toDoc, ITableCell fromData) throws IOException;
	}
	
	/**
	 * Expects the cell value to be an IMoleculeData; any other value fails the cast.
	 */
	private static class WordSingleCellStructureRenderer implements IWordSingleCellRenderer {
		public void Render(XWPFDocument toDoc, ITableCell fromData) throws IOException {
			ICellData dataNode = fromData.getData();
			IMoleculeData moleculeData = (IMoleculeData) dataNode.getValue();
			
			//create an image from the molecule data and add to the document
			XWPFParagraph imageParagraph = toDoc.createParagraph();
			XWPFRun imageRun = imageParagraph.createRun();
			ICellFormat format = fromData.getFormat();
			// The image is rendered at the cell format's width and height. The same values are
			// converted to EMU for the picture: 1 pt = 12700 EMU, so a width of 100 gives 1270000.
			byte[] molImage = MolConverter.convertMolToImage(moleculeData, fromData.getParent().getSettings(), format.getWidth(), format.getHeight());
			InputStream is = new ByteArrayInputStream(molImage);
			try { 
				// The code travels in the picture's descriptive text, which WordDocumentReader
				// reads back from the descr attributes.
				String code = CodeGenerator.generateCode(moleculeData); //generate the alt text which will embed the molecule data when the file created
				imageRun.addPicture(is, MolConverter.getPictureType(molImage), code, Units.toEMU(format.getWidth()), Units.toEMU(format.getHeight())); 
			} catch (InvalidFormatException e) { throw new IOException("Unable to add picture to the stream!", e); }
			
			//create and render the ID
			String id = "10";
			
			//if the id is valid then add it in a new paragraph after the image
			if(!StringUtil.IsNullOrEmpty(id)) {
				XWPFParagraph idParagraph = toDoc.createParagraph();
				XWPFRun idRun = idParagraph.createRun();
				idRun.setText(id);
				idRun.setFontSize(10);
				idRun.setColor(StringUtil.GetColorString(Color.BLUE));
				
				//relate the 2 parts of text to each other
				imageParagraph.getPart().addRelation("1", idParagraph.getPart());
			}
		}
	}
	
	//The collection of registered cell renderers which are responsible for the rendering of various type of content
	private static HashMap<DataType, IWordSingleCellRenderer> _cellRenderers  = new HashMap<DataType, IWordSingleCellRenderer>(); 
	
	//static initializer which sets up some basic cell renderers
	static { _cellRenderers.put(DataType.Structure, new WordSingleCellStructureRenderer()); }
	
	//the Word document instance to write into
	XWPFDocument _wordDoc = null;            
	
	//the paragraph control of the text
	XWPFParagraph _paragraph;
	
	//the model this cell represents
	ITableModel _tableModel;
	
	//the location where this table should be rendered
	Location _location;
	
	//the location where the next table should be rendered
	Location _nextLocation;
	
	/**
	 * Constructor for WordSingleCell. Initializes a new instance 
	 * @param wordDoc The target Word document
	 * @param tableModel The table model
	 */
	WordSingleCell(XWPFDocument wordDoc, ITableModel tableModel) {
		// An empty paragraph is created here, ahead of the paragraphs the renderer adds, so each
		// single cell leaves one blank paragraph before its image.
		_wordDoc = wordDoc;
		_paragraph = _wordDoc.createParagraph();
		_tableModel = tableModel;
	}
	
	/**
	 * Adapts the table
	 */
	public void adapt() throws IOException { drawCell(); }
	
	/**
	 * Draws the single cell of the model
	 * @throws IOException
	 */
	public void drawCell() throws IOException {
		// The renderer is chosen by the data type of cell (0, 0). Only DataType.Structure is
		// registered, so cells of any other type are not supported.
		_cellRenderers.get(_tableModel.getItem(0, 0).getData().getType()).Render(_wordDoc, _tableModel.getItem(0,  0));
	}
	
	/**
	 * @return Returns the location of this table. Constant location!
	 */
	public Location getLocation() { return _tableModel.getSettings().getLocation(); }

	/**
	 * @return Returns the location of this table. Constant location!
	 */
	public Location getNextLocation() { return _tableModel.getSettings().getLocation(); }
}
