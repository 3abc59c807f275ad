/*
 * Checks the stereo elements that are neither tetrahedral nor double-bond ones. Each mapping
 * StereoChecker supplies is used to rebuild the stored molecule in the incoming atom order, and
 * the stereo SMILES of the two are then compared. The rebuilt container gets the stored atoms and
 * bonds in the new order, and the stored stereo elements are remapped onto its own atom and bond
 * objects through two lookup maps.
 */
package beldetia.jchem.base.persister.checks;

import java.util.HashMap;
import java.util.Map;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * Compares the stereo configurations beyond tetrahedral centres and double bonds: axial (allenes, cumulenes),
 * square planar, trigonal bipyramidal and octahedral centres. The stored candidate, numbered like the incoming
 * structure through the mapping, must write the same stereo SMILES.
 */
class HigherOrderStereoChecker extends StereoChecker {

    /**
     * A single generator serves all calls. The Stereo flavour writes the configurations, and
     * UseAromaticSymbols writes aromatic atoms in lower case.
     */
    private static final SmilesGenerator SMILES =
            new SmilesGenerator(SmiFlavor.Stereo | SmiFlavor.UseAromaticSymbols);

    boolean isChecked(IStereoElement<?, ?> element) {
        return !(element instanceof ITetrahedralChirality || element instanceof IDoubleBondStereochemistry);
    }

    @Override
    boolean agrees(IAtomContainer incoming, IAtomContainer stored, int[] mapping) {
        IAtomContainer renumbered = stored.getBuilder().newAtomContainer();
        Map<IAtom, IAtom> atoms = new HashMap<>();
        Map<IBond, IBond> bonds = new HashMap<>();
        // Atom i of the rebuilt container is stored atom mapping[i], so its index matches incoming
        // atom i; for example, mapping {2, 0, 1} puts stored atom 2 first.
        for (int i = 0; i < mapping.length; i++) {
            renumbered.addAtom(stored.getAtom(mapping[i]));
            // Keyed by the stored atom, the map gives the container's atom at the same position,
            // which is what the stereo elements are moved onto.
            atoms.put(stored.getAtom(mapping[i]), renumbered.getAtom(i));
        }
        // Bonds follow the incoming bond order, each one found in the stored molecule between the
        // images of its two ends, so both containers list their bonds alike.
        for (IBond bond : incoming.bonds()) {
            IBond storedBond = stored.getBond(stored.getAtom(mapping[bond.getBegin().getIndex()]),
                    stored.getAtom(mapping[bond.getEnd().getIndex()]));
            renumbered.addBond(storedBond);
            bonds.put(storedBond, renumbered.getBond(renumbered.getBondCount() - 1));
        }
        for (IStereoElement<?, ?> element : stored.stereoElements()) {
            // element.map replaces the stored atoms and bonds inside each element with their
            // counterparts in the rebuilt container.
            renumbered.addStereoElement(element.map(atoms, bonds));
        }
        try {
            // With atoms and bonds in the same order on both sides, equal SMILES strings are taken
            // as agreement of every checked configuration.
            return SMILES.create(incoming).equals(SMILES.create(renumbered));
        } catch (CDKException e) {
            // A CDKException from either side becomes an unchecked IllegalArgumentException, so
            // check stops instead of answering.
            throw new IllegalArgumentException("No SMILES for the stereo check: " + e.getMessage(), e);
        }
    }
}
