package beldetia.struc.sgroup;

import java.util.Map;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

/**
 * Data attached to atoms (or to the parent S-group or the whole molecule when it has no atoms): a field
 * name, the data text (lines separated by newlines) and where it is shown.
 */
public class DataSgroup extends Sgroup {

    private static final long serialVersionUID = 1L;

    private String fieldName = "";
    private String data = "";
    private String units;
    private boolean dataDetached = true;
    /** Number of lines shown, 0 for all. */
    private int displayedLines;

    public DataSgroup(Molecule parent) {
        super(parent, SgroupType.DATA);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String name) {
        // Null becomes the empty string, here and in setData, so the line methods never see null.
        fieldName = name == null ? "" : name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data == null ? "" : data;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public boolean isDataDetached() {
        return dataDetached;
    }

    public void setDataDetached(boolean detached) {
        dataDetached = detached;
    }

    public int getDataLineCount() {
        // Limit -1 keeps trailing empty lines: "a\n" counts 2 lines, while empty data counts 0.
        return data.isEmpty() ? 0 : data.split("\n", -1).length;
    }

    /** Number of lines to show: all lines unless a smaller count is set. */
    public int getDisplayedLines() {
        int n = getDataLineCount();
        // With 5 lines, a setting of 3 shows 3, while 0 or 7 shows 5.
        return displayedLines > 0 && displayedLines < n ? displayedLines : n;
    }

    public void setDisplayedLines(int lines) {
        displayedLines = lines;
    }

    /** Line i of the data as shown, with the units after the last line. */
    public String getLineOnScreen(int i) {
        // i must be below the split line count, else ArrayIndexOutOfBoundsException; empty data
        // gives one empty line without units.
        String line = data.split("\n", -1)[i];
        return units != null && !units.isEmpty() && i == getDataLineCount() - 1 ? line + " " + units : line;
    }

    @Override
    public boolean hasBrackets() {
        return false;
    }

    @Override
    protected Sgroup newInstance(Molecule m) {
        return new DataSgroup(m);
    }

    @Override
    protected void copyTo(Sgroup sg, Map<MolAtom, MolAtom> atomMap) {
        super.copyTo(sg, atomMap);
        DataSgroup d = (DataSgroup) sg;
        d.fieldName = fieldName;
        d.data = data;
        d.units = units;
        d.dataDetached = dataDetached;
        d.displayedLines = displayedLines;
    }
}
