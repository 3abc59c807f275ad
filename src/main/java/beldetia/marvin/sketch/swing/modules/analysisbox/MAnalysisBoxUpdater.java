package beldetia.marvin.sketch.swing.modules.analysisbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import beldetia.marvin.spi.jep.ChemicalTermsEvaluator;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

/**
 * Fills an analysis box with the values of its terms and places it under its molecule.
 */
public class MAnalysisBoxUpdater {

    /** Distance of the box from the lowest atom, in model units. */
    private static final double GAP = 1.0;

    private final MAnalysisBox box;
    private final ChemicalTermsEvaluator evaluator;

    public MAnalysisBoxUpdater(MAnalysisBox box, ChemicalTermsEvaluator evaluator) {
        this.box = box;
        this.evaluator = evaluator;
    }

    /** Evaluates each term on the box's molecule: lines <code>label: value</code>, numbers with two decimals. */
    public void updateContents() {
        List<String> lines = new ArrayList<>();
        for (MAnalysisBoxTerm term : box.getTerms()) {
            Object value = evaluator.evaluate(term.getExpression(), box.getMolecule());
            // Only Double values get two decimals, with Locale.US so the decimal mark is always a
            // point: 180.1578 shows as "180.16". Other values go through String.valueOf, so null
            // shows as "null".
            String text = value instanceof Double ? String.format(Locale.US, "%.2f", value) : String.valueOf(value);
            lines.add(term.getLabel() + ": " + text);
        }
        box.setLines(lines);
    }

    /** Puts the box's upper left corner under the lower left corner of the molecule. */
    public void setRelativePosition() {
        MolAtom[] atoms = box.getMolecule().getAtomArray();
        // A molecule without atoms has no corner, so the box keeps its place.
        if (atoms.length == 0) {
            return;
        }
        DPoint3 corner = atoms[0].getLocation();
        // The x and y minimums are taken separately, so the corner need not be the place of any
        // single atom.
        for (MolAtom a : atoms) {
            corner.x = Math.min(corner.x, a.getX());
            corner.y = Math.min(corner.y, a.getY());
        }
        // The lowest point has the smallest y here, so subtracting GAP puts the box GAP below it.
        corner.y -= GAP;
        MPoint p = box.getPoint(0);
        p.setLocation(corner);
    }
}
