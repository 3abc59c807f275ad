package beldetia.formats.documents.jchemoffice;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;

/**
 * The class which is able to read the desired data from a given PowerPoint
 * document.
 *
 */
public class PowerPointDocumentReader extends DocumentBase implements IDocumentReader {
    private XMLSlideShow _pptx;
    /**
     * Shapes are matched by their exact runtime class name rather than instanceof, so a subclass
     * of either POI shape type does not match.
     */
    final String GROUP = "org.apache.poi.xslf.usermodel.XSLFGroupShape";
    final String PICTURE = "org.apache.poi.xslf.usermodel.XSLFPictureShape";

    /**
     * Initializes the class to read data from a PPTX document.
     *
     * @param filePath the full path of the PPT document.
     * @throws Exception throws when the document is invalid.
     */
    public PowerPointDocumentReader(String filePath) throws Exception {
        super(filePath);

        LoadSlideShow();
    }

    /**
     * Initializes the class to read data from a PPTX document.
     *
     * @param inputStream the stream to the PPT document.
     * @throws Exception throws when the document is invalid.
     */
    public PowerPointDocumentReader(InputStream inputStream) throws Exception {
        super(inputStream);

        LoadSlideShow();
    }

    /**
     * Opens the prepared PPTX document to read the contents.
     *
     * @throws Exception throws when the stream is invalid.
     */
    private void LoadSlideShow() throws Exception {
        try {
            // Both constructors end here, so the slide show is always parsed from the stream that
            // the base class prepared. Any failure is wrapped with the original cause attached.
            this._pptx = new XMLSlideShow(this.getInputStream());
        } catch (Exception e) {
            throw new Exception("Could not open the document!", e);
        }
    }

    /**
     * Gets all the structures placed on the slides within the given PPTX
     * document.
     *
     * @return the list of the read structure.
     */
    @Override
    public ArrayList<MoleculeMap> getAllStructures() throws Exception {

        ArrayList<MoleculeMap> moleculeInfos = new ArrayList<MoleculeMap>();

        // Slide numbers are zero-based, so shapes on the first slide report page 0.
        int slideNumber = 0;

        for (XSLFSlide slide : this._pptx.getSlides()) {
            XSLFShape[] shapes = slide.getShapes();

            // If there is any image on the current document.
            for (XSLFShape shape : shapes) {
                // Only group shapes are read at this level. A picture placed directly on a slide,
                // outside any group, is not collected.
                readGroupShapesFromDocument(shape, moleculeInfos, slideNumber);
            }

            slideNumber++;
        }

        return moleculeInfos;
    }

    /**
     * Reads all the structure by using the group object as a shape.
     *
     * @param groupShape    which is used to start the search.
     * @param moleculeInfos which stores the read data.
     * @param slideNumber   which is the page number of the group inside the
     *                      document.
     */
    private void readGroupShapesFromDocument(XSLFShape groupShape,
                                             ArrayList<MoleculeMap> moleculeInfos, int slideNumber) {
        // Only the direct children of a group are scanned. A group nested inside a group is passed
        // on as a child but is not itself a picture, so it yields nothing.
        if (groupShape.getClass().getName().equals(GROUP)) {
            XSLFShape[] innerShapes = null;

            try {
                innerShapes = ((XSLFGroupShape) groupShape).getShapes();
            } catch (Exception e) {
                throw new ClassCastException("Error during group shape " +
                        "reading!");
            }

            for (XSLFShape innerShape : innerShapes) {
                this.readPictureShape(innerShape, moleculeInfos, slideNumber,
                        groupShape);
            }
        }
    }

    /**
     * Reads a picture shape to get the data from the shape description.
     *
     * @param pictureShape  which contains the data.
     * @param moleculeInfos which stores the result.
     * @param slideNumber   the page number on which the structure is located.
     * @param locationShape the shape which is taken into account for location
     *                      information.
     */
    private void readPictureShape(XSLFShape pictureShape,
                                  ArrayList<MoleculeMap> moleculeInfos, int slideNumber,
                                  XSLFShape locationShape) {
        if (pictureShape.getClass().getName().equals(PICTURE)) {
            try {
                // The molecule code is stored in the picture's description attribute of its
                // non-visual properties.
                CTPicture ctPic = (CTPicture) pictureShape.getXmlObject();

                String code = ctPic.getNvPicPr().getCNvPr().getDescr();
                // The position comes from locationShape, which is the enclosing group when called
                // from a group. The int casts truncate fractional coordinates.
                Location location = new Location(
                        (int) locationShape.getAnchor().getMinX(),
                        (int) locationShape.getAnchor().getMinY(),
                        slideNumber);

                // A picture whose description gives no mol format is skipped without error. Any
                // exception in this block is rethrown as a ClassCastException without its cause.
                if (CodeGenerator.getMolFormatFromCode(code) != null) {
                    IMoleculeData moleculeData =
                            new MoleculeData(
                                    CodeGenerator.getMolStringFromCode(code),
                                    CodeGenerator.getMolFormatFromCode(code));
                    moleculeInfos.add(new MoleculeMap(moleculeData, location
                    ));
                }
            } catch (Exception e) {
                throw new ClassCastException(
                        "Error during image reading!");
            }
        }
    }

    /**
     * Returns true when the given document was created by JChemOffice.
     */
    @Override
    public boolean isDocumentJCO() {
        // Only the presence of the custom property counts. Its stored value is not inspected.
        if (this._pptx.getProperties().getCustomProperties().contains(IS_JCO_DOCUMENT)) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first structure found in the shape, or MoleculeMap.Empty when there is none. The
     * page number is always 0, because a single shape carries no slide position. A non-shape
     * argument throws ClassCastException.
     */
    @Override
    public MoleculeMap isObjectJCO(Object range) {
        if (!(range instanceof XSLFShape)) {
            throw new ClassCastException(
                    "The given object is not a valid PPTX shape!");
        }

        XSLFShape shape = (XSLFShape) range;

        ArrayList<MoleculeMap> moleculeInfos = new ArrayList<MoleculeMap>();

        // If the object is a group shape.
        if (shape.getClass().getName().equals(GROUP)) {
            readGroupShapesFromDocument(shape, moleculeInfos, 0);
        }

        // If the object is a picture shape.
        if (shape.getClass().getName().equals(PICTURE)) {
            // For a bare picture, the picture itself supplies the location.
            readPictureShape(shape, moleculeInfos, 0, shape);
        }

        if (moleculeInfos.size() > 0) {
            return moleculeInfos.get(0);
        }

        return MoleculeMap.Empty;
    }
}
