/*
 * Immutable carrier of what painting one attachment-point number needs: the label's coordinates,
 * an x/y offset, the width and height of the number text, and the text itself. All are fixed at
 * construction and read back unchanged by package-private getters.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup.paint;

/** Position and text size of one attachment-point number box. */
class AttachmentPointPainterParameters {

    private final double labelXCoord;
    private final double labelYCoord;
    private final double offsetX;
    private final double offsetY;
    private final double attachmentPointTextWidth;
    private final double attachmentPointTextHeight;
    private final String attachPointText;

    /**
     * Six doubles come before the text, in the order label x, label y, offset x, offset y, text
     * width, text height. Swapping two of them still compiles, so callers must keep this order.
     */
    AttachmentPointPainterParameters(double labelXCoord, double labelYCoord, double offsetX, double offsetY,
                                     double attachmentPointTextWidth, double attachmentPointTextHeight,
                                     String attachPointText) {
        this.labelXCoord = labelXCoord;
        this.labelYCoord = labelYCoord;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.attachmentPointTextWidth = attachmentPointTextWidth;
        this.attachmentPointTextHeight = attachmentPointTextHeight;
        this.attachPointText = attachPointText;
    }

    double getLabelXCoord() {
        return labelXCoord;
    }

    double getLabelYCoord() {
        return labelYCoord;
    }

    double getOffsetX() {
        return offsetX;
    }

    double getOffsetY() {
        return offsetY;
    }

    double getAttachmentPointTextWidth() {
        return attachmentPointTextWidth;
    }

    double getAttachmentPointTextHeight() {
        return attachmentPointTextHeight;
    }

    String getAttachPointText() {
        return attachPointText;
    }
}
