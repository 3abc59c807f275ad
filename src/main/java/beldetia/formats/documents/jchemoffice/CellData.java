package beldetia.formats.documents.jchemoffice;

/**
 * The content of a table cell; an empty text until assigned.
 */
class CellData implements ICellData {
    private Object _value = StringUtil.Empty;
    private DataType _type = DataType.Text;
    private String _tag = StringUtil.Empty;

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public DataType getType() {
        return _type;
    }

    @Override
    public String getTag() {
        return _tag;
    }

    @Override
    public void Assign(String text) {
        _value = text;
        _type = DataType.Text;
        _tag = StringUtil.Empty;
    }

    @Override
    public void Assign(IMoleculeData moleculeData) {
        _value = moleculeData;
        _type = DataType.Structure;
        _tag = moleculeData.getId();
    }
}
