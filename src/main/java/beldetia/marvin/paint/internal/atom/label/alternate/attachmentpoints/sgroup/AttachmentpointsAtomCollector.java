/*
 * Scans a Molecule's S-groups in array order. For every expanded superatom S-group, it records
 * each attachment point's order under that point's atom. Any other graph type yields an empty map.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.attachmentpoints.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collects the atoms of expanded superatom S-groups that are attachment points, with their orders. */
public class AttachmentpointsAtomCollector {

    private final MoleculeGraph moleculeGraph;

    public AttachmentpointsAtomCollector(MoleculeGraph moleculeGraph) {
        this.moleculeGraph = moleculeGraph;
    }

    /** @return each attachment point atom with its orders in ascending order */
    public Map<MolAtom, List<Integer>> getAtoms() {
        // LinkedHashMap keeps the atoms in the order they are first met.
        Map<MolAtom, List<Integer>> atoms = new LinkedHashMap<>();
        if (!(moleculeGraph instanceof Molecule)) {
            return atoms;
        }
        for (Sgroup sg : ((Molecule) moleculeGraph).getSgroupArray()) {
            if (sg instanceof SuperatomSgroup && ((SuperatomSgroup) sg).isExpanded()) {
                for (AttachmentPoint point : ((SuperatomSgroup) sg).getAttachmentPoints()) {
                    // An atom serving several points, in one S-group or in several, gets one entry
                    // collecting all their orders; duplicate orders are kept.
                    atoms.computeIfAbsent(point.getAtom(), a -> new ArrayList<>()).add(point.getOrder());
                }
            }
        }
        for (List<Integer> orders : atoms.values()) {
            // For example, orders added as 2 then 1 come back as [1, 2].
            Collections.sort(orders);
        }
        return atoms;
    }
}
