package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.POIXMLProperties;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;

/**
 * The writer class which creates PowerPoint document from template if any.
 * <p/>
 * Generates tables and fills with data.
 * <p/>
 * Set formatting of the object when complete.
 *
 */
public class PowerPointDocumentWriter extends MoleculeWriterBase {
    private XMLSlideShow _pptx;

    /**
     * Constructor for the PowerPoint writer class.
     *
     * @param filePath the full path of the Office document.
     * @throws Exception if it is unable to load or create the file.
     */
    public PowerPointDocumentWriter(String filePath) throws Exception {
        super(filePath);
        loadPPTXDocument();
    }

    /**
     * Constructor for the PowerPoint writer class.
     *
     * @param inputStream  the stream which provides the Microsoft Office file.
     * @param outputStream the stream to save the Microsoft Office file to.
     * @throws IOException if it is unable to load or create the file.
     */
    protected PowerPointDocumentWriter(InputStream inputStream,
                                       OutputStream outputStream) throws IOException {
        super(inputStream, outputStream);

        loadPPTXDocument();
    }

    /**
     * Constructor for the PowerPoint writer class.
     *
     * @param outputStream the stream to save the Microsoft Office file to.
     * @throws IOException if it is unable to load or create the file.
     */
    protected PowerPointDocumentWriter(OutputStream outputStream)
            throws IOException {
        super(outputStream);

        loadPPTXDocument();
    }

    /**
     * A new document starts as an empty slide show. An existing one is parsed, and every slide
     * that already has no shapes is flagged. In close(), an empty slide is removed only when it
     * carries no flag, so these blank slides are kept.
     */
    private void loadPPTXDocument() throws IOException {
        if (this.IsDocumentNew()) {
            this._pptx = new XMLSlideShow();
        } else {
            this._pptx = new XMLSlideShow(this.getInputStream());

            // We have to detect if any empty slides have been added to the
            // document.
            // Because we have no clue about which slide have been created as
            // an empty slide while the application is running.
            for (XSLFSlide slide : this._pptx.getSlides()) {
                if (slide.getShapes().length == 0) {
                    PowerPointUtility.FlagEmptySlide(slide);
                }
            }
        }

    }

    /**
     * By calling this method the in-memory document is written to the output
     * stream and any kind of allocated resources are released.
     */
    @Override
    public void close() throws IOException {
        if (this._pptx != null) {

            int index = 0;

            // The index tracks each slide's current position in the presentation. After a removal,
            // later slides shift down by one, so the decrement followed by the increment keeps the
            // same index for the next slide.
            for (XSLFSlide slide : this._pptx.getSlides()) {
                if (slide.getShapes().length == 0 &&
                        !PowerPointUtility.EMPTY_SLIDE_ID.equals(PowerPointUtility.GetEmptySlideId(slide))) {
                    this._pptx.removeSlide(index);
                    index--;
                }

                // The flag is stripped from every slide before writing, so it never reaches the
                // saved file.
                PowerPointUtility.RemoveEmptySlideFlag(slide);

                index++;
            }

            this._pptx.write(super.getOutputStream());
            // Clearing the reference makes a second close() skip writing, and makes the write
            // methods throw IOException afterwards.
            this._pptx = null;
        }

        super.close();
    }

    /**
     * For internal use. Creates the necessary preparations for attaching a new
     * section of the document.
     *
     * @param location the location for the section which should be written.
     */
    @Override
    protected void addNewSectionTo(Location location) throws IOException {
        super.addNewSectionTo(location);

        if (this._pptx == null) {
            throw new IOException("Can not write the PPTX document!");
        }

        // Each new section is a fresh slide appended at the end, created without an empty flag.
        this._pptx.createSlide();
    }

    /**
     * Create a table inside of the document with the given table model.
     *
     * @param tableModel the table model which describes the cells and the
     *                   content of the table.
     */
    @Override
    protected ITableAdapter createTableAdapter(ITableModel tableModel)
            throws IOException {
        if (this._pptx == null) {
            throw new IOException("Can not write the PPTX document!");
        }

        return new PowerPointTable(this._pptx, tableModel);
    }

    @Override
    protected Location getLastLocation() {
        // This is the slide count, one past the last zero-based index. With 3 slides the location
        // is page 3.
        int lastPage = this._pptx.getSlides().length;

        return new Location(0, 0, lastPage);
    }

    /**
     * Signs the document as JCO document.
     *
     * @throws IOException if the document is not ready to write.
     */
    @Override
    protected void signDocumentAsJCODocument() throws IOException {
        if (this._pptx == null) {
            throw new IOException("Can not write the PPTX document!");
        }

        POIXMLProperties.CustomProperties customproperties =
                this._pptx.getProperties().getCustomProperties();

        // The property is added only once, so repeated signing leaves an existing entry unchanged.
        if (!customproperties.contains(IS_JCO_DOCUMENT)) {
            customproperties.addProperty(IS_JCO_DOCUMENT, true);
        }
    }
}
