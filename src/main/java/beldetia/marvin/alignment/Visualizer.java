package beldetia.marvin.alignment;

import java.util.List;

/**
 * Shows the molecules of a calculation while it runs.
 */
public interface Visualizer {

    /**
     * The moving molecules and the fixed ones are passed in separate lists.
     */
    void init(List<AlignmentMolecule> molecules, List<AlignmentMolecule> fixedMolecules);

    void showSteps();
}
