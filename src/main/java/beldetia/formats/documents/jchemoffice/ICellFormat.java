package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.awt.Font;

/**
 * The look of a table cell. Width and height are in points.
 */
public interface ICellFormat {
    int getWidth();
    int getHeight();
    FontAlignment getAlignment();
    Color getForeColor();
    Color getBackColor();
    Color getLineColor();
    FontStyle getStyle();
    Font getFont();
    void Assign(ICellFormat format);
}
