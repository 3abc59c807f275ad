/*
 * Extracts molecule data from a Word (.docx) file by reading the alt-text description stored on
 * embedded pictures and decoding it with CodeGenerator into MoleculeMap entries. The constructors
 * load the base-class stream into an XWPFDocument, so every other method can rely on _wordDoc
 * being set. getAllStructures scans table cells through their runs, then scans top-level
 * paragraphs through the AlternateContent drawing path, recording each hit with the body position
 * of its table or paragraph as the page number. isObjectJCO runs the same extraction on a single
 * paragraph or run and returns only the first hit.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WordDocumentReader extends DocumentBase implements IDocumentReader {
	
	XWPFDocument _wordDoc = null; //the document to read from
	
	//Node and attribute names of the drawing markup which carries the embedded image with its metadata
	private final String DRAWING_NODE = "drawing";
	/**
	 * These names are matched against DOM local names, so namespace prefixes in the markup do not
	 * affect the lookup.
	 */
	private final String ALTERNATE_NODE = "AlternateContent";
	private final String INLINE_NODE = "inline";
	private final String DOCPR_NODE = "docPr";
	private final String DESCR_ATTRIBUTE = "descr";
	private final String CHOICE_NODE = "Choice";
	private final String GRAPHIC_NODE = "graphic";
	private final String GRAPHICDATA_NODE = "graphicData";
	private final String WGP_NODE = "wgp";
	private final String PIC_NODE = "pic";
	private final String NVPICPR_NODE = "nvPicPr";
	private final String CNVPR_NODE = "cNvPr";
	
	public WordDocumentReader(String filePath) throws Exception { 
		super(filePath); 
		LoadWordDocument();
	}
	
	public WordDocumentReader(InputStream inputStream) throws Exception { 
		super(inputStream); 
		LoadWordDocument();
	}
	
	/**
	 * Any failure, including an unreadable or non-docx stream, is rethrown as a generic Exception
	 * with the cause kept, so construction fails instead of leaving a reader without a document.
	 */
	private void LoadWordDocument() throws Exception {
		try { 
			_wordDoc = new XWPFDocument(getInputStream());
		} catch(Exception exception) { 
			throw new Exception("Could not open the document!", exception); 
		}
	}
	
	/**
	 * Results come from tables first and then from body paragraphs. Paragraphs inside table cells
	 * are only searched through their runs, and body paragraphs are only searched through the
	 * AlternateContent path.
	 */
	public ArrayList<MoleculeMap> getAllStructures() throws Exception {
		ArrayList<MoleculeMap> moleculeInfos = new ArrayList<MoleculeMap>();
		
		//Check tables
		for(XWPFTable table : _wordDoc.getTables()) { //iterate over all tables in the document
			for(XWPFTableRow row : table.getRows()) { //iterate over all rows in the table
				for(XWPFTableCell cell : row.getTableCells()) { //iterate over all cell in the row belonging to the table
					for(XWPFParagraph paragraph : cell.getParagraphs()) { //iterate over all paragraphs
						// getPosOfTable gives the table's index among the body elements. Every run
						// in every cell of the same table gets this same number as its page
						// number.
						processRunsOfParagraph(moleculeInfos, _wordDoc.getPosOfTable(table), paragraph);
					}
				}
			}
		}
		
		for(XWPFParagraph paragraph : _wordDoc.getParagraphs()) {
			processSharedAddinSingleCellData(moleculeInfos, paragraph);
		}
		
		return moleculeInfos;
	}
	
	private void processRunsOfParagraph(ArrayList<MoleculeMap> moleculeInfos, int originalTablePosition, XWPFParagraph paragraph) throws Exception {
		for(XWPFRun run : paragraph.getRuns()) {
			processRun(moleculeInfos, originalTablePosition, run);
		}
	}

	private void processRun(ArrayList<MoleculeMap> moleculeInfos, int originalTablePosition, XWPFRun run) throws Exception {
		String code = null;
		// If a run holds several native pictures, each loop pass overwrites code, so only the last
		// picture's description is used.
		for (XWPFPicture pic : run.getEmbeddedPictures()) { // check native pictures
			CTPicture ctPicture = pic.getCTPicture();
			code = ctPicture.getNvPicPr().getCNvPr().getDescr();
		}
		// The inline-drawing markup is consulted only when native pictures gave no description, so
		// one run yields at most one code.
		if(StringUtil.IsNullOrEmpty(code)) code = processSharedAddinTableCellData(run); //check pictures stored as drawings
		readMoleculeInfoFromBase64Code(moleculeInfos, originalTablePosition, code);
		
	}

	/**
	 * A null or empty code is skipped. A code whose format CodeGenerator cannot determine (null)
	 * is also skipped without error, so unrelated images with alt text add nothing.
	 */
	private void readMoleculeInfoFromBase64Code(ArrayList<MoleculeMap> moleculeInfos, int originalTablePosition, String code) throws Exception {
		if (!StringUtil.IsNullOrEmpty(code)) {
			String moleculeFormat = CodeGenerator.getMolFormatFromCode(code);
			if (moleculeFormat != null) {
				String moleculeString = CodeGenerator.getMolStringFromCode(code);
				IMoleculeData moleculeData = new MoleculeData(moleculeString, moleculeFormat);
				Location location = new Location();
				location.setPageNumber(originalTablePosition);
				MoleculeMap molInfo = new MoleculeMap(moleculeData, location);
				moleculeInfos.add(molInfo);
			}
		}
	}

	/**
	 * Follows run > drawing > inline > docPr and returns its descr attribute. At each level only
	 * the first child with the matching name is examined.
	 */
	private String processSharedAddinTableCellData(XWPFRun run) {
		Node runNode = run.getCTR().getDomNode();
		Node drawingNode = findChildNodeWithName(runNode, DRAWING_NODE);
		if(drawingNode == null) return null; //no drawing node found
		Node inlineNode = findChildNodeWithName(drawingNode, INLINE_NODE);
		if(inlineNode == null) return null; //no inline node found
		Node docPrNode = findChildNodeWithName(inlineNode, DOCPR_NODE);
		if(docPrNode == null) return null; //no docPr node found
		NamedNodeMap attributes = docPrNode.getAttributes();
		for(int i = 0; i < attributes.getLength(); i++) {
			Node descrAttribute = attributes.item(i);
			if(descrAttribute.getLocalName().equals(DESCR_ATTRIBUTE)) return descrAttribute.getNodeValue();
		}
		return null; //no descr attribute found
	}
	
	/**
	 * Follows run > AlternateContent > Choice > drawing > inline > graphic > graphicData > wgp >
	 * pic > nvPicPr > cNvPr. Each run is handled independently, so one paragraph can produce
	 * several entries, all sharing the paragraph's position.
	 */
	private void processSharedAddinSingleCellData(ArrayList<MoleculeMap> moleculeInfos, XWPFParagraph paragraph) throws Exception {
		Node paragraphNode = paragraph.getCTP().getDomNode();
		
		for(int r = 0; r < paragraphNode.getChildNodes().getLength(); r++) { //the drawing may be in any run
			String code = null;
			Node rNode = paragraphNode.getChildNodes().item(r);
			if(!"r".equals(rNode.getLocalName())) continue; //not a run
			Node alternateNode = findChildNodeWithName(rNode, ALTERNATE_NODE);
			if(alternateNode == null) continue; //no alternate node found
			Node choiceNode = findChildNodeWithName(alternateNode, CHOICE_NODE);
			if(choiceNode == null) continue; //no choice node found
			Node drawingNode = findChildNodeWithName(choiceNode, DRAWING_NODE);
			if(drawingNode == null) continue; //no drawing node found
			Node inlineNode = findChildNodeWithName(drawingNode, INLINE_NODE);
			if(inlineNode == null) continue; //no inline node found
			Node graphicNode = findChildNodeWithName(inlineNode, GRAPHIC_NODE);
			if(graphicNode == null) continue; //no graphic node found
			Node graphicDataNode = findChildNodeWithName(graphicNode, GRAPHICDATA_NODE);
			if(graphicDataNode == null) continue; //no graphicData node found
			Node wgpNode = findChildNodeWithName(graphicDataNode, WGP_NODE);
			if(wgpNode == null) continue; //no wgp node found
			Node picNode = findChildNodeWithName(wgpNode, PIC_NODE);
			if(picNode == null) continue; //no pic node found
			Node nvPicPrNode = findChildNodeWithName(picNode, NVPICPR_NODE);
			if(nvPicPrNode == null) continue; //no nvPicPr node found
			Node cNvPrNode = findChildNodeWithName(nvPicPrNode, CNVPR_NODE);
			if(cNvPrNode == null) continue; //no cNvPr node found
			NamedNodeMap attributes = cNvPrNode.getAttributes();
			for(int i = 0; i < attributes.getLength(); i++) {
				Node descrAttribute = attributes.item(i);
				if(descrAttribute.getLocalName().equals(DESCR_ATTRIBUTE)) {
					code = descrAttribute.getNodeValue();
					break;
				}
			}

			// code stays null when cNvPr has no descr, and readMoleculeInfoFromBase64Code then
			// adds nothing.
			readMoleculeInfoFromBase64Code(moleculeInfos, _wordDoc.getPosOfParagraph(paragraph), code);
		}
    }
	
	/**
	 * Returns the first direct child whose local name equals childNodeName, or null when none
	 * matches. Only direct children are searched, not deeper descendants.
	 */
	private Node findChildNodeWithName(Node parentNode, String childNodeName) {
		for(int i = 0; i < parentNode.getChildNodes().getLength(); i++) {
			if(parentNode.getChildNodes().item(i).getLocalName().equals(childNodeName)) return parentNode.getChildNodes().item(i);
		}
		return null;
	}
    
	/**
	 * Looks for the custom property that WordDocumentWriter.signDocumentAsJCODocument adds under
	 * the same IS_JCO_DOCUMENT name.
	 */
	public boolean isDocumentJCO() {
		if(_wordDoc.getProperties().getCustomProperties().contains(IS_JCO_DOCUMENT)) return true;
		return false;
	}

	/**
	 * Position 0 is passed because a lone paragraph or run has no document position here.
	 * Exceptions from each path are swallowed, so a failing path simply contributes nothing. A
	 * paragraph tries its runs before the AlternateContent path, and the first result wins.
	 * MoleculeMap.Empty means nothing was found.
	 */
	public MoleculeMap isObjectJCO(Object range) {
		if(range instanceof XWPFParagraph || range instanceof XWPFRun) {
			 ArrayList<MoleculeMap> moleculeInfos = new ArrayList<MoleculeMap>();
			if(range instanceof XWPFParagraph) {
				XWPFParagraph paragraph = (XWPFParagraph) range;
				try { processRunsOfParagraph(moleculeInfos, 0, paragraph); } 
				catch (Exception e){}
				try { processSharedAddinSingleCellData(moleculeInfos, paragraph); } 
				catch (Exception e){}
			}
			if(range instanceof XWPFRun) {
				XWPFRun run = (XWPFRun) range;
				try {processRun(moleculeInfos, 0, run);  } 
				catch (Exception e){}
			}
			if (moleculeInfos.size() > 0) {
				return moleculeInfos.get(0);
			}
			else {
				return MoleculeMap.Empty;
			}
		}
		else throw new ClassCastException("The given object is not a valid docx shape!");
	}
}
