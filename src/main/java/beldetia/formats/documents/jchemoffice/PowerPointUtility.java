package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCustomerData;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCustomerDataList;

/**
 * The class which stores all the implementation specific data, formatting
 * methods and properties, such as static methods to fulfill some functions
 * which are work across the whole document.
 *
 */
class PowerPointUtility {
    public static final String EMPTY_SLIDE_ID = "EMPTYSLIDE";
    
    /*
     * This method is for flagging the slide as far as it is an "empty" slide and 
     * thus will be removed in the PowerPoint close function.
     */
    public static void FlagEmptySlide(XSLFSlide slide)
    {
        // Each call appends one more EMPTYSLIDE entry, creating the list when it is absent.
        // RemoveEmptySlideFlag removes only one entry per call, so flagging a slide twice leaves
        // one flag after a single removal.
        CTCustomerDataList ctCustomerDataList = null;
        
        if (slide.getXmlObject().getCSld().getCustDataLst() != null)
        	ctCustomerDataList = slide.getXmlObject().getCSld().getCustDataLst();
        else
        	ctCustomerDataList = slide.getXmlObject().getCSld().addNewCustDataLst();
        
        CTCustomerData ctCustomerData = ctCustomerDataList.addNewCustData();
        ctCustomerData.setId(EMPTY_SLIDE_ID);
        
        slide.getXmlObject().getCSld().setCustDataLst(ctCustomerDataList);
    }
    
    /*
     * Gets the custom ID parameter of the current slide which should tell the current slide 
     * is still empty, or if not, returns null.
     *
     */
    public static String GetEmptySlideId(XSLFSlide slide)
    {
    	// Returns EMPTY_SLIDE_ID when any entry carries it, and null otherwise. Other customer
    	// data entries are ignored.
    	String id = null;
    	
        if (slide.getXmlObject().getCSld().getCustDataLst() != null)
        {
            for (CTCustomerData ctCustomerData : slide.getXmlObject().getCSld().getCustDataLst().getCustDataList())
            {
                if (EMPTY_SLIDE_ID.equals(ctCustomerData.getId()))
                {
                	id = ctCustomerData.getId();
                    break;
                }
            }
        }
        
        return id;
    }
    
    /*
     * Removes the flag of marking an empty slide from the current slide.
     *
     */
    public static void RemoveEmptySlideFlag(XSLFSlide slide)
    {
        // Remove the monitor property which was needed for flagging an
        // empty slide.
        if (slide.getXmlObject().getCSld().getCustDataLst() != null)
        {
            // After the loop, i is the index of the first flag entry, or the list size when there
            // is no flag, in which case nothing is removed.
            int i = 0;
            
            for (CTCustomerData ctCustomerData : slide.getXmlObject().getCSld().getCustDataLst().getCustDataList())
            {
                if(EMPTY_SLIDE_ID.equals(ctCustomerData.getId()))
                {
                    break;
                }
                
                i++;
            }
            
            if (i < slide.getXmlObject().getCSld().getCustDataLst().sizeOfCustDataArray()) {
                // Only the first flag entry is removed. Other entries stay.
                slide.getXmlObject().getCSld().getCustDataLst().removeCustData(i);
            }
            
            // If we have removed all the custom properties from the slide,
            // we should delete the whole property list from the XML document.
            if (slide.getXmlObject().getCSld().isSetCustDataLst() && slide.getXmlObject().getCSld().getCustDataLst().sizeOfCustDataArray() == 0) {
                slide.getXmlObject().getCSld().unsetCustDataLst();
            }
        }
    }
}
