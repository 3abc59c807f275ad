/*
 * Sets fingerprint bits for the linear paths of a molecule graph by a depth-first walk from each
 * atom in turn. The current path is kept on two shared stacks of atoms and bonds. Each accepted,
 * selected atom hashes the whole path into one bit, and may add an incremental order-dependent
 * hash, branch hashes around the last atom and extra chained bits. Depending on the path filter, a
 * bond may be walked once as aromatic and once with its own type: the bond is retyped in place and
 * restored after the sub-walk. addPathInfo must be the entry point, since it fills the set of
 * atoms excluded in exploratory mode and empties the stacks for each start atom.
 */
package beldetia.sss.screen.fpgenerators;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.sss.screen.PathFilter;
import beldetia.sss.screen.ScreenMolDebug;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.HashSet;
import java.util.Set;

import static beldetia.sss.screen.PathFilter.AROM_ANY;
import static beldetia.sss.screen.PathFilter.AROM_IMPLIES_AROM;
import static beldetia.sss.screen.PathFilter.AROM_ORIG;
import static beldetia.sss.screen.PathFilter.AROM_SAME;
import static beldetia.sss.screen.PathFilter.NONAROM_IMPLIES_NONAROM;

/**
 * Generates path based fingerprint bits by walking the paths of a molecule graph,
 * see {@link #addPathInfo(byte[], MoleculeGraph, int, int, int) addPathInfo}.
 */

public class PathGenerator extends BaseFpGenerator {

	/**
	 * Stacks of the bonds and atoms on the current path, with their sizes held in usedb_count and
	 * usedn_count; a path has at most numberOfEdges bonds and one more atom, so numberOfEdges must
	 * stay below 100 for it to fit.
	 */
	private MolBond[] usedb = new MolBond[100];
	private MolAtom[] usedn = new MolAtom[100];
	
	private int usedb_count = 0;
	private int usedn_count = 0;
	/**
	 * Filled by fillUnusableAtoms at the start of addPathInfo and read only when exploratoryMode
	 * is set.
	 */
	private Set<MolAtom> unusableAtoms; //i.e. atoms of small repeating unit brackets and link nodes
	private boolean ignoreH = true;
	/**
	 * May be null, in which case every neighbour is compatible and every bond is walked with its
	 * original type.
	 */
	private final PathFilter filter;
	/**
	 * Atoms whose paths set bits when partialFP is on; not read otherwise.
	 */
	private final Set<MolAtom> atomSet;
	private final boolean exploratoryMode;

	/**
	 * Constant factor in every branch hash built by calcBranchingType1.
	 */
	private static final long BRANCH_THREE = 653L;


	public PathGenerator(boolean partialFP, PathFilter filter, Set<MolAtom> atomSet, int offset, boolean exploratoryMode){
		super(partialFP, offset);
		this.filter = filter;
        this.atomSet = atomSet;
		this.exploratoryMode = exploratoryMode;
	}



    /**
     * Start method: walks the paths starting from every atom of the graph.
     * @param graph
     */
    public final void addPathInfo (byte[] fingerprint,  MoleculeGraph graph, int numberOfEdges, int numberOfOnes, int prime ) {
		long s1;
		long s2;

        // Must run before the walks, because useNode reads unusableAtoms in exploratory mode.
        fillUnusableAtoms(graph);

		// Every atom starts a walk, so each path is walked from both ends; calcHash1 weights
		// positions symmetrically, so both directions set the same bit.
		for (int i = 0; i < graph.getAtomCount(); i++) {
			usedn_count = 0;
			usedb_count = 0;
			s1 = 1;
			// hash2 is built step by step from this 0, whereas hash1 is recomputed from the whole
			// path before it is read, so the seed in s1 is never used.
			s2 = 0;

			gWalk(fingerprint, graph.getAtom(i), numberOfEdges, numberOfOnes, s1, s2, prime);
		}

    }

	/**
	 * Add atoms of non-polymer repeating unit brackets with at most 4 crossing bonds, and link node atoms,
	 * to unusableAtoms, i.e. further exploration should not walk through them.
	 * 
	 * @param graph
	 */
	private void fillUnusableAtoms(MoleculeGraph graph) {
	    unusableAtoms = new HashSet<MolAtom>();

		// The graph must be a Molecule, as the cast otherwise throws ClassCastException.
		for (Sgroup sgroup : ((Molecule)graph).getSgroupArray()) {
            if (sgroup instanceof RepeatingUnitSgroup) {
                if (!PolymerUtil.isPolymerSgroup(sgroup)) {
                    if (sgroup.findCrossingBonds().length <= 4) {
                        for (MolAtom atom : sgroup.getAtomArray()) {
                            unusableAtoms.add(atom);
                        }
                    }
                }
            }
		}
		
		for (MolAtom atom : graph.getAtomArray()) {
			if (atom.isLinkNode()) {
                unusableAtoms.add(atom);
            }
		}
	}
		
	/**
	 * Adds the given node to the current path, sets the bits of the path
	 * and continues the walk through the not yet used bonds of the node.
	 */
	private  final void gWalk ( byte[] fingerprint, MolAtom node,
			                    int numberOfEdges,
			                    int numberOfOnes,
                                long hash1,
                                long hash2,
                                int prime )
	{
		// usedn_count is decremented again at the end, so the caller gets the stacks back as it
		// left them.
		usedn[usedn_count++] = node;
		
		// The last pushed bond is the one used to reach node, or null for the start atom. A node
		// already on the path (a ring closure) is rejected, which also stops the walk there, so a
		// closed ring path sets no bits.
		boolean fpReady = useNode(node, usedb_count > 0? usedb[usedb_count - 1]: null, ignoreH) && !recurrency(usedn, usedn_count);

        if (fpReady) {
			// With partialFP, only paths ending at an atom in atomSet set bits, but the walk still
			// passes through other atoms.
			if (shouldBitSetForNode(node)) {
				hash1 = calcHash1(usedn, usedn_count, usedb, usedb_count, debugFP );
                setBit(hash1, fingerprint, prime, offset);
                // Branch bits need at least one more edge allowed and a second bit per path.
                if ((numberOfOnes > 1) && (numberOfEdges > 1)) {
					calcBranchingType1(hash1, usedn, usedn_count, usedb, usedb_count, fingerprint, prime, ignoreH, debugFP );
                }
                if (numberOfOnes > 2) {
                    // calcHash2 adds only the terms for the last atom and bond to the hash carried
                    // from the caller; hash2 is not updated at atoms skipped by
                    // shouldBitSetForNode.
                    hash2 = calcHash2(hash2);
                    setBit (hash2, fingerprint, prime, offset);
                    if (numberOfEdges > 1) {
						calcBranchingType1(hash2, usedn, usedn_count, usedb, usedb_count, fingerprint, prime, ignoreH, debugFP );
                    }
                    if (numberOfOnes > 3) {
                        // numberOfOnes - 2 further bits, since hash1 and hash2 already account for
                        // two.
                        generateMoreBit(fingerprint, numberOfOnes - 2 , hash1, hash2, prime);
                    }
                }
            }

            // numberOfEdges is the remaining bond budget; each step into a bond lowers it by one,
            // so at 0 the path stops growing.
            if (numberOfEdges > 0) {
				int count = node.getBondCount();
				for ( int i=0; i < count; i++ ) {
					MolBond bond = node.getBond(i);

			    	// Bonds already on the path are never reused; revisited atoms are caught by
			    	// recurrency instead.
			    	if (!contains(bond)) {
						gWalk (fingerprint, node, numberOfEdges, numberOfOnes, hash1, hash2, bond, prime);
					}
				}
			}
		}

		usedn_count--;
	}



	private final void gWalk ( byte[] fingerprint, MolAtom node,
			                    int numberOfEdges,
			                    int numberOfOnes,
                                long hash1,
                                long hash2,
                                MolBond bond,
                                int prime )
	{
		MolAtom nextnode = bond.getOtherAtom(node);
		int logarom;

		// A neighbour the filter rejects for the current path is not walked.
		if (filter==null || filter.isCompatible(nextnode, usedn, usedn_count)) {
		    logarom = calcLogArom(node, bond, nextnode);
		    // logarom decides how the bond's aromaticity is treated; any value not listed walks
		    // nothing.
		    switch (logarom) {
		        case AROM_ORIG:
		            gWalk ( fingerprint, bond, nextnode, numberOfEdges, numberOfOnes, hash1, hash2, prime );
		            break;
		        case AROM_ANY:
		            gWalk ( fingerprint, bond, MolBond.AROMATIC, bond.getType(), nextnode,
		                    numberOfEdges, numberOfOnes, hash1, hash2, prime );
		            break;
		        case AROM_SAME:
		            handleAromSame (fingerprint, numberOfEdges, numberOfOnes, hash1, hash2, bond, nextnode, prime);
		            break;
		        case AROM_IMPLIES_AROM:
		            handleAromImpliesArom (fingerprint, numberOfEdges, numberOfOnes, hash1, hash2, bond, nextnode, prime);
		            break;
		        case NONAROM_IMPLIES_NONAROM:
		            handleNonaromImpliesNonarom (fingerprint, numberOfEdges, numberOfOnes, hash1, hash2, bond, nextnode, prime);
		            break;
		    }
		}
	}



	private final void gWalk ( byte[] fingerprint, MolBond edge, MolAtom node,
			                    int numberOfEdges,
			                    int numberOfOnes,
                                long hash1,
                                long hash2,
                                int prime )
	{
		// Pushes the bond for the sub-walk and pops it afterwards; numberOfEdges drops by one per
		// bond.
		usedb[usedb_count++] = edge;

		gWalk(fingerprint, node, numberOfEdges - 1, numberOfOnes, hash1, hash2, prime);

		usedb_count--;
	}


	/**
	 * Walks through the bond twice: first with bond type type1 and set sequence 63,
	 * then with bond type type2 and the original set sequence.
	 *
	 * @param fingerprint
	 * @param numberOfEdges
	 * @param numberOfOnes
	 * @param hash2
	 * @param bond
	 */
	private final void gWalk (byte[] fingerprint, MolBond bond, int type1, int type2, MolAtom node,
							  int numberOfEdges, int numberOfOnes, long hash1, long hash2, int prime) {

		usedb[usedb_count++] = bond;

		// Set sequence 63 marks the bond as walked aromatic, and the handlers for the following
		// bond read it from the previous bond. The original set sequence is saved and restored,
		// while the type is restored only through type2, which callers pass as the bond's own type
		// read before the call.
		int bondsetseq = bond.getSetSeq();
		mySetType(bond, type1);
		bond.setSetSeq(63);
		gWalk(fingerprint, node, numberOfEdges - 1, numberOfOnes, hash1, hash2, prime);
		mySetType (bond, type2);
		bond.setSetSeq(bondsetseq);
		gWalk(fingerprint, node, numberOfEdges - 1, numberOfOnes, hash1, hash2, prime);

		usedb_count--;
	}




	/**
	 * If the previous bond was walked as aromatic (set sequence 63), this bond is walked
	 * both as aromatic and with its own type, otherwise only with its own type.
	 * @param fingerprint
	 * @param numberOfEdges
	 * @param numberOfOnes
	 * @param hash2
	 * @param bond
	 * @param nextnode
	 */
	private final void handleNonaromImpliesNonarom (byte[] fingerprint, int numberOfEdges, int numberOfOnes, long hash1, long hash2,
	                                                MolBond bond, MolAtom nextnode, int prime) {
		// usedb holds at least one bond here, since calcLogArom returns this case only when the
		// path already has two atoms.
		MolBond pbond = usedb[usedb_count - 1];
		if (pbond.getSetSeq() == 63) {
		    gWalk(fingerprint, bond, MolBond.AROMATIC, bond.getType(), nextnode, numberOfEdges, numberOfOnes, hash1, hash2, prime);
		} else {
		    gWalk(fingerprint, bond, nextnode, numberOfEdges, numberOfOnes, hash1, hash2, prime);
		}
	}

	
	
	/**
	 * If the previous bond was walked as aromatic (set sequence 63), this bond is walked
	 * only as aromatic, otherwise both as aromatic and with its own type.
	 * 
	 * @param fingerprint
	 * @param numberOfEdges
	 * @param numberOfOnes
	 * @param hash2
	 * @param bond
	 * @param nextnode
	 */
	private final void handleAromImpliesArom (byte[] fingerprint, int numberOfEdges, int numberOfOnes, long hash1, long hash2,
	                                                MolBond bond, MolAtom nextnode, int prime) {
		MolBond pbond = usedb[usedb_count - 1];
		if (pbond.getSetSeq() == 63) {
			int bondt = bond.getType();
			int bondsetseq = bond.getSetSeq();
			// Retyping in place lets useNode and calcHash1 in the sub-walk see the bond as
			// aromatic; the saved type and set sequence are put back afterwards, so later walks
			// see the bond unchanged.
			mySetType(bond, MolBond.AROMATIC);
			bond.setSetSeq(63);
			gWalk(fingerprint, bond, nextnode, numberOfEdges, numberOfOnes, hash1, hash2, prime);
			mySetType(bond, bondt); //restore type saved above
			bond.setSetSeq(bondsetseq);
		} else {
		    gWalk(fingerprint, bond, MolBond.AROMATIC, bond.getType(), nextnode, numberOfEdges, numberOfOnes, hash1, hash2, prime);
		}
	}
	
	
	/**
	 * Walks the bond once: as aromatic with set sequence 63 when the previous bond was walked that
	 * way, otherwise with its own type.
	 */
	private final void handleAromSame (byte[] fingerprint, int numberOfEdges, int numberOfOnes, long hash1, long hash2,
	                                                MolBond bond, MolAtom nextnode, int prime) {
		MolBond pbond = usedb[usedb_count - 1];
		// -1 marks that the bond was not retyped and needs no restoring.
		int bondt = -1;
		int bondsetseq = -1;
		if (pbond.getSetSeq() == 63) {
			bondt = bond.getType();
			bondsetseq = bond.getSetSeq();
			mySetType(bond, MolBond.AROMATIC);
			bond.setSetSeq(63);
		}
		gWalk(fingerprint, bond, nextnode, numberOfEdges, numberOfOnes, hash1, hash2, prime);
		if (bondt != -1) {
			mySetType(bond, bondt);
			bond.setSetSeq(bondsetseq);
		}
	}


	/**
	 * Without partialFP every atom's paths set bits.
	 */
	private final boolean shouldBitSetForNode(MolAtom node) {
        return !partialFP || isSelected(node);
    }

    private final boolean isSelected(MolAtom node) {
        return atomSet.contains(node);
    }

	/**
	 * Accepts node when its atomic number and the bond used to reach it pass checkAny, when it is
	 * not hydrogen while ignoreH is set, and, in exploratory mode, when it is outside
	 * unusableAtoms.
	 */
	private final boolean useNode(MolAtom node, MolBond viaBond, boolean ignoreH) {
		return checkAny(node, viaBond) && (!ignoreH || node.getAtno() != 1) && (!exploratoryMode || isUseable(node));
    }

	private final boolean isUseable(MolAtom node) {
	    return !unusableAtoms.contains(node);
    }
	
	
	/**
	 * Only atomic numbers 1 to 108 pass; a null bond, as for the start atom, skips the bond type
	 * check.
	 */
	private static final boolean checkAny ( MolAtom atom, MolBond bond ) {
		int atno = atom.getAtno();
		if ((atno>=109) || (atno<1)) {
			return (false);
		}
		
		if (bond == null) {
			return true;
		} else {
			int bondtype = bond.getType();
			// only bond types 1..4 (single to aromatic) are accepted
			if ((bondtype>4) || (bondtype<=0)) {
                return false;
            }
		}
		return (true);
	}



	/**
	 * True when the last of the first l atoms also appears earlier among them, i.e. the path has
	 * closed a ring.
	 */
	private static	final boolean recurrency( MolAtom [] nodelist, int l) {
		MolAtom r = nodelist[l - 1];
		for ( int i = l - 2; i >= 0; i-- ) {
			MolAtom n = nodelist[i];
			if ( n == r ) {
				return ( true );
			}
		}
		return ( false );
	}


	/**
	 * Sums one weight per atom and per bond: an RND1 entry at a mirrored position times FACTOR by
	 * atomic number or BONDFACTOR by bond type. Every atom and bond on the path was accepted by
	 * useNode when it was pushed.
	 */
	private final static long calcHash1 ( MolAtom [] usedn, int usedn_count,
			                    MolBond [] usedb, int usedb_count , boolean debugFP )
	{
		long sum = 0;
		if ( debugFP ) {
			ScreenMolDebug.printDebugMol(usedn_count,usedn,usedb_count,usedb);
		}

		int nSize = (usedn_count>=100?99:usedn_count);
		MolAtom a;
		int pos;
		int number;
		int t;

		for ( int i = 0; i < nSize; i++ ) {
			a = usedn[i];
			// Positions mirror around the middle: for 4 atoms, i = 0,1,2,3 gives pos 0,1,1,0, and
			// for 3 atoms 0,1,0, so a path and its reverse sum to the same hash.
			pos = (i < (nSize + 1) / 2)? i: nSize - 1 - i;
			number = a.getAtno();
			sum += (long) (RND1[pos] * FACTOR[number]);
		}

		int bSize = (usedb_count>100?100:usedb_count);
		MolBond b;
		for ( int i = 0; i < bSize; i++ ) {
			b = usedb[i];
			pos = (i < (bSize + 1) / 2)? i: bSize - 1 - i;
			t = b.getType();
			sum += (long) (RND1[pos] * BONDFACTOR[t]);
		}

		return ( sum );
	}



	/**
	 * Weights only the last atom and last bond from RND by their actual positions, so unlike hash1
	 * the sum depends on the walking direction; the caller carries it along the path.
	 */
	private final long calcHash2 (long sum2 ) {
		int nSizeMinusOne = (usedn_count - 1 >= 100?99: usedn_count - 1);
		MolAtom atom = usedn[nSizeMinusOne];
		int atomNumber = atom.getAtno();
		// Atomic numbers from 109 up index FACTOR at 0.
		atomNumber = (atomNumber >= 109? 0: atomNumber);
		sum2 += (long) (RND[nSizeMinusOne] * FACTOR[atomNumber]);

		int bSize = (usedb_count>100?100:usedb_count);
		// A one-atom path has no bond term.
		if (bSize > 0) {
			MolBond bond = usedb[bSize - 1];
			int b = bond.getType();
			sum2 += (long) (RND[bSize - 1] * BONDFACTOR[b]);
		}

		return ( sum2 );

	}


	/**
	 * Calculate all combinations (without repeated use) of the possible
	 * 3-atom branchings with the present base pathpart embeded in the middle
	 * of the branches. All combinations are composed of two branches
	 * ---> [prevAtom]..-----[base]----..[currentAtom], ([base]...[lastAtom(s)])
	 *
	 * @param sum
	 * @param usedn
	 * @param usedn_count
	 * @param usedb
	 * @param usedb_count
	 * @param fingerprint
	 * @param prim
	 */
	private final void calcBranchingType1 ( long sum, MolAtom [] usedn, int usedn_count,
	                            MolBond [] usedb, int usedb_count, byte[] fingerprint, int prim, boolean ignoreH, boolean debugFP ) {

		// Needs a previous atom on the path, so one-atom paths get no branch bits.
		if (usedn_count-2 < 0) {
			return;
		}

		MolAtom center = usedn[usedn_count - 1];
		int l = center.getBondCount();
		int centerAtno;
		int atno1;
		int bond1;
		int atno2;
		int bond2;
		int prevAtno;
		int prevBondType;
		long branchHash;
		MolAtom n1;
		MolAtom n2;
		MolBond b1;
		MolBond b2;


		//Find the position of the previus node
		MolAtom prev = usedn[usedn_count-2];
		// The index of prev among center's ligands anchors the cyclic scan below, so that prev
		// itself is left out.
		int prevNodeIdx = -1;
		for (int i = 0; i < l; i++){
			if (center.getLigand(i)==prev) {
				prevNodeIdx=i;
				break;
			}
		}
		if (prevNodeIdx<0){
			return;
		}

		// For a two-atom path the base is 1 rather than the path hash.
		if ( usedn_count == 2 ) {
			sum = 1;
		}

		centerAtno = center.getAtno();
		centerAtno = ( centerAtno >= 109? 0: centerAtno );
		prevAtno = prev.getAtno();
		prevAtno = ( prevAtno>=109? 0: prevAtno );
		prevBondType = usedb[usedb_count - 1].getType();
		// Combines the base hash, BRANCH_THREE, both atoms and the bond between them; long
		// multiplication wraps on overflow.
		long fixedFactor = ( (sum * BRANCH_THREE) * FACTOR[centerAtno] * FACTOR[prevAtno] )
										* (BONDFACTOR[prevBondType]);

		// Offsets 1 to l-1 from prevNodeIdx cover every ligand except prev, and j > i takes each
		// unordered pair once: with 4 ligands and prev at index 2, the pairs are (3,0), (3,1) and
		// (0,1). Each ligand must pass useNode.
		for (int i = 1; i < l; i++){
			int idx1 = (i+prevNodeIdx) % l;
			n1 = center.getLigand(idx1);
			atno1 = n1.getAtno();
			atno1 = ( atno1 >= 109? 0: atno1 );
			b1 = center.getBond(idx1);
			bond1 = b1.getType();
			boolean usenode = useNode(n1,b1,ignoreH);
			if (usenode){
				for (int j = i+1; j < l; j++){
					int idx2 = (j+prevNodeIdx) % l;
					n2 = center.getLigand(idx2);
					atno2 = n2.getAtno();
					atno2 = ( atno2 >= 109? 0: atno2 );
					b2 = center.getBond(idx2);
					usenode = useNode(n2,b2,ignoreH);
					if (usenode) {
						bond2 = b2.getType();
						// Multiplication makes the hash the same for either order of the two
						// ligands.
						branchHash = fixedFactor * FACTOR[atno1] * FACTOR[atno2] *
											(BONDFACTOR[bond1]) * BONDFACTOR[bond2];
						setBit(branchHash, fingerprint, prim, offset);
					}
				}
			}
		}
	}


    /**
     * Sets (n+1)/2 bits along a chain starting at hash1 and n/2 bits along a chain starting at
     * hash2, each step advanced by randq1. For example, n = 3 sets hash1, randq1(hash1) and hash2.
     * The first value of each chain repeats a bit gWalk has already set.
     */
    private final void generateMoreBit (byte[] fingerprint, int numberOfOnes, long hash1, long hash2, int prime) {
		if (numberOfOnes > 0) {
			long b1;
			long b2;

			{
				b1 = hash1;
				b2 = hash2;
				for (int i = 0; i < (numberOfOnes + 1) / 2; i++) {
                    setBit(b1, fingerprint, prime, offset);
					b1 = randq1(b1);
				}
				for (int i = 0; i < numberOfOnes / 2; i++) {
                    setBit(b2, fingerprint, prime, offset);
					b2 = randq1(b2);
				}
			}
		}
	}





	/**
	 * Linear congruential step; the long arithmetic wraps on overflow.
	 */
	private static final long randq1(long r) {
		return (1664525 * r) + (1013904223);
	}



	private final boolean contains ( MolBond edge ) {
		for ( int x = 0 ; x < usedb_count; x++ )
			if (usedb[x] == edge) return true;
		return false;
	}


	/**
	 * Without a filter every bond keeps its original type. On the first step there is no previous
	 * bond, so the bond's ambiguity alone decides between walking it both ways and walking it as
	 * is. Later steps also pass the previous atom and bond to the filter.
	 */
	private final int calcLogArom(MolAtom node, MolBond bond, MolAtom nextnode) {
	    int logarom = AROM_ORIG;
	    if (filter != null) {
	        if (usedn_count < 2) {
	            logarom = filter.isAmbiguousAromaticBond(bond) ? AROM_ANY : AROM_ORIG;
	        } else {
	            logarom = filter.getLogicalAromaticity(usedn[usedn_count - 2], node, nextnode, usedb[usedb_count-1], bond);
	        }
	    }
	    if (debugFP) {
	        ScreenMolDebug.printLogArom(logarom, usedn_count);
	    }
	    return logarom;
	}
}
