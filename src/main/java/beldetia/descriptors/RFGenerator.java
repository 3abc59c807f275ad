/*
 * Builds a reaction fingerprint by packing several molecule fingerprints into fixed slices of one
 * byte array. Reactant and agent fingerprints are ORed into the first quarter and product
 * fingerprints into the second. The second half holds reactant-side and product-side fingerprints
 * of the reaction center, taken at three nested neighbourhood sizes. The center comes from the
 * atom mapping, which is completed by an automapper when needed. If the center contains S-groups,
 * a smaller reaction is built from the outermost neighbourhoods, its attachment atoms are mapped,
 * the groups are ungrouped, and the center step runs again on that reaction.
 */
package beldetia.descriptors;

import beldetia.core.calculations.Aromata;
import beldetia.formats.MolExporter;
import beldetia.reaction.Reaction;
import beldetia.reaction.ReactionException;
import beldetia.reaction.ReactionUtil;
import beldetia.sss.screen.ScreenMol;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.SgroupAtom;

import com.beldetia.mapper.AutoMapper;
import com.beldetia.mapper.Mapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Generator for a <code>ReactionFingerprint</code>.
 */
public class RFGenerator extends MDGenerator {
	/**
	 * Outcome of the mapping step in the last generate call; it is read back through
	 * isReactionMappingIncomplete.
	 */
	private boolean reactionMappingIncomplete;

	/**
	 * Generates a reaction fingerprint without any generator
	 * specific string representation arrays.
	 *
	 * @param m the input molecule to generate the fingerprint from
	 * @param d the descriptor to save the data to
	 * @return always null
	 * @throws beldetia.descriptors.MDGeneratorException if the molecule isn't a reaction or a bad descriptor or parameter object
	 *         is given
	 */
	@Override
	public String[] generate(Molecule m, MolecularDescriptor d) throws MDGeneratorException {
		// Starts as incomplete, so a non-reaction input or a mapping failure leaves the flag true.
		reactionMappingIncomplete = true;
		final RFParameters params = (RFParameters) d.getParameters();

		final ReactionFingerprint rf = (ReactionFingerprint) d;
		// Example: a length of 1024 bits gives 128 bytes, split into quarters of 32 bytes; every
		// slice below is a whole number of bytes when the length is a multiple of 128.
		byte[] fingerprint = new byte[params.getLength() / 8];
		rf.clear();

		final CFParameters cfp = new CFParameters();
		// Each component fingerprint is a quarter of the full length, so one fills one quarter
		// slice exactly; 1024 bits give 256 bits, which is 32 bytes.
		cfp.setLength(params.getLength() / 4);
		cfp.setBondCount(params.getBondCount());
		cfp.setBitCount(params.getBitCount());
		if (!params.getEnableStandardization()) {
			cfp.standardizer = null;
		}

		if (!m.isReaction()) {
			throw new MDGeneratorException("Not a reaction: " + m.toFormat("smarts"));
		} else {
			// Aromatization and mapping below act on the result of cloneMolecule, not on m itself.
			RxnMolecule rxnmol = RxnMolecule.getReaction(m.cloneMolecule());
			if (params.getEnableStandardization()) {
				final Aromata ar = new Aromata();
				ar.setMol(rxnmol);
				ar.aromatize(true, true, 0, 0, 2, false); //aromatize
			}
			// reactants and agents share the first quarter of the fingerprint
			for (int i = 0; i < rxnmol.getReactantCount(); i++) {
				final Molecule reactant = rxnmol.getReactant(i);
				final byte[] cfingerprint = generateFingerprint(cfp, reactant);
				// OR-merging means the slice holds every bit set by any reactant or agent, so
				// reactants and agents cannot be told apart afterwards.
				for (int j = 0; j < fingerprint.length / 4; j++) {
					fingerprint[j] |= cfingerprint[j];
				}
			}

			for (int i = 0; i < rxnmol.getAgentCount(); i++) {
				final Molecule agent = rxnmol.getAgent(i);
				final byte[] cfingerprint = generateFingerprint(cfp, agent);
				for (int j = 0; j < fingerprint.length / 4; j++) {
					fingerprint[j] |= cfingerprint[j];
				}
			}
			// products go to the second quarter
			final int shift = fingerprint.length / 4;
			for (int i = 0; i < rxnmol.getProductCount(); i++) {
				final Molecule product = rxnmol.getProduct(i);
				final byte[] cfingerprint = generateFingerprint(cfp, product);
				for (int j = 0; j < shift; j++) {
					fingerprint[shift + j] |= cfingerprint[j];
				}
			}

			// The return value is ignored here; after a mapping failure the second half stays
			// zero.
			createReactionCenterFingerprint(rxnmol, params, rf, fingerprint);
		}
		rf.fromData(fingerprint);

		if (createStatistics) {
			updateStatistics(d);
		}
		return null;
	}

	private byte[] generateFingerprint(final CFParameters cfp, final Molecule reactant) throws MDGeneratorException {
		// Asks for cfp.getLength()/8 bytes, matching the byte count that each caller copies.
		return ScreenMol.fingerprint(reactant, cfp.getLength() / 8, cfp.getBondCount(), cfp.getBitCount(), -1, true);
	}

	/**
	 * Writes the second half of the fingerprint and returns true once its slices are filled; it
	 * may recurse on a reduced reaction when S-groups are found.
	 */
	private boolean createReactionCenterFingerprint(RxnMolecule rxnmol, RFParameters params, ReactionFingerprint rf, byte[] fingerprint) throws MDGeneratorException {
		final CFParameters cfp = new CFParameters();
		cfp.setLength(params.getLength() / 4);
		cfp.setBondCount(params.getBondCount());
		cfp.setBitCount(params.getBitCount());

		rxnmol.setGUIContracted(true);
		// The automapper runs only when components or changing atoms lack maps;
		// setKeepMapping(true) keeps the maps already present.
		if (!ReactionUtil.areAllReactionComponentsMapped(rxnmol) || !ReactionUtil.areAllChangingAtomsMapped(rxnmol)) {
			final AutoMapper mapper = new AutoMapper();
			mapper.setKeepMapping(true);
			mapper.setMappingStyle(Mapper.MappingStyle.COMPLETE);
			// On failure the partial fingerprint is stored, the reaction is logged to standard
			// error, and the center slices are skipped.
			if (!mapper.map(rxnmol)) {
				reactionMappingIncomplete = true;
				rf.fromData(fingerprint);
				try {
					System.err.println("Unable to map reaction:: " + MolExporter.exportToFormat(rxnmol, "smarts"));
				} catch (final IOException e) {
					System.err.println("Unable to map reaction");
				}

				return false;
			} else {
				reactionMappingIncomplete = false;
			}
		} else {
			reactionMappingIncomplete = false;
		}

		if (!isReactionMappingIncomplete()) {
			final Reaction reaction = new Reaction();
			try {
				reaction.setReaction(rxnmol, false, true, false);
			} catch (final ReactionException e) {
				rf.clear();
				throw new MDGeneratorException("Not a reaction: " + rxnmol.toFormat("smarts"));
			}

			final int[] changingReactantAtoms = reaction.getChangingAtoms(false, 1);
			final int[] changingProductAtoms = reaction.getChangingAtoms(false, 2);
			// In each row, column 0 is the reactant bond index and column 3 the product bond
			// index; -1 means that side has no bond.
			final int[][] changingBondData = reaction.getChangingBondData(false);

			final HashSet<MolAtom> raset = new HashSet<>();
			final HashSet<MolBond> rbset = new HashSet<>();
			final SelectionMolecule rselmol = new SelectionMolecule();

			//adding the atoms of the REACTANT reaction environemnt of the MOST BROAD // could be functional(wildcard) groups
			for (int i = 0; i < changingReactantAtoms.length; i++) {
				rselmol.add(rxnmol.getAtom(changingReactantAtoms[i]));
				raset.add(rxnmol.getAtom(changingReactantAtoms[i]));
			}

			//adding the bonds
			for (int i = 0; i < changingBondData.length; i++) {
				if (changingBondData[i][0] != -1) {
					final MolBond edge = rxnmol.getBond(changingBondData[i][0]);
					rselmol.add(edge);
					rbset.add(edge);
				}
			}
			final Molecule rsmolBroad = new Molecule();
			// The broad form holds only the changing atoms and bonds, taken from a clone before
			// the selection grows.
			rsmolBroad.fuse(rselmol.clone());

			//extending the center
			Molecule rsmolMedium = extendCenter(rselmol, raset, rbset);
			Molecule rsmolNarrow = extendCenter(rselmol, raset, rbset);

			final HashSet<MolAtom> paset = new HashSet<>();
			final HashSet<MolBond> pbset = new HashSet<>();
			final SelectionMolecule pselmol = new SelectionMolecule();

			//adding the atoms of the PRODUCT reaction environemnt of the MOST BROAD
			for (int i = 0; i < changingProductAtoms.length; i++) {
				pselmol.add(rxnmol.getAtom(changingProductAtoms[i]));
				paset.add(rxnmol.getAtom(changingProductAtoms[i]));
			}

			//adding the bonds
			for (int i = 0; i < changingBondData.length; i++) {
				if (changingBondData[i][3] != -1) {
					final MolBond edge = rxnmol.getBond(changingBondData[i][3]);
					pselmol.add(edge);
					pbset.add(edge);
				}
			}
			final Molecule psmolBroad = new Molecule();
			psmolBroad.fuse(pselmol.clone());

			//extending the center
			Molecule psmolMedium = extendCenter(pselmol, paset, pbset);
			Molecule psmolNarrow = extendCenter(pselmol, paset, pbset);

			// Center slices are written only when neither narrow side has S-groups.
			if (rsmolNarrow.getSgroupCount() == 0 && psmolNarrow.getSgroupCount() == 0) {
				// Broad and medium slices are length/16 bits; with 1024 bits each is 8 bytes, at
				// bytes 64, 72, 80 and 88. Plain assignment replaces any earlier content.
				cfp.setLength(params.getLength() / 16);
				byte[] cfingerprint = generateFingerprint(cfp, rsmolBroad);
				for (int i = 0; i < fingerprint.length / 16; i++) {
					fingerprint[fingerprint.length / 2 + i] = cfingerprint[i];
				}

				cfingerprint = generateFingerprint(cfp, psmolBroad);
				for (int i = 0; i < fingerprint.length / 16; i++) {
					fingerprint[9 * fingerprint.length / 16 + i] = cfingerprint[i];
				}

				cfingerprint = generateFingerprint(cfp, rsmolMedium);
				for (int i = 0; i < fingerprint.length / 16; i++) {
					fingerprint[10 * fingerprint.length / 16 + i] = cfingerprint[i];
				}

				cfingerprint = generateFingerprint(cfp, psmolMedium);
				for (int i = 0; i < fingerprint.length / 16; i++) {
					fingerprint[11 * fingerprint.length / 16 + i] = cfingerprint[i];
				}

				// Narrow slices get twice the space: 16 bytes at bytes 96 and 112 for 1024 bits,
				// which ends exactly at the array end.
				cfp.setLength(params.getLength() / 8);
				cfingerprint = generateFingerprint(cfp, rsmolNarrow);
				for (int i = 0; i < fingerprint.length / 8; i++) {
					fingerprint[6 * fingerprint.length / 8 + i] = cfingerprint[i];
				}

				cfingerprint = generateFingerprint(cfp, psmolNarrow);
				for (int i = 0; i < fingerprint.length / 8; i++) {
					fingerprint[7 * fingerprint.length / 8 + i] = cfingerprint[i];
				}

				return true;
			} else {
				// The narrow reactant and product form a new reaction whose attachment atoms are
				// mapped before ungrouping; the recursive call then writes the slices.
				final RxnMolecule newRxn = new RxnMolecule();
				newRxn.addComponent(rsmolNarrow, 0); //reactant
				newRxn.addComponent(psmolNarrow, 1); // product
				return createReactionCenterFingerprint(mapAndUngroupSgroups(newRxn), params, rf, fingerprint);
			}
		}

		return false;
	}

	private Molecule extendCenter(SelectionMolecule selmol, HashSet<MolAtom> atomset, HashSet<MolBond> bondset) {
		// Iterating a copy lets atomset grow during the loop while expanding only atoms present at
		// entry, so each call adds exactly one shell.
		final HashSet<MolAtom> rnodes = (HashSet<MolAtom>) atomset.clone();
		final Iterator<MolAtom> rit = rnodes.iterator();

		while (rit.hasNext()) {
			final MolAtom atom = rit.next();
			for (int l = 0; l < atom.getBondCount(); l++) {
				final MolAtom rcnode = atom.getLigand(l);
				if (!atomset.contains(rcnode)) {
					selmol.add(rcnode);
					atomset.add(rcnode);
					selmol.add(atom.getBond(l));
					bondset.add(atom.getBond(l));
				} else if (atomset.contains(rcnode) && !bondset.contains(atom.getBondTo(rcnode))) { // 2 membered ring or bond between 2 changing atoms
					selmol.add(atom.getBond(l));
					bondset.add(atom.getBond(l));
				}
			}
		}

		final Molecule smol = new Molecule();
		smol.fuse(selmol.clone());
		return smol;
	}

	/**
	 * Maps are assigned first because attachment atoms are located through the S-group atoms,
	 * which are still present before ungrouping.
	 */
	private static RxnMolecule mapAndUngroupSgroups(final RxnMolecule rxn) {
		mapAttachmentAtoms(rxn);
		rxn.ungroupSgroups();
		return rxn;
	}

	/**
	 * Gives reactant and product attachment atoms of S-groups with equal maps matching maps. The
	 * first attachment reuses the group's map, and each later one gets a new map above the
	 * largest. Example: the largest map is 12, and group 5 has three reactant and two product
	 * attachments; the reactant side gets 5, 13, 14 and the product side gets 5, 13.
	 */
	private static void mapAttachmentAtoms(final RxnMolecule rxn) {
		int largestMap = getLargestMap(rxn);

		final HashMap<Integer, MolAtom[]> reactantAtomsToMap = getAttachmentAtomsToMap(rxn.getReactant(0));
		final HashMap<Integer, MolAtom[]> productAtomsToMap = getAttachmentAtomsToMap(rxn.getProduct(0));

		final Iterator<Integer> reactantSgMapIterator = reactantAtomsToMap.keySet().iterator();
		final Set<Integer> productSgMaps = productAtomsToMap.keySet();

		while (reactantSgMapIterator.hasNext()) {
			final int map = reactantSgMapIterator.next();
			final MolAtom[] reactantAttachAtoms = reactantAtomsToMap.get(map);
			final MolAtom[] productAttachAtoms = productAtomsToMap.get(map);

			for (int i = 0; i < reactantAttachAtoms.length; i++) {
				if (i == 0) {
					reactantAttachAtoms[0].setAtomMap(map);

					if (productAttachAtoms != null && i < productAttachAtoms.length) {
						productAttachAtoms[0].setAtomMap(map);
					}
					// Removing from the key set drops the entry from productAtomsToMap, so the
					// later loop handles only product groups without a reactant counterpart.
					productSgMaps.remove(map);
				} else {
					// generate new maps if there are multiple attachments for one group;
					largestMap++;
					final int nextMap = largestMap;
					reactantAttachAtoms[i].setAtomMap(nextMap);
					if (productAttachAtoms != null && i < productAttachAtoms.length) {
						productAttachAtoms[i].setAtomMap(nextMap);
					}
				}
			}
		}

		for (final int map : productSgMaps) {
			final MolAtom[] productAttachAtoms = productAtomsToMap.get(map);
			if (productAttachAtoms != null) {
				for (int i = 0; i < productAttachAtoms.length; i++) {
					if (i == 0) {
						productAttachAtoms[0].setAtomMap(map);
					} else {
						// generate new maps if there are multiple attachments for one group;
						largestMap++;
						final int nextMap = largestMap;
						productAttachAtoms[i].setAtomMap(nextMap);
					}
				}
			}
		}
	}

	/**
	 * Keyed by the superatom's own atom map; a null molecule gives an empty map, and a repeated
	 * map keeps the last superatom.
	 */
	private static HashMap<Integer, MolAtom[]> getAttachmentAtomsToMap(final Molecule mol) {
		final HashMap<Integer, MolAtom[]> hm = new HashMap<Integer, MolAtom[]>();
		if (mol != null) {
			for (int i = 0; i < mol.getAtomCount(); i++) {
				final MolAtom atom = mol.getAtom(i);
				final int map = atom.getAtomMap();
				// S-group (superatom) atom
				if (atom.getAtno() == MolAtom.SGROUP) {
					final SgroupAtom sgatom = (SgroupAtom) atom;
					final MolAtom[] attachAtoms = sgatom.getSgroup().getAttachAtoms();
					hm.put(map, attachAtoms);
				}
			}
		}
		return hm;
	}

	/**
	 * Returns 0 when no atom has a positive map, so new maps then start at 1.
	 */
	private static int getLargestMap(final Molecule mol) {
		int largestMap = 0;
		for (int i = 0; i < mol.getAtomCount(); i++) {
			final int map = mol.getAtom(i).getAtomMap();
			if (map > largestMap) {
				largestMap = map;
			}
		}
		return largestMap;
	}

	boolean isReactionMappingIncomplete() {
		return reactionMappingIncomplete;
	}

	@Override
	protected int calcFreqCount(final MolecularDescriptor d) {
		final ReactionFingerprint rf = (ReactionFingerprint) d;
		for (int i = 0; i < rf.fp.length; i++) {
			int bi = 1;
			for (int b = 31; b >= 0; b--) {
				if ((rf.fp[i] & bi) != 0) {
					freqCount[32 * i + b]++;
				}
				bi = bi << 1;
			}
		}
		return rf.getBrightness();
	}
}
