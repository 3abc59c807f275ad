package beldetia.struc.sgroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

/**
 * The atom standing for a contracted superatom S-group (atomic number {@link MolAtom#SGROUP}).
 */
public class SgroupAtom extends MolAtom {

    private static final long serialVersionUID = 1L;

    /**
     * Splits the subscript into element tokens (capital, lowercase letters, then the count digits)
     * and runs of other characters, so digits stay with their element: "CH3" gives "C", "H3".
     */
    private static final Pattern TOKEN = Pattern.compile("[A-Z][a-z]*\\d*|[^A-Z]+");

    private SuperatomSgroup sgroup;

    public SgroupAtom(SuperatomSgroup sgroup) {
        super(SGROUP);
        this.sgroup = sgroup;
    }

    public SuperatomSgroup getSgroup() {
        return sgroup;
    }

    /**
     * Package-private so a copied group can point its copied superatom back at itself; copyTo()
     * uses it.
     */
    void setSgroup(SuperatomSgroup sgroup) {
        this.sgroup = sgroup;
    }

    /** The abbreviation as written when the group attaches on its left, e.g. "COOH". */
    public String getRightName() {
        return sgroup.getSubscript();
    }

    /** The abbreviation written right to left for attachment on the right, e.g. "HOOC" for "COOH". */
    public String getLeftName() {
        List<String> tokens = new ArrayList<>();
        // "COOH" gives C, O, O, H, reversed to "HOOC"; "CH3" gives "H3C", not "3HC".
        Matcher m = TOKEN.matcher(sgroup.getSubscript());
        while (m.find()) {
            tokens.add(m.group());
        }
        Collections.reverse(tokens);
        return String.join("", tokens);
    }

    @Override
    public String getAtomSymbol(int dispopts, int direction, CTransform3D transform, DPoint3 location) {
        return sgroup.getSubscript();
    }

    @Override
    public String getSymbol() {
        return sgroup.getSubscript();
    }
}
