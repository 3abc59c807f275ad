/*
 * Packs an 18-byte descriptor of a molecule for composite screening. It holds bit flags for which
 * atom classes occur overall, in rings, charged, or with isotopes or radicals, plus coded counts
 * of 3- to 10-membered rings, clamped ring-atom counts and nibble-packed atom counts. queryMode
 * decides how uncertain facts are coded: a query drops atoms whose type or ring membership is
 * UNKNOWN, while a target adds every class they could belong to. generateDescriptor runs the other
 * methods over one atom array and one ring-membership object built after a multicenter transform,
 * then undoes the transform and re-enables valence checking before returning.
 */
package beldetia.sss.screen.composite;

import beldetia.common.util.TernaryBoolean;
import beldetia.core.calculations.FindAllRings;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.enumeration.supergraph.SupergraphFindAllRings;
import beldetia.marvin.util.MulticenterTransform;
import beldetia.sss.screen.options.ScreenOptions;
import beldetia.sss.search.options.AtomPropertyMatchingOption;
import beldetia.sss.util.RingMembershipUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.search.util.AtomTypeClassifier;

public class CompositeScreenGenerator {

	private static final boolean CONTAINS_EXTRA_FINGERPRINT = false;

	private static final int EXTRA_FINGERPRINT_BYTE_COUNT = 17;
	private static final int ATOMTYPE_EXIST_BYTE_COUNT = 2;
	private static final int CHARGE_EXIST_BYTE_COUNT = 2;
	private static final int ISOTOPE_EXIST_BYTE_COUNT = 1;
	private static final int RADICAL_EXIST_BYTE_COUNT = 1;
	private static final int RING_LENGTH_EXIST_BYTE_COUNT = 2;
	/**
	 * With the extra fingerprint off this is 2+2+1+1+2 = 8 bytes.
	 */
	static final int FP_BYTE_COUNT = CONTAINS_EXTRA_FINGERPRINT ? EXTRA_FINGERPRINT_BYTE_COUNT + ATOMTYPE_EXIST_BYTE_COUNT + CHARGE_EXIST_BYTE_COUNT + ISOTOPE_EXIST_BYTE_COUNT + RADICAL_EXIST_BYTE_COUNT + RING_LENGTH_EXIST_BYTE_COUNT
			: ATOMTYPE_EXIST_BYTE_COUNT + CHARGE_EXIST_BYTE_COUNT + ISOTOPE_EXIST_BYTE_COUNT + RADICAL_EXIST_BYTE_COUNT + RING_LENGTH_EXIST_BYTE_COUNT;
	private static final int RING_INFO_STAT_BYTE_COUNT = 2;
	private static final boolean INCLUDE_ATOMSTAT =
		true
	;
	static final int ATOMSTAT_COUNT = INCLUDE_ATOMSTAT
		? 8
		: 0
	;
	static final int STAT_BYTE_COUNT = RING_INFO_STAT_BYTE_COUNT + ATOMSTAT_COUNT;
	/**
	 * 8 flag bytes plus 2 ring-stat bytes and 8 atom-count bytes give 18.
	 */
	public static final int LENGTH_IN_BYTES = FP_BYTE_COUNT + STAT_BYTE_COUNT;

	/**
	 * Each class mask also carries its parents' bits: hetero includes heavy, and metal, halogen,
	 * S, N and O include hetero. C is 0x81, bits 7 and 0.
	 */
	private static final byte HEAVY_ATOM_BITMASK = 1;
	private static final byte HETERO_BITMASK = 2 + HEAVY_ATOM_BITMASK;
	private static final byte METAL_BITMASK = 4 + HETERO_BITMASK;
	private static final byte HALOGEN_BITMASK = 8 + HETERO_BITMASK;

	private static final byte S_BITMASK = 16 + HETERO_BITMASK;
	private static final byte N_BITMASK = 32 + HETERO_BITMASK;
	private static final byte O_BITMASK = 64 + HETERO_BITMASK;
	private static final byte C_BITMASK = -128 + HEAVY_ATOM_BITMASK;
	/**
	 * In the isotope byte hydrogen is flagged with value 4, since getAtomBitMask gives hydrogen no
	 * bits.
	 */
	private static final byte H_BITMASK_FOR_ISOTOPE = 4;

	/**
	 * Atom type bitmask (bit 0 .. bit 7):
	 * heavy, hetero, metal, halogen, S, N, O, C
	 *
	 * Descriptor byte layout:
	 * 0-1   atom types present (all atoms / cyclic atoms)
	 * 2-3   atom types with positive / negative charge
	 * 4     atom types with isotope
	 * 5     atom types with radical
	 * 6-7   ring size counts (3 to 10 membered rings)
	 * 8-9   ring atom count / ring atoms with at least 3 ring bonds
	 * 10-17 atom count statistics
	 */
	static byte[] generateDescriptor(Molecule mol, boolean queryMode, ScreenOptions screenOptions) {
		byte[] data = new byte[LENGTH_IN_BYTES];
		int pos = 0;

		// Valence checking is off during the scan and turned back on afterwards with DEFAULT
		// options, replacing whatever options the molecule had.
		mol.setValenceCheckEnabled(false);
		MulticenterTransform mct = new MulticenterTransform();
		mct.transformMulticenters(mol);

		// For queries on an RgMolecule only the root is described; targets are described whole.
		Molecule correctedMol = takeMustFragmentForQuery(mol, queryMode);

		MolAtom[] atoms = correctedMol.getAtomArray();

		RingMembershipUtil ringInfo = new RingMembershipUtil(correctedMol, true, queryMode);

		data[pos] = getTotalAtomBits(atoms, queryMode);
		data[pos+1] = getCyclicAtomBits(atoms, queryMode, ringInfo);
		// Offsets advance by the fixed section sizes even when a section is skipped, so positions
		// follow the layout above and skipped sections stay zero.
		pos += ATOMTYPE_EXIST_BYTE_COUNT;
		// A query that ignores charge leaves its charge bytes zero; targets always get them.
		boolean ignoreChargeBits = queryMode && screenOptions.getChargeMatchingOption() == AtomPropertyMatchingOption.IGNORE;
		if (!ignoreChargeBits){
			data[pos] = getPosChargeBits(atoms, queryMode);
			data[pos+1] = getNegChargeBits(atoms, queryMode);
		}
		pos += CHARGE_EXIST_BYTE_COUNT;
		boolean ignoreIsotopeBits = queryMode && screenOptions.getIsotopeMatchingOption() == AtomPropertyMatchingOption.IGNORE;
		if (!ignoreIsotopeBits){
			data[pos] = getIsotopeBits(atoms, queryMode);
		}
		pos += ISOTOPE_EXIST_BYTE_COUNT;
		boolean ignoreRadicalBits = queryMode && screenOptions.getRadicalMatchingOption() == AtomPropertyMatchingOption.IGNORE;
		if (!ignoreRadicalBits){
			data[pos] = getRadicalBits(atoms, queryMode);
		}
		pos += RADICAL_EXIST_BYTE_COUNT;
		computeRingLengthExistBits(correctedMol, queryMode, data, pos);
		pos += RING_LENGTH_EXIST_BYTE_COUNT;
		computeRingStat(atoms, ringInfo, queryMode, data, pos);
		pos += RING_INFO_STAT_BYTE_COUNT;
		computeAtomCountStat(atoms, ringInfo, queryMode, data, pos);
		mct.restoreMulticenters(mol);
		mol.setValenceCheckEnabled(true);
		mol.setValenceCheckOptions(ValenceCheckOptions.DEFAULT);
		return data;
	}

	/**
	 * Any R-group atom, homology alias or link node, or a ring search that reached its calculation
	 * limit, replaces counting: both bytes become 0 for a query and 0xFF for a target.
	 */
	private static void computeRingLengthExistBits(Molecule correctedMol, boolean queryMode, byte[] data, int pos) {
		boolean hasAtomsRepresentingMoreAtoms = false;
		for (MolAtom atom : correctedMol.atoms()) {
			if (canRepresentMoreAtoms(atom, queryMode)){
				hasAtomsRepresentingMoreAtoms = true;
			}
		}
		FindAllRings allRingsSearcher = new SupergraphFindAllRings();
		allRingsSearcher.setGraph(correctedMol);
		// only rings of size 3 - 10 are recorded in the fingerprint bytes
		allRingsSearcher.startRingSearch(14, false, 0, 180);
		int[][][] ringSets = allRingsSearcher.getAromaticAndAliphaticRings();
		boolean isRingSearchTimeout = allRingsSearcher.calculationLimitReached();
		if (!hasAtomsRepresentingMoreAtoms && !isRingSearchTimeout) {
			// Rings from both returned sets are summed by size in indices 0 to 10; rings of 11 or
			// more atoms are not counted.
			int[] ringCount = new int[11];
			for (int[][] ringSet : ringSets) {
				for (int[] ring : ringSet) {
					if (ring.length < ringCount.length) {
						++ringCount[ring.length];
					}
				}
			}
			// In byte pos, bit 0 means any 3-ring and bit 1 any 4-ring. 5- and 6-rings set bits
			// 2-4 and 5-7 for counts of at least 1, 2 and 4. Because + binds tighter than <<, 1 <<
			// 2 + pow is 1 << (2 + pow). Two 6-rings give 0x20 | 0x40 = 0x60.
			data[pos] |= (ringCount[3] >= 1 ? 1 : 0);
			data[pos] |= (ringCount[4] >= 1 ? 2 : 0);
			for (int pow = 0; pow < 3; ++pow) {
				data[pos] |= (ringCount[5] >= 1 << pow ? 1 << 2 + pow : 0);
			}
			for (int pow = 0; pow < 3; ++pow) {
				data[pos] |= (ringCount[6] >= 1 << pow ? 1 << 5 + pow : 0);
			}
			for (int pow = 0; pow < 2; ++pow) {
				// Byte pos+1 gives sizes 7 to 10 two bits each, for at least 1 and at least 2
				// rings; three 8-rings set bits 2 and 3, giving 0x0C.
				data[pos+1] |= (ringCount[7] >= 1 << pow ? 1 << pow : 0);
			}
			for (int pow = 0; pow < 2; ++pow) {
				data[pos+1] |= (ringCount[8] >= 1 << pow ? 1 << 2 + pow : 0);
			}
			for (int pow = 0; pow < 2; ++pow) {
				data[pos+1] |= (ringCount[9] >= 1 << pow ? 1 << 4 + pow : 0);
			}
			for (int pow = 0; pow < 2; ++pow) {
				data[pos+1] |= (ringCount[10] >= 1 << pow ? 1 << 6 + pow : 0);
			}
		} else {
			byte toSet = queryMode ? (byte) 0 : (byte) 0xFF;
			data[pos] = toSet;
			data[pos+1] = toSet;
		}
	}

	private static void computeAtomCountStat(MolAtom[] atoms, RingMembershipUtil ringInfo, boolean queryMode, byte[] data, int pos) {
		// Each row of counts is packed two per byte, first value in the high nibble; an odd last
		// value in a row is skipped.
		int[][] atomCounts = AtomStatCalculator.calculate(atoms, ringInfo, queryMode);
		for (int[] atomCountsRow : atomCounts) {
			for (int intInd = 0; intInd < atomCountsRow.length - 1; intInd += 2) {
				data[pos++] = mergeInts(atomCountsRow[intInd], atomCountsRow[intInd + 1]);
			}
		}
	}

	/**
	 * Values above 15 are clamped to 15, so (3, 20) becomes 0x3F.
	 */
	private static byte mergeInts(int i, int j) {
		byte b1 = i > 15 ? (byte)15 : (byte)i;
		byte b2 = j > 15 ? (byte)15 : (byte)j;
		return (byte) ((b1 << 4) + b2);
	}

	private static Molecule takeMustFragmentForQuery(Molecule mol, boolean queryMode) {
		return queryMode && mol instanceof RgMolecule ? ((RgMolecule) mol).getRoot() : mol;
	}

	private static byte getTotalAtomBits(MolAtom[] atoms, boolean queryMode) {
		byte value = 0;
		for (MolAtom atom : atoms) {
			value |= getAtomBitMask(atom, queryMode);
		}
		return value;
	}

	/**
	 * A ring flag of UNKNOWN counts as cyclic for targets only.
	 */
	private static byte getCyclicAtomBits(MolAtom[] atoms, boolean queryMode, RingMembershipUtil ringInfo) {
		byte value = 0;
		for (int i=0;i<atoms.length;i++) {
			final MolAtom atom = atoms[i];
			TernaryBoolean tb = ringInfo.isRingAtom(atom, i);
			if (tb == TernaryBoolean.TRUE || (tb == TernaryBoolean.UNKNOWN && !queryMode)) {
				value |= getAtomBitMask(atom, queryMode);
			}
		}
		return value;
	}

	private static byte getPosChargeBits(MolAtom[] atoms, boolean queryMode) {
		byte value = 0;
		for (MolAtom atom : atoms) {
			if (atom.getCharge() > 0){
				value |= getAtomBitMask(atom, queryMode);
			}
		}
		return value;
	}

	private static byte getNegChargeBits(MolAtom[] atoms, boolean queryMode) {
		byte value = 0;
		for (MolAtom atom : atoms) {
			if (atom.getCharge() < 0){
				value |= getAtomBitMask(atom, queryMode);
			}
		}
		return value;
	}

	/**
	 * Any nonzero mass number marks the atom's class. Hydrogen, which getAtomBitMask maps to 0, is
	 * marked with value 4 instead when its hydrogen test is TRUE or, for targets, UNKNOWN.
	 */
	private static byte getIsotopeBits(MolAtom[] atoms, boolean queryMode) {
		byte value = 0;
		for (MolAtom atom : atoms) {
			if (atom.getMassno() != 0){
				TernaryBoolean tb = AtomTypeClassifier.isHydrogen(atom);
				if (tb == TernaryBoolean.TRUE || tb == TernaryBoolean.UNKNOWN && !queryMode){
					value |= H_BITMASK_FOR_ISOTOPE;
				}
				value |= getAtomBitMask(atom, queryMode);
			}
		}
		return value;
	}

	private static byte getRadicalBits(MolAtom[] atoms, boolean queryMode) {
		byte value = 0;
		for (MolAtom atom : atoms) {
			if (atom.getRadicalCount() != 0){
				value |= getAtomBitMask(atom, queryMode);
			}
		}
		return value;
	}

	/**
	 * Returns at the first class test that is TRUE, testing C, N, O, S, halogen, metal and hetero
	 * in that order. An UNKNOWN result ORs that class in for targets and is ignored for queries. A
	 * target atom UNKNOWN for every class gets 0xFF, while a query atom that may be hydrogen gets
	 * 0.
	 */
	private static byte getAtomBitMask(MolAtom atom,  boolean queryMode) {
		TernaryBoolean tb = AtomTypeClassifier.isHydrogen(atom);
		if (tb == TernaryBoolean.TRUE) {
			return 0;
		}
		if (queryMode && tb == TernaryBoolean.UNKNOWN) {
			return 0;
		}
		byte value = HEAVY_ATOM_BITMASK;
		tb = AtomTypeClassifier.isSpecifiedAtom(atom, 6);
		if (tb == TernaryBoolean.TRUE) {
			return C_BITMASK;
		} else if (tb == TernaryBoolean.UNKNOWN && !queryMode) {
			value |= C_BITMASK;
		}
		tb = AtomTypeClassifier.isSpecifiedAtom(atom, 7);
		if (tb == TernaryBoolean.TRUE){
			return N_BITMASK;
		} else if (tb == TernaryBoolean.UNKNOWN && !queryMode){
			value |= N_BITMASK;
		}
		tb = AtomTypeClassifier.isSpecifiedAtom(atom, 8);
		if (tb == TernaryBoolean.TRUE){
			return O_BITMASK;
		} else if (tb == TernaryBoolean.UNKNOWN && !queryMode){
			value |= O_BITMASK;
		}
		tb = AtomTypeClassifier.isSpecifiedAtom(atom, 16);
		if (tb == TernaryBoolean.TRUE){
			return S_BITMASK;
		} else if (tb == TernaryBoolean.UNKNOWN && !queryMode){
			value |= S_BITMASK;
		}
		tb = AtomTypeClassifier.isHalogen(atom);
		if (tb == TernaryBoolean.TRUE){
			return HALOGEN_BITMASK;
		} else if (tb == TernaryBoolean.UNKNOWN && !queryMode){
			value |= HALOGEN_BITMASK;
		}
		tb = AtomTypeClassifier.isMetal(atom);
		if (tb == TernaryBoolean.TRUE){
			return METAL_BITMASK;
		} else if (tb == TernaryBoolean.UNKNOWN && !queryMode){
			value |= METAL_BITMASK;
		}
		tb = AtomTypeClassifier.isHetero(atom);
		if (tb == TernaryBoolean.TRUE){
			return HETERO_BITMASK;
		} else if (tb == TernaryBoolean.UNKNOWN && !queryMode){
			value |= HETERO_BITMASK;
		}
		return value;
	}

	/**
	 * True for R-group atoms, atoms whose alias is a homology name, and link nodes, in both modes.
	 */
	private static boolean canRepresentMoreAtoms(final MolAtom atom, boolean queryMode) {
		return atom.getAtno() == MolAtom.RGROUP || HomologyUtil.isHomology(atom.getAliasstr()) || atom.isLinkNode();
	}

	/**
	 * An atom counts as a ring atom if ring info says TRUE, or UNKNOWN for targets, or if it has
	 * any ring bond. Ring atoms with 3 or more ring bonds are also counted separately unless they
	 * stand for more atoms. Both counts are capped at 127 so each byte stays non-negative.
	 */
	private static void computeRingStat(MolAtom[] atoms, RingMembershipUtil ringInfo, boolean queryMode, byte[] data, int start) {
		int ringAtomCount = 0;
		int multiConnRingAtomCount = 0;
		for (int i=0;i<atoms.length;i++) {
			final MolAtom atom = atoms[i];
			TernaryBoolean isRingAtom = ringInfo.isRingAtom(atom, i);
			int ringBondCount = ringInfo.getNumberOfRingBonds(atom, i);
			if (isRingAtom == TernaryBoolean.TRUE || (isRingAtom == TernaryBoolean.UNKNOWN && !queryMode) || ringBondCount > 0) {
				++ringAtomCount;
				if (ringBondCount >= 3 && !canRepresentMoreAtoms(atom, queryMode)) {
					++multiConnRingAtomCount;
				}
			}
		}
		data[start] = (byte)Math.min(ringAtomCount, 127);
		data[start + 1] = (byte)Math.min(multiConnRingAtomCount, 127);
	}

}
