package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TextAlignment;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

/**
 * The class which stores all the implementation specific data and methods,
 * such as alignment rendering.
 *
 */
abstract class WordCellBase implements IOfficeCell {
    /**
     * A helper class which is responsible for alignment rendering.
     */
    protected static class AlignmentRenderer {
        /**
         * Sets the alignment of the contained font.
         *
         * @param paragraph which value will be changed.
         * @param fontAlignment the alignment of the font.
         */
        public static void setAlignment(XWPFParagraph paragraph,
                                        FontAlignment fontAlignment) {
            // Default leaves the paragraph's existing alignment untouched.
            if (fontAlignment != FontAlignment.Default) {
                // Bottom values map to BOTTOM and Middle values map to CENTER. Any other
                // non-default value falls through to TOP.
                if (
                    fontAlignment == FontAlignment.BottomCenter ||
                    fontAlignment == FontAlignment.BottomLeft ||
                    fontAlignment == FontAlignment.BottomRight) {
                    paragraph.setVerticalAlignment(TextAlignment.BOTTOM);
                } else if (
                    fontAlignment == FontAlignment.MiddleCenter ||
                    fontAlignment == FontAlignment.MiddleLeft ||
                    fontAlignment == FontAlignment.MiddleRight) {
                    paragraph.setVerticalAlignment(TextAlignment.CENTER);
                } else {
                    paragraph.setVerticalAlignment(TextAlignment.TOP);
                }

                // Left values map to LEFT and Center values map to CENTER. Any other non-default
                // value falls through to RIGHT, so TopRight and the other Right values need no
                // explicit test.
                if (
                    fontAlignment == FontAlignment.BottomLeft ||
                    fontAlignment == FontAlignment.MiddleLeft ||
                    fontAlignment == FontAlignment.TopLeft) {
                    paragraph.setAlignment(ParagraphAlignment.LEFT);
                } else if (
                    fontAlignment == FontAlignment.BottomCenter ||
                    fontAlignment == FontAlignment.MiddleCenter ||
                    fontAlignment == FontAlignment.TopCenter) {
                    paragraph.setAlignment(ParagraphAlignment.CENTER);
                } else {
                    paragraph.setAlignment(ParagraphAlignment.RIGHT);
                }
            }
        }
    }
}
