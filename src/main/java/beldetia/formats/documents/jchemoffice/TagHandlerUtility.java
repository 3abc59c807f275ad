package beldetia.formats.documents.jchemoffice;

import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCustomerDataList;
import org.openxmlformats.schemas.presentationml.x2006.main.CTStringTag;
import org.openxmlformats.schemas.presentationml.x2006.main.CTTagList;
import org.openxmlformats.schemas.presentationml.x2006.main.TagLstDocument;

/**
 * Attaches tags (named values) to slide shapes the PowerPoint way: a tag list part /ppt/tags/tagN.xml related
 * to the slide and named in the shape's customer data list.
 */
final class TagHandlerUtility {
    private static final String TAGS_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.presentationml.tags+xml";
    private static final String TAGS_RELATION = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/tags";

    private TagHandlerUtility() {
    }

    public static void attachTagsToShape(XMLSlideShow pptx, XSLFSlide slide, CTCustomerDataList customerDataList,
                                         ArrayList<Tag> tags) throws Exception {
        OPCPackage opcPackage = pptx.getPackage();
        int index = opcPackage.getPartsByContentType(TAGS_CONTENT_TYPE).size() + 1;
        PackagePartName partName = PackagingURIHelper.createPartName("/ppt/tags/tag" + index + ".xml");
        while (opcPackage.containPart(partName)) {
            partName = PackagingURIHelper.createPartName("/ppt/tags/tag" + (++index) + ".xml");
        }
        PackagePart part = opcPackage.createPart(partName, TAGS_CONTENT_TYPE);

        TagLstDocument document = TagLstDocument.Factory.newInstance();
        CTTagList tagList = document.addNewTagLst();
        for (Tag tag : tags) {
            CTStringTag stringTag = tagList.addNewTag();
            stringTag.setName(tag.getName());
            stringTag.setVal(tag.getValue());
        }
        OutputStream out = part.getOutputStream();
        try {
            document.save(out, POIXMLDocumentPart.DEFAULT_XML_OPTIONS);
        } finally {
            out.close();
        }

        PackageRelationship relation = slide.getPackagePart().addRelationship(partName, TargetMode.INTERNAL, TAGS_RELATION);
        customerDataList.addNewTags().setId(relation.getId());
    }
}
