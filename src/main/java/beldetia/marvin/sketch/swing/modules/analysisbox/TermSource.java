package beldetia.marvin.sketch.swing.modules.analysisbox;

import java.util.List;

import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

/**
 * The terms an analysis box shows unless others are set.
 */
public final class TermSource {

    private TermSource() {
    }

    /** Formula and molecular mass. */
    public static List<MAnalysisBoxTerm> getDefaults() {
        // A new immutable list on each call; a caller that wants to add terms has to copy it.
        return List.of(new MAnalysisBoxTerm("Formula", "formula()"), new MAnalysisBoxTerm("Mass", "mass()"));
    }
}
