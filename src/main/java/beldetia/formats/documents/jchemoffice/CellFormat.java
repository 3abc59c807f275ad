package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.awt.Font;

/**
 * The look of a table cell: a 100 x 100 point cell, black 12 point text on white, grey lines.
 */
class CellFormat implements ICellFormat {
    public static final Color DEFAULT_LINE_COLOR = Color.GRAY;

    private int _width = 100;
    private int _height = 100;
    private FontAlignment _alignment = FontAlignment.Default;
    private Color _foreColor = Color.BLACK;
    private Color _backColor = Color.WHITE;
    private Color _lineColor = DEFAULT_LINE_COLOR;
    private FontStyle _style = FontStyle.Regular;
    private Font _font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

    CellFormat() {
    }

    CellFormat(int height, FontAlignment alignment, Color backColor, FontStyle style) {
        _height = height;
        _alignment = alignment;
        _backColor = backColor;
        _style = style;
    }

    @Override
    public int getWidth() {
        return _width;
    }

    @Override
    public int getHeight() {
        return _height;
    }

    @Override
    public FontAlignment getAlignment() {
        return _alignment;
    }

    @Override
    public Color getForeColor() {
        return _foreColor;
    }

    @Override
    public Color getBackColor() {
        return _backColor;
    }

    @Override
    public Color getLineColor() {
        return _lineColor;
    }

    @Override
    public FontStyle getStyle() {
        return _style;
    }

    @Override
    public Font getFont() {
        return _font;
    }

    @Override
    public void Assign(ICellFormat format) {
        _width = format.getWidth();
        _height = format.getHeight();
        _alignment = format.getAlignment();
        _foreColor = format.getForeColor();
        _backColor = format.getBackColor();
        _lineColor = format.getLineColor();
        _style = format.getStyle();
        _font = format.getFont();
    }
}
