/*
 * Fills an Apache POI Word table cell from a table-cell model. drawCell looks up a renderer for
 * the model data's DataType in a static map. The renderer writes content into the cell's first
 * paragraph, or into a new one if the cell has none. formatCell then sets the background color,
 * raises the row height if needed, sets the cell width and sets the vertical alignment. Structure
 * data becomes a molecule picture sized from the cell format, optionally followed by its tag text,
 * and Text data becomes one styled run.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

/**
 * Converts a ICellData to XWPFTableCell
 *
 */
class WordTableCell extends WordCellBase {

    /**
     * Strategy for writing one kind of cell data into a Word cell; implementations report content
     * that cannot be added as IOException.
     */
    private static interface IWordCellRenderer {
        void Render(XWPFTableCell toCell, ITableCell fromData) throws IOException;
    }

    private static class WordCellStructureRenderer implements IWordCellRenderer {
        @Override
        public void Render(XWPFTableCell toCell, ITableCell fromData) throws IOException {
            ICellData dataNode = fromData.getData();
            // Structure data is routed here by the renderer map, and its value is expected to be
            // an IMoleculeData.
            IMoleculeData moleculeData = (IMoleculeData) dataNode.getValue();            
            List<XWPFParagraph> list = toCell.getParagraphs();
            XWPFParagraph cellParagraph = null;
            // An existing first paragraph is reused so the picture lands there rather than in an
            // extra paragraph below it.
            if (list.size() > 0) {
                cellParagraph = list.get(0);
            } else {
                cellParagraph = toCell.addParagraph();
            }            
            XWPFRun imageRun = cellParagraph.createRun();
            ICellFormat format = fromData.getFormat();
            //Create image
            byte[] molImage = MolConverter.convertMolToImage(moleculeData, fromData.getParent().getSettings(), format.getWidth(), format.getHeight());
            InputStream is = new ByteArrayInputStream(molImage);
            try {
                //Create metadata for the image as required by POI implementation
                String code = CodeGenerator.generateCode(moleculeData);                
                // Units.toEMU converts points to EMU at 12700 per point, so a 100-point-wide
                // format gives a 1,270,000 EMU picture width.
                imageRun.addPicture(is, MolConverter.getPictureType(molImage), code, Units.toEMU(format.getWidth()), Units.toEMU(format.getHeight()));
            } catch (InvalidFormatException e) {
                // Wrapped so that Render only ever throws IOException to drawCell.
                throw new IOException("Unable to add picture to the stream!", e);
            }
            //Tag rendering
            String id = fromData.getData().getTag();
            // The tag goes into the same run as the picture, in small blue italics, and the
            // paragraph is aligned to the bottom right.
            if (!StringUtil.IsNullOrEmpty(id)) {
                imageRun.setText(dataNode.getTag());
                imageRun.setFontSize(8);
                imageRun.setColor(StringUtil.GetColorString(Color.BLUE));
                imageRun.setItalic(true);
                WordCellBase.AlignmentRenderer.setAlignment(cellParagraph, FontAlignment.BottomRight);
            }
        }
    }

    private static class WordCellTextRenderer implements IWordCellRenderer {
        @Override
        public void Render(XWPFTableCell toCell, ITableCell fromData) {
            ICellFormat format = fromData.getFormat();
            List<XWPFParagraph> list = toCell.getParagraphs();
            XWPFParagraph cellParagraph = list.size() > 0 ? list.get(0) : toCell.addParagraph();
            //Alignment handling
            FontAlignment alignment = format.getAlignment();
            // This sets only the paragraph's horizontal alignment; formatCell sets the cell's
            // vertical alignment from the same value.
            WordCellBase.AlignmentRenderer.setAlignment(cellParagraph, alignment);
           
            //Text rendering
            XWPFRun textRun = cellParagraph.createRun();
            textRun.setText(fromData.getData().getValue().toString());
            Color color = format.getForeColor();
            textRun.setColor(StringUtil.GetColorString(color));
            textRun.setBold(format.getStyle().IsBold());
            textRun.setItalic(format.getStyle().IsItalic());
            textRun.setUnderline(format.getStyle().IsUnderline() ? UnderlinePatterns.SINGLE : UnderlinePatterns.NONE);
        }
    }

    /**
     * Static registry shared by all instances and filled once by the static initializer, which
     * registers Structure and Text renderers.
     */
    private static HashMap<DataType, IWordCellRenderer> _cellRenderers = new HashMap<>();

    static {
        //Register Renderers
        _cellRenderers.put(DataType.Structure, new WordCellStructureRenderer());
        _cellRenderers.put(DataType.Text, new WordCellTextRenderer());
    }

    XWPFTableCell _wordCell;        
    ITableCell _cellModel;
        
     WordTableCell(XWPFTableCell wordCell, ITableCell cellModel) {         
         this._wordCell = wordCell;         
         this._cellModel = cellModel;
    }    
     
    /**
     * Rendering runs before formatting; formatCell then works on the row and cell properties, not
     * on the rendered content.
     */
    @Override
    public void drawCell() throws IOException {
        //cellData + cellFormat from cellModel
        _cellRenderers.get(_cellModel.getData().getType()).Render(_wordCell, _cellModel);
        formatCell();
    }
    
    private void formatCell() {
        ICellFormat format = _cellModel.getFormat();
        //Background color handling
        Color color = format.getBackColor();
        _wordCell.setColor(StringUtil.GetColorString(color));        
        // Row height is in twips and the format height is in points, so it is multiplied by 20.
        // The row only grows: for a 50-point format the target is 1000 twips, so a row of 800 is
        // raised to 1000 and a row of 1200 is kept, and the tallest cell in a row wins.
        int height = _wordCell.getTableRow().getHeight();        
        if (height < format.getHeight() * 20) {
            _wordCell.getTableRow().setHeight(format.getHeight() * 20); // points to twips
        }
        // The tcPr and tcW elements are created when absent, because the width is set through them
        // below; for example, 100 points gives 2000 twips.
        if (_wordCell.getCTTc().getTcPr() == null) {
            _wordCell.getCTTc().addNewTcPr();
        }
        if (_wordCell.getCTTc().getTcPr().getTcW() == null) {
            _wordCell.getCTTc().getTcPr().addNewTcW();
        }
        _wordCell.getCTTc().getTcPr().getTcW().setW(BigInteger.valueOf(format.getWidth() * 20)); // points to twips
        
        FontAlignment fontAlignment = format.getAlignment();
        // Default leaves the vertical alignment untouched. Bottom* values map to BOTTOM, Middle*
        // values to CENTER, and every other value to TOP.
        if (fontAlignment != FontAlignment.Default) {            
            if (fontAlignment == FontAlignment.BottomCenter || fontAlignment == FontAlignment.BottomLeft
                    || fontAlignment == FontAlignment.BottomRight) {
                _wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.BOTTOM);                    
            } else if (fontAlignment == FontAlignment.MiddleCenter || fontAlignment == FontAlignment.MiddleLeft
                    || fontAlignment == FontAlignment.MiddleRight) {
                _wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.CENTER);                    
            } else {
                _wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);                    
            }            
        }
    }

}
