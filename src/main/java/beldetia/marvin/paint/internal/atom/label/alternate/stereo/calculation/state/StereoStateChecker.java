package beldetia.marvin.paint.internal.atom.label.alternate.stereo.calculation.state;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.atom.label.alternate.stereo.paint.StereoLabelProvider;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.SgroupAtom;

import java.util.HashMap;
import java.util.Map;

/**
 * Decides which atoms get a stereo (R/S) label and gives their chirality bits (8 R, 16 S) from the CIP descriptors
 * of their molecule. The descriptors are kept until the molecule changes.
 */
public class StereoStateChecker {

    /** Stereo group type of atoms in the absolute stereo group. */
    private static final int ABSOLUTE_STEREO_GROUP = 1;

    private final MolPainterCommon common;
    private MoleculeGraph graph;
    private long graphSignature;
    private final Map<Integer, Integer> chiralities = new HashMap<>();

    public StereoStateChecker(MolPainterCommon common) {
        this.common = common;
    }

    /**
     * @return whether the chirality display option asks for the atom's label and the atom has one
     */
    public boolean shouldPaintStereoLabelFor(MolAtom atom) {
        int support = common.getChiralitySupport();
        if (support == 0 || atom instanceof SgroupAtom || atom.getParent() == null) {
            return false;
        }
        MoleculeGraph parent = atom.getParent();
        // Level 1 marks an atom of relative stereo: the molecule is not absolute and the atom is
        // not in the absolute group. Its label then shows only when the support is above 1.
        int stereoLevel = !parent.isAbsStereo() && atom.getStereoGroupType() != ABSOLUTE_STEREO_GROUP ? 1 : 0;
        return stereoLevel < support && !new StereoLabelProvider(getChiralityLevel(atom), support).getLabel().isEmpty();
    }

    public int getChiralityLevel(MolAtom atom) {
        MoleculeGraph parent = atom.getParent();
        if (parent == null) {
            return 0;
        }
        long signature = getSignature(parent);
        // Descriptors are recalculated when a different molecule object comes in or its signature
        // changes. An unchanged molecule reuses the map.
        if (parent != graph || signature != graphSignature) {
            graph = parent;
            graphSignature = signature;
            chiralities.clear();
            for (CIPStereoDescriptorIface descriptor : CIPStereoCalculator.calculateCIPStereoDescriptors(parent)) {
                if (descriptor.getType() == CIPStereoDescriptorIface.CIPType.TETRAHEDRAL) {
                    // The key is the index of the first stereo-active atom. Only tetrahedral
                    // descriptors count, and a value other than R is stored as S.
                    chiralities.put(descriptor.getStereoActiveParts()[0].getStereoActiveAtom(),
                            descriptor.getStereoValue() == CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue.R
                                    ? MoleculeGraph.CHIRALITY_R : MoleculeGraph.CHIRALITY_S);
                }
            }
        }
        // An atom without a tetrahedral descriptor gets 0.
        return chiralities.getOrDefault(parent.indexOf(atom), 0);
    }

    /** @return a hash of what the descriptors depend on: elements, charges, coordinates, bonds and their flags */
    private static long getSignature(MoleculeGraph g) {
        // The hash depends on atom and bond order, so reordering atoms changes it. Long overflow
        // only wraps.
        long h = g.getAtomCount();
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            h = h * 31 + a.getAtno() * 7L + a.getCharge() + Double.hashCode(a.getX()) + 3L * Double.hashCode(a.getY())
                    + 5L * Double.hashCode(a.getZ()) + a.getImplicitHcount();
        }
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond b = g.getBond(i);
            // Bonds count by flags and endpoint indices, so moving a bond to other atoms changes
            // the hash.
            h = h * 31 + b.getFlags() + 11L * g.indexOf(b.getAtom1()) + 13L * g.indexOf(b.getAtom2());
        }
        return h;
    }
}
