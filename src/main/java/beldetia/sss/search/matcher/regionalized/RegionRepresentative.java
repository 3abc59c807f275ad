/*
 * Represents one tautomer region defined by a DataSgroup. It collects the bonds whose two ends
 * both lie in the sgroup and registers itself for each of them in a caller-owned bond-index map.
 * It then derives the region's electron count and bond count. Atom indices are taken from the
 * sgroup's parent molecule but read back from originalMol, so those indices must be valid in
 * originalMol. The valence checker stays null until addValenceChecker is called.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RegionRepresentative implements IRegion {
    int eCnt;
    private int regionId;
    int bondCnt;
    private HashSet<Regionalized.BondEndPoints> regionBondIndexes;
    private ValenceChecker valenceChecker;
    private DataSgroup sg;

    public RegionRepresentative(Sgroup sg, Molecule originalMol, int regionId, Map<Integer, IRegion> bondIdToRepresentative) {
        if(!(sg instanceof DataSgroup)) {
            throw new IllegalArgumentException("tautomer region should be specified by datasgroup");
        }
        this.sg = (DataSgroup) sg;
        this.regionId = regionId;
        // The set removes duplicate atoms and makes membership tests cheap.
        Set<MolAtom> sgAtoms = Sets.newHashSet(sg.getAtomArray());
        int bondCntReduntantlyCounted = 0;
        regionBondIndexes = new HashSet<>();
        Molecule tautomerMol = sg.getParentMolecule();
        for(MolAtom sgAtom : sgAtoms) {
            int aIdx = tautomerMol.indexOf(sgAtom);
            Set<MolAtom> neigh = Sets.newHashSet(sgAtom.ligands());
            // Keeps only neighbours that are inside the region, so bonds leaving the region are
            // ignored.
            neigh.retainAll(sgAtoms);
            // Bond count is redundantly counted. Thus it is binded with /2 operation.
            bondCntReduntantlyCounted += neigh.size();

            for(MolAtom molAtom : neigh) {
                MolBond bond = sgAtom.getBondTo(molAtom);
                int bIdx = tautomerMol.indexOf(bond);
                // Overwrites any earlier mapping, so a bond shared by several regions ends up
                // mapped to the region built last.
                bondIdToRepresentative.put(bIdx, this);
                // Each bond is reached from both of its atoms, but BondEndPoints equality ignores
                // direction, so the set keeps one entry per bond.
                regionBondIndexes.add(new Regionalized.BondEndPoints(aIdx, tautomerMol.indexOf(molAtom), bIdx));
            }

        }
        this.eCnt = getElectronCnt(regionBondIndexes, originalMol);
        // Example: a three-atom ring region gives each atom two in-region neighbours, so the sum
        // is 6 and bondCnt is 3.
        this.bondCnt =  bondCntReduntantlyCounted / 2;
    }

    /**
     * Each non-aromatic bond adds the maxElectrons of its auxiliary region's constraint. All
     * aromatic bonds are collected and counted together in a single call instead of per bond.
     */
    private int getElectronCnt(Set<Regionalized.BondEndPoints> regionBondIndexes, Molecule originalMol) {
        int eCount = 0;
        HashSet<MolBond> aromaticBonds = new HashSet<>();
        for(Regionalized.BondEndPoints bEndp : regionBondIndexes) {
            // Bond endpoints are 'sorted', meaning smaller < larger.
            MolBond bond = originalMol.getAtom(bEndp.larger).getBondTo(originalMol.getAtom(bEndp.smaller));
            if(bond.getBondType() != BondType.AROMATIC) {
                eCount += AuxilaryRegion.of(bond).expansionConstraint().maxElectrons();
            } else {
                aromaticBonds.add(bond);
            }
        }
        if (!aromaticBonds.isEmpty()) {
            eCount += AromaticElectronCountCalculator.calculateAromaticElectronCount(originalMol, aromaticBonds);
        }

        return eCount;
    }

    @Override
    public String toString() {
        return String.format(" id: %d, eCnt: %d, bondCnt: %d", regionId, eCnt, bondCnt);
    }

    @Override
    public ExpansionConstraint expansionConstraint() {
        return ExpansionConstraint.TAUTOMER_REGION;
    }

    public void expand(ExpansionConstraint constraint) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public int getElectronCount() {
        return eCnt;
    }

    @Override
    public boolean isLogical() {
        return false;
    }

    public void addValenceChecker(Molecule targetValenceGraph, Molecule kekuleOrigMol, EvolvingGenericTautomer evolvingGenericTautomer, RegionMatcher regionMatcher) {
        this.valenceChecker = new ValenceChecker(regionBondIndexes, targetValenceGraph, kekuleOrigMol, evolvingGenericTautomer, regionMatcher);
    }

    @Override
    public ValenceChecker getValenceChecker() {
        return valenceChecker;
    }

    @Override
    public int hashCode() {
        // Depends only on regionId; ids are positions in the owning array, so regions built
        // together get distinct hashes.
        return 10 + regionId;
    }

    public Collection<? extends Regionalized.BondEndPoints> getRegionBonds() {
        return regionBondIndexes;
    }

    public DataSgroup getSgroup() {
        return sg;
    }
}
