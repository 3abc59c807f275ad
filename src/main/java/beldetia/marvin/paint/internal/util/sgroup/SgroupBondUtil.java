package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.struc.MDocument;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/** Reads the S-group bonds a document keeps under {@link SgroupBondHelper#BOND_LIST}. */
public class SgroupBondUtil {

    private SgroupBondUtil() {
    }

    public static boolean isBondRegisteredAsSgroupBond(MolBond bond) {
        MDocument doc = bond.getParent() == null ? null : bond.getParent().getDocument();
        if (doc == null) {
            return false;
        }
        SgroupBondContainer container = (SgroupBondContainer) new MDocumentUtil(doc).getTemporaryObject(
                SgroupBondHelper.BOND_LIST);
        return container != null && container.contains(bond);
    }

    /** @return the container of the graph's document, created and stored there if missing */
    public static SgroupBondContainer initBondContainerFromMoleculeGraph(MoleculeGraph graph) {
        MDocumentUtil util = new MDocumentUtil(graph.getDocument());
        SgroupBondContainer container = (SgroupBondContainer) util.getTemporaryObject(SgroupBondHelper.BOND_LIST);
        if (container == null) {
            container = new SgroupBondContainer();
            util.storeTemporaryObject(SgroupBondHelper.BOND_LIST, container);
        }
        return container;
    }
}
