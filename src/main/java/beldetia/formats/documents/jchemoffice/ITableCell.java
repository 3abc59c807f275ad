/*
 * A table cell exposing its format, its data and the table model that owns it.
 */
package beldetia.formats.documents.jchemoffice;

public interface ITableCell
{
	public ICellFormat getFormat();
	public ICellData getData();
	public ITableModel getParent();
}
