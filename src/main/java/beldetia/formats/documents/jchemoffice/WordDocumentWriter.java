package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import org.apache.poi.POIXMLProperties;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;

/**
 * This class is a wrapper for saving chemical file formats as images to MS Word (.docx) file format
 * in an embedded way.
 * The main method of the class is load() which allows to save the input chemical data to MS Word.
 * There are several load methods in order to support several input types.
 * Before using any of the load methods the class have to be instantiated with the target file path.
 */
public class WordDocumentWriter extends MoleculeWriterBase {
	
	/**
	 * Constants for page orientation setting
	 */
	final static BigInteger _width = new BigInteger("15840");
	/**
	 * Page sizes are in twentieths of a point: 15840 / 1440 = 11 in wide and 12240 / 1440 = 8.5 in
	 * high, a landscape page.
	 */
	final static BigInteger _height = new BigInteger("12240");
	
	/**
	 * The MS Word document to write into
	 */
	XWPFDocument _wordDoc = null;
			
	public WordDocumentWriter(String filePath) throws IOException {
		super(filePath);
		loadWordDocument();
	}
	
	protected WordDocumentWriter(InputStream inputStream, OutputStream outputStream) throws IOException {
		super(inputStream, outputStream);
		loadWordDocument();
	}
	
	protected WordDocumentWriter(OutputStream outputStream) throws IOException { 
		super(outputStream);
		loadWordDocument();
	}
	
	/**
	 * Loads the input data into the Word document object model
	 * @throws IOException In case of any error
	 */
	private void loadWordDocument() throws IOException {
		// A new blank document is created when there is no input to read. Otherwise the existing
		// document is parsed from the input stream.
		if(IsDocumentNew()) _wordDoc = new XWPFDocument();
		else _wordDoc = new XWPFDocument(getInputStream());
	}
	
	/**
	 * Nothing reaches the output until close. The document is written before super.close() so the
	 * output stream is still open.
	 */
	public void close() throws IOException {
		if(_wordDoc != null) _wordDoc.write(super.getOutputStream());
		super.close();
	}
	
	/**
	 * Checks if there is an open WORD document to write in.
	 * @throws IOException
	 */
	private void checkIfThereIsOpenDocumentToWrite() throws IOException {
		if(_wordDoc == null) throw new IOException("Can not write the Word document!");
	}
	
	/**
	 * Each new section becomes a page break in its own paragraph at the end of the document.
	 */
	protected void addNewSectionTo(Location location) throws IOException {
		super.addNewSectionTo(location);
		checkIfThereIsOpenDocumentToWrite(); 
		XWPFParagraph p = _wordDoc.createParagraph();
		XWPFRun r = p.createRun();
		r.addBreak(BreakType.PAGE);
	}

	protected ITableAdapter createTableAdapter(ITableModel tableModel) throws IOException {
		checkIfThereIsOpenDocumentToWrite();
		// The single-cell layout is used only for a 1x1 model when the flag file also allows it.
		// Otherwise even a 1x1 model becomes a WordTable.
		if(isSingleCellTable(tableModel) && WORD_SINGLE_CELL_RENDERING_SUPPORTED()) return new WordSingleCell(_wordDoc, tableModel);
		return new WordTable(_wordDoc, tableModel);
	}
	
	private boolean isSingleCellTable(ITableModel tableModel) { return (tableModel.getRowCount() == 1 && tableModel.getColumnCount() == 1); }
	
	public void addStructure(IMoleculeData molecule, Location location) throws MolFormatException, IOException {
		// With 1 the orientation is left unchanged.
		setOrientation(1);
		super.addStructure(molecule, location);
	}
	
	public void addStructureAndProperties(IMoleculeData molecule, Location location) throws MolFormatException, IOException {
		setOrientation(1);
		super.addStructureAndProperties(molecule, location);
	}
	
	public void addStructures(IMoleculeData[] molecules, Location location, int structurePerPage) throws MolFormatException, IOException {
		setOrientation(structurePerPage);
		super.addStructures(molecules, location, structurePerPage);
	}
	
	public void load(String filePath, int structurePerPage) throws MolFormatException, IOException {
		setOrientation(structurePerPage);
		super.load(filePath, structurePerPage);
	}
	
	public void load(InputStream stream, int structurePerPage) throws MolFormatException, IOException {
		setOrientation(structurePerPage);
		super.load(stream, structurePerPage);
	}
	
	private void setOrientation(int structurePerPage) {
		// Only more than one structure per page switches to landscape, and nothing here switches
		// back. The change is made on the body-level section properties, which are created if
		// absent.
		if(structurePerPage > 1) {
			CTBody body = _wordDoc.getDocument().getBody();
			CTSectPr section = body.getSectPr();
			if (section == null) section = body.addNewSectPr();
			CTPageSz pageSize = section.getPgSz();
			if (pageSize == null) pageSize = section.addNewPgSz();
			pageSize.setOrient(STPageOrientation.LANDSCAPE);
			pageSize.setH(_height);
			pageSize.setW(_width);
		}
	}
	
	/**
	 * Reads the flag file next to the code source location
	 * @return Returns whether the image rendering from MolImages is supported or not
	 */
	private static final boolean WORD_SINGLE_CELL_RENDERING_SUPPORTED()
	{
		try
		{
			final String FLAG = "WORD_SINGLE_CELL_RENDERING_SUPPORTED";
			// The flag name is appended directly to the code source path. For a directory this
			// places the file inside it. For a jar the result is a sibling file whose name starts
			// with the jar's file name.
			File flagFile = new File(WordDocumentWriter.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath() + FLAG);
			if(!flagFile.exists()) return false;
			//Read flag
			BufferedReader reader = new BufferedReader(new FileReader(flagFile));
			try
			{
				// Only the first line is read. An empty file gives null, and parseBoolean turns
				// null or anything other than "true" (any case) into false.
				String flag = reader.readLine();
				return Boolean.parseBoolean(flag);
			}
			finally
			{
				reader.close();
			}
		}
		catch(Exception ex) { return false; }
	}

	protected Location getLastLocation() {
		// The count of body paragraphs serves as the page number, the same measure
		// WordTable.SetParagraph compares against.
		int lastPage = _wordDoc.getParagraphs().size();
		return new Location(0, 0, lastPage);
	}
	
	protected void signDocumentAsJCODocument() throws IOException {
		checkIfThereIsOpenDocumentToWrite();
		POIXMLProperties.CustomProperties customproperties = _wordDoc.getProperties().getCustomProperties();
    	// The property is added only once, so repeated signing leaves a single entry.
    	if(!customproperties.contains(IS_JCO_DOCUMENT)) customproperties.addProperty(IS_JCO_DOCUMENT, true);
	}
}
