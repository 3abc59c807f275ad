/*
 * Sets fingerprint bits for the aromatic and non-aromatic rings of a molecule, where each ring is
 * an array of atom indices. Each ring can set two bits through the inherited setBit. One bit comes
 * from a product of per-atom and per-bond factors, and the other depends only on the ring's size.
 * In partial mode, only rings that touch an atom in atomIndexSet contribute. The checksum bit is
 * dropped for rings with unsupported atoms or bonds, and the size bit is dropped when any ring
 * atom is a topology exclusion.
 */
package beldetia.sss.screen.fpgenerators;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.google.common.primitives.Ints;

import java.util.BitSet;

/*
 * This class is for calculating fingerprint components from rings.
 */
public class RingGenerator extends BaseFpGenerator {

	public static final int[] POS;		//multipliers indexed by ring size - 2
	private Molecule mol;
	/**
	 * Read only when partialFP is set; it is indexed by atom index in mol.
	 */
	private BitSet atomIndexSet;

	/**
	 * Final factor of the checksum, so that an aromatic ring and a non-aromatic ring with the same
	 * atoms and bonds get different sums.
	 */
	private static final int AROMRING = 661;
    private static final int NONAROMRING = 673;
    
    static {
		POS = new int[100];
		POS[0] = 1;
		POS[1] = 7;
		POS[2] = 11;
		POS[3] = 13;
		POS[4] = 17;
		POS[5] = 19;
		POS[6] = 23;
		POS[7] = 29;
		POS[8] = 31;
		POS[9] = 37;
		POS[10] = 41;
		POS[11] = 2743821;
		
		// the remaining entries follow a linear congruential sequence
		for(int i = 12; i < POS.length; i++){
			// Int arithmetic wraps modulo 2^32, so later entries can be negative; each entry
			// depends only on the one before it.
			POS[i] = POS[i-1] * 1664525 + 1013904223;
		}
	}

    public RingGenerator(final Molecule mol, final boolean partialFP, 
			 final BitSet atomIndexSet, final int offset){
	super(partialFP, offset);
    	this.mol = mol;
	this.atomIndexSet = atomIndexSet;
    }


    public final void ringcalculation(final byte[] fingerprint, final int[][] aromrings, final int[][] nonaromrings, final int prime){
    	// Both arrays must be non-null; if either one is null, no bit is set at all.
    	if(aromrings != null && nonaromrings != null){
    		for(int[] ring : aromrings) {
    			// Only aromatic bonds are accepted here, so an aromatic ring with any non-aromatic
    			// bond contributes no checksum bit.
    			boolean skip = isRingSkipped(ring, new int[]{MolBond.AROMATIC});
    			boolean skipTopology = isRingTopologySkipped(ring);
    			
    			boolean setbit = doesRingContainSelectedAtom(ring);
    			if (setbit && !skip) {
    				int aromaticityMultiplier = AROMRING;
    				long sum = getRingCheckSum(ring, aromaticityMultiplier);
    				setBit(sum, fingerprint, prime, offset);
    			}
			    if (debugFP) {
					System.err.print("ring_l " + ring.length + " ");
				}
                //Checking the sizes of the aromatic rings
                if (setbit && !skipTopology) {
					// The size bit ignores atom types: a 6-membered ring uses POS[4] = 17, and 17
					// * 444853 = 7562501.
					setBit(POS[ring.length - 2] * 444853, fingerprint, prime, offset);
				}
            }
    		//calculation for aliphatic rings
			for(int[] ring : nonaromrings) {
				// Non-aromatic rings accept single, double, triple and aromatic bonds.
				boolean skip = isRingSkipped(ring, new int[]{MolBond.SINGLE, MolBond.DOUBLE, MolBond.TRIPLE, MolBond.AROMATIC});
				boolean skipTopology = isRingTopologySkipped(ring);
				boolean setbit = doesRingContainSelectedAtom(ring);
				if (setbit && !skip) {
					int aromaticityMultiplier = NONAROMRING;
					long sum = getRingCheckSum(ring, aromaticityMultiplier);
					setBit(sum, fingerprint, prime, offset);
				}
				if (debugFP ) {
					System.err.print("ring_l " + ring.length + " ");
				}

				if (setbit && !skipTopology) {
					setBit(POS[ring.length - 2] * 444853, fingerprint, prime, offset);
				}
			}
		}
	}

	/**
	 * Walks each atom and its bond to the next ring atom, with the last atom wrapping to the
	 * first. Returns true at the first atom with atomic number 109 or more, or the first bond
	 * whose type is not listed.
	 */
	private final boolean isRingSkipped(int[] ring, int[] supportedBondTypes) {
		for(int ringArrayInd = 0; ringArrayInd < ring.length; ringArrayInd++) {
			int ringAtomInd = ring[ringArrayInd];
			if (mol.getAtom(ringAtomInd).getAtno() >= 109) {
				return true;
			}

			int nextRingAtomInd = ring[(ringArrayInd + 1) % ring.length];
			MolBond bondToNextRingAtom = mol.getAtom(ringAtomInd).
					getBondTo(mol.getAtom(nextRingAtomInd));
			if (!Ints.contains(supportedBondTypes, bondToNextRingAtom.getType())) {
				return true;
			}
		}
		return false;
	}

	private final boolean isRingTopologySkipped(int[] ring) {
		for (int ringAtomInd : ring) {
			if (GeneratorUtil.isTopologyExclusion(mol.getAtom(ringAtomInd))) {
				return true;
			}
		}
		return false;
	}

	private final boolean doesRingContainSelectedAtom(int[] ring) {
		if (!partialFP) {
			return true;
		}
		for (int ringAtomIdx: ring) {
			if (atomIndexSet.get(ringAtomIdx)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Multiplies FACTOR of each atom's atomic number by BONDFACTOR of its bond to the previous
	 * atom; the first atom pairs with the last. Because multiplication commutes, the same ring
	 * gives the same sum from any starting atom or in either direction. The long product wraps on
	 * overflow.
	 */
	private final long getRingCheckSum(int[] ring, long aromaticityMultiplier) {
		long sum = 1L;
		int previousIdx;
		int ringAtomIdx;
		int number;
		for (int j = 0; j < ring.length; j++) {
			previousIdx = j == 0 ? ring.length - 1 : j - 1;
			ringAtomIdx = ring[j];
			MolAtom atom = mol.getAtom(ringAtomIdx);
			number = atom.getAtno();
			sum *= FACTOR[number];
			MolAtom previousAtom = mol.getAtom(ring[previousIdx]);
			MolBond bond = atom.getBondTo(previousAtom);
			number = bond.getType();
			sum *= BONDFACTOR[number];
		}
		sum *= aromaticityMultiplier;
		return sum;
	}
}
