/*
 * Places one table cell on a PowerPoint slide. drawCell first makes sure the parent table's row is
 * at least as tall as the cell format asks, then looks up a renderer by the cell data's type and
 * lets it add shapes to the group shape that holds the table. Renderers anchor their shapes from
 * the cell's location, width and height, so those setters must have run before drawCell. Every
 * rendered shape is tagged with ROW and COL custom data taken from the cell index, x being the row
 * and y the column.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.xslf.usermodel.TextAlign;
import org.apache.poi.xslf.usermodel.TextAutofit;
import org.apache.poi.xslf.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

class PowerPointCell implements IOfficeCell {
	
	private interface IPowerPointCellRenderer {
		public void Render(XMLSlideShow pptx, XSLFSlide slide, PowerPointCell cell, XSLFGroupShape table) throws IOException;
	}
	
	private static class AlignmentRenderer {
		/**
		 * Only the horizontal part of the alignment is used. Default leaves the paragraph
		 * untouched, any Left variant gives LEFT, any Center variant gives CENTER, and every other
		 * value, for example TopRight, falls through to RIGHT.
		 */
		public static void setAlignment(XSLFTextParagraph paragraph, FontAlignment fontAlignment) {
			if (fontAlignment != FontAlignment.Default) {
				if ((fontAlignment == FontAlignment.BottomLeft) ||
					(fontAlignment == FontAlignment.MiddleLeft) ||
					(fontAlignment == FontAlignment.TopLeft)) {
					paragraph.setTextAlign(TextAlign.LEFT);
				} else if ((fontAlignment == FontAlignment.BottomCenter) ||
					(fontAlignment == FontAlignment.MiddleCenter) ||
					(fontAlignment == FontAlignment.TopCenter)) {
					paragraph.setTextAlign(TextAlign.CENTER);
				} else {
					paragraph.setTextAlign(TextAlign.RIGHT);
				}
			}
		}
	}

	private static abstract class PowerPointCellRenderer implements IPowerPointCellRenderer {
	}

	private static class PowerPointCellStructureRenderer extends PowerPointCellRenderer {
		/**
		 * Draws a molecule as a picture sized by the cell format's width and height. When the cell
		 * data carries a tag, a text box showing that tag in 8 point italic blue is laid over the
		 * whole cell, bottom-aligned, and the picture is shrunk to leave room for it. Both shapes
		 * get the generated code as their description so the structure can be recognised in the
		 * slide.
		 */
		public void Render(XMLSlideShow pptx, XSLFSlide slide, PowerPointCell cell, XSLFGroupShape table) throws IOException {
			IMoleculeData moleculeData = (IMoleculeData)cell.getCellModel().getData().getValue();
			ICellFormat format = cell.getCellModel().getFormat();
			final byte molImage[] = MolConverter.convertMolToImage(moleculeData, cell.getCellModel().getParent().getSettings(), format.getWidth(), format.getHeight());

			int idMol = pptx.addPicture(molImage, MolConverter.getPictureType(molImage));
			XSLFPictureShape picMol = table.createPicture(idMol);
			
			final String code = CodeGenerator.generateCode(moleculeData);
			// The same ROW/COL tag list is attached to the text box and again to the picture.
			final ArrayList<Tag> indexTag = new ArrayList<Tag>();
			indexTag.add(new Tag("ROW", String.valueOf(cell.getCellIndex().x)));
			indexTag.add(new Tag("COL", String.valueOf(cell.getCellIndex().y)));
			
			if (!StringUtil.IsNullOrEmpty(cell.getCellModel().getData().getTag())) {
				XSLFTextBox molId = table.createTextBox();
				molId.setAnchor(new java.awt.Rectangle(cell.getLocation().x, cell.getLocation().y, cell.getWidth(), cell.getHeight()));
				molId.setLineColor(cell.getCellModel().getFormat().getLineColor());				
				molId.setVerticalAlignment(VerticalAlignment.BOTTOM);
				molId.setTextAutofit(TextAutofit.NORMAL);				
				XSLFTextParagraph molIdTextParagraph = molId.addNewTextParagraph();
				FontAlignment alignment = format.getAlignment();
				AlignmentRenderer.setAlignment(molIdTextParagraph, alignment);
				XSLFTextRun molIdTextRun = molIdTextParagraph.addNewTextRun();
				// setAlignment leaves Default untouched, so here the ID text is right-aligned by
				// default.
				if (alignment == FontAlignment.Default) {
					molIdTextParagraph.setTextAlign(TextAlign.RIGHT);
				}
				molIdTextRun.setText(cell.getCellModel().getData().getTag());
				molIdTextRun.setItalic(true);
				molIdTextRun.setFontColor(Color.BLUE);
				molIdTextRun.setFontSize(8.0);

				((CTShape)molId.getXmlObject()).getNvSpPr().getCNvPr().setDescr(code);

				((CTShape)molId.getXmlObject()).getNvSpPr().getCNvSpPr().addNewSpLocks().setNoChangeAspect(true);
				
				try {
					TagHandlerUtility.attachTagsToShape(pptx, slide, ((CTShape)molId.getXmlObject()).getNvSpPr().getNvPr().addNewCustDataLst(), indexTag);
				} catch (Exception ex) {
					throw new IOException("Unable to add row/col index tag to the cell frame in the stream", ex);
				}
				
				// The picture is shrunk so that the ID text at the bottom of the cell stays visible.
				picMol.setAnchor(new java.awt.Rectangle(cell.getLocation().x + 6, cell.getLocation().y, cell.getWidth() - PowerPointCell.ID_CORRECTION_SIZE, cell.getHeight() - PowerPointCell.ID_CORRECTION_SIZE));
			} else {
				// Without a tag the picture fills the whole cell and takes the format's line color
				// itself, since no text box frames it.
				picMol.setAnchor(new java.awt.Rectangle(cell.getLocation().x, cell.getLocation().y, cell.getWidth(), cell.getHeight()));
				picMol.setLineColor(cell.getCellModel().getFormat().getLineColor());
			}			
			
			((CTPicture)picMol.getXmlObject()).getNvPicPr().getCNvPr().setDescr(code);
				
			// Any failure while writing the tags is rethrown as an IOException so drawCell reports
			// a single exception type.
			try {
				TagHandlerUtility.attachTagsToShape(pptx, slide, ((CTPicture)picMol.getXmlObject()).getNvPicPr().getNvPr().addNewCustDataLst(), indexTag);
			} catch (Exception ex) {
				throw new IOException("Unable to add row/col index tag to the picture in the stream", ex);
			}
		}
	}

	private static class PowerPointCellTextRenderer extends PowerPointCellRenderer {
		/**
		 * Draws a text cell as a text box filling the cell, with the format's line, fill and fore
		 * colors and font size. The text is the toString of the cell value.
		 */
		public void Render(XMLSlideShow pptx, XSLFSlide slide, PowerPointCell cell, XSLFGroupShape table) throws IOException {
			ICellFormat format = cell.getCellModel().getFormat();
			XSLFTextBox textBox= table.createTextBox();
			textBox.setAnchor(new java.awt.Rectangle(cell.getLocation().x, cell.getLocation().y, cell.getWidth(), cell.getHeight()));
			textBox.setLineColor(format.getLineColor());
			textBox.setFillColor(format.getBackColor());
			textBox.setTextAutofit(TextAutofit.NORMAL);
			
			XSLFTextParagraph textParagraph = textBox.addNewTextParagraph();
			FontAlignment alignment = format.getAlignment();
			AlignmentRenderer.setAlignment(textParagraph, alignment);
			
			XSLFTextRun textRun = textParagraph.addNewTextRun();
			textRun.setText(cell.getCellModel().getData().getValue().toString());
			textRun.setFontColor(format.getForeColor());
			textRun.setFontSize(format.getFont().getSize());
			textRun.setUnderline(false);

			((CTShape)textBox.getXmlObject()).getNvSpPr().getCNvSpPr().addNewSpLocks().setNoChangeAspect(true);			

			// Tagging the cell with its row/col index
			try {
				// Rows and columns come from the cell index: x is the row and y the column.
				final ArrayList<Tag> indexTag = new ArrayList<Tag>();
				indexTag.add(new Tag("ROW", String.valueOf(cell.getCellIndex().x)));
				indexTag.add(new Tag("COL", String.valueOf(cell.getCellIndex().y)));
				TagHandlerUtility.attachTagsToShape(pptx, slide, ((CTShape)textBox.getXmlObject()).getNvSpPr().getNvPr().addNewCustDataLst(), indexTag);
			} catch (Exception ex) {
				throw new IOException("Unable to add row/col index tag to the cell frame in the stream", ex);
			}
		}
	}

	/**
	 * Amount cut from the picture's width and height when an ID text box is shown. For a 100 by 80
	 * cell at (10, 20) the picture is anchored at (16, 20) with size 88 by 68.
	 */
	private static final int ID_CORRECTION_SIZE = 12;

	private final XMLSlideShow _pptx;

	/**
	 * Shared by all cells and filled once in the static block. Only Structure and Text have
	 * entries, so for any other data type get returns null and drawCell fails with a
	 * NullPointerException.
	 */
	private static HashMap<DataType, IPowerPointCellRenderer> _cellRenderers = new HashMap<DataType, IPowerPointCellRenderer>();
	ITableCell _cellModel;
	Point _index;
	XSLFGroupShape	_formatTable;
	PowerPointTable _parentTable;
	XSLFSlide _slide;
	private Point _location;
	int _height;

	int _width;
	Point _cellIndex;
	
	/**
	 * Only pptx is checked for null. Location, width and height are not set here and must be set
	 * before drawCell.
	 */
	PowerPointCell(PowerPointTable parentTable, XMLSlideShow pptx, XSLFSlide slide, 
		XSLFGroupShape formatTable, ITableCell cellModel, Point cellIndex) {
		if (pptx == null)
			throw new IllegalArgumentException("No pptx document is given in cell constructor!");
		
		_pptx			= pptx;
		_cellModel		= cellModel;
		_formatTable	= formatTable;
		_parentTable	= parentTable;
		_cellIndex		= cellIndex;
		_slide          = slide;
	}

	static {
		_cellRenderers.put(DataType.Structure, new PowerPointCellStructureRenderer());
		_cellRenderers.put(DataType.Text, new PowerPointCellTextRenderer());
	}

	public Point getIndex() {
		return _index;
	}

	public void drawCell() throws IOException {
		setRowSize();
		// setRowSize runs before rendering so the parent table sees the row height this cell
		// needs.
		_cellRenderers.get(_cellModel.getData().getType()).Render(_pptx, _slide, this, _formatTable);
	}

	public ITableCell getCellModel() {
		return _cellModel;
	}

	/**
	 * Only ever grows the row. With a row height of 50 and a format height of 80 the row becomes
	 * 80, while a format height of 40 leaves it at 50. The row is picked by the x of the cell
	 * index.
	 */
	public void setRowSize() {
		ICellFormat format = _cellModel.getFormat();
		int height = _parentTable.getRowHeight(getCellIndex().x);
		
		if (height < format.getHeight())
			_parentTable.setRowHeight(getCellIndex().x, format.getHeight());
	}

	/**
	 * Gets the location of the cell.
	 * @return the location.
	 */
	public Point getLocation() {
		return _location;
	}

	/**
	 * Sets the location of the cell.
	 */
	public void setLocation(Point value) {
		_location = value;
	}

	/**
	 * Gets the height of the cell.
	 * @return the height.
	 */
	public int getHeight() {
		return _height;
	}

	/**
	 * Sets the height of the cell.
	 * @param value New height of the cell.
	 */
	public void setHeight(int value) {
		_height = value;
	}

	/**
	 * Gets the width of the cell.
	 * @return the width.
	 */
	public int getWidth() {
		return _width;
	}

	/**
	 * Sets the width of the cell.
	 * @param value New width of the cell.
	 */
	public void setWidth(int value) {
		_width = value;
	}

	/**
	 * Index of the row/col where the cell is placed.
	 * @return the index of the cell.
	 */
	public Point getCellIndex() {
		return _cellIndex;
	}
	
	public PowerPointTable getParentTable() {
		return _parentTable;
	}
}
