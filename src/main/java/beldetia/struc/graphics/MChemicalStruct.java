package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.MoleculeGraph;

/**
 * The document object holding a structure; a document's first object holds its main molecule graph.
 */
public class MChemicalStruct extends MObject {

    private static final long serialVersionUID = 1L;

    private MoleculeGraph moleculeGraph;

    /**
     * The graph is held by reference, not copied; setMoleculeGraph replaces it the same way.
     */
    public MChemicalStruct(MoleculeGraph moleculeGraph) {
        this.moleculeGraph = moleculeGraph;
    }

    public MoleculeGraph getMoleculeGraph() {
        return moleculeGraph;
    }

    public void setMoleculeGraph(MoleculeGraph moleculeGraph) {
        this.moleculeGraph = moleculeGraph;
    }
}
