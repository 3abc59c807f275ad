package beldetia.struc.graphics;

import java.util.ArrayList;
import java.util.List;

import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

/**
 * Text box showing the values of Chemical Terms expressions (formula, mass...) of a molecule, one line per term.
 * Its point is the upper left corner, in model coordinates.
 */
public class MAnalysisBox extends MObject {

    private static final long serialVersionUID = 1L;

    /** Separates the terms of a term settings string. */
    public static final String TERM_SEPARATOR = ";";

    private final Molecule molecule;
    private final List<MAnalysisBoxTerm> terms;
    private final List<String> lines = new ArrayList<>();

    public MAnalysisBox(Molecule molecule, List<MAnalysisBoxTerm> terms) {
        this.molecule = molecule;
        // The list is kept as passed, not copied.
        this.terms = terms;
        // The single point starts at the origin.
        points.add(new MPoint(0.0, 0.0));
    }

    /**
     * The terms of a settings string: terms separated by {@link #TERM_SEPARATOR}, each <code>label:expression</code>
     * (an expression alone is its own label).
     */
    public static List<MAnalysisBoxTerm> getTermsFromString(String settings) {
        List<MAnalysisBoxTerm> terms = new ArrayList<>();
        // String.split drops trailing empty pieces; blank pieces are skipped below.
        for (String term : settings.split(TERM_SEPARATOR)) {
            // Only the first colon splits, so the expression may contain more colons. Example:
            // "Mass:mass()" gives label "Mass"; "formula()" is both label and expression.
            int colon = term.indexOf(':');
            if (!term.isBlank()) {
                terms.add(colon < 0 ? new MAnalysisBoxTerm(term.trim(), term.trim())
                        : new MAnalysisBoxTerm(term.substring(0, colon).trim(), term.substring(colon + 1).trim()));
            }
        }
        return terms;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public List<MAnalysisBoxTerm> getTerms() {
        return terms;
    }

    /** The shown lines, <code>label: value</code>. */
    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> newLines) {
        // The lines are copied into the box's own list, so later changes to newLines do not show.
        // getLines returns this live list.
        lines.clear();
        lines.addAll(newLines);
    }
}
