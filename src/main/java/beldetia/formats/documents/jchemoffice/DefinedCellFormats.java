package beldetia.formats.documents.jchemoffice;

import java.awt.Color;

/**
 * The formats of header and alternating property rows.
 */
public final class DefinedCellFormats {
    public static final ICellFormat Header =
            new CellFormat(20, FontAlignment.MiddleCenter, new Color(0xD9D9D9), FontStyle.Bold);
    public static final ICellFormat Row1 =
            new CellFormat(20, FontAlignment.MiddleLeft, Color.WHITE, FontStyle.Regular);
    public static final ICellFormat Row2 =
            new CellFormat(20, FontAlignment.MiddleLeft, new Color(0xF2F2F2), FontStyle.Regular);

    private DefinedCellFormats() {
    }
}
