/*
 * Builds byte-array screening fingerprints of a molecule by writing path, recursive-pattern and
 * ring bits into one array of a fixed byte count. Construction expands S-groups and applies a
 * multicenter transform. It keeps the root of an R-group molecule as the graph to walk, optionally
 * records a subset of atom indices for a partial fingerprint, and installs a supergraph path
 * filter when the molecule is a supergraph. getFingerprints resets the array, adds path and
 * recursive bits, snapshots that ringless state, then adds ring bits from the ring arrays given
 * earlier through setRings. The static fingerprint methods do that wiring in order: construct,
 * aromatize, search rings, setRings, generate.
 */
package beldetia.sss.screen;

import beldetia.core.calculations.FindAllRings;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.enumeration.supergraph.SupergraphFindAllRings;
import beldetia.enumeration.supergraph.SupergraphPathFilter;
import beldetia.marvin.util.MulticenterTransform;
import beldetia.sss.screen.fpgenerators.GeneratorUtil;
import beldetia.sss.screen.fpgenerators.PathGenerator;
import beldetia.sss.screen.fpgenerators.RecursiveSmartsGenerator;
import beldetia.sss.screen.fpgenerators.RingGenerator;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.BitSet;
import java.util.HashSet;

public final class ScreenMol {

    /**
     * Passed as the ring size limit to the ring search in the static fingerprint methods.
     */
    public static final int MAX_RING_SIZE_FOR_FP = 14;

    /**
     * molecule to handle
     */
    private MoleculeGraph mol;

    /**
     * Graph that path and recursive bits are computed on: the root of an RgMolecule, otherwise the
     * same object as mol. Atom indices for a partial fingerprint refer to this graph.
     */
    private MoleculeGraph graph;

    /**
     * whether only a partial fingerprint (for selected atoms) is generated
     */
    private boolean partialFP = false;

    /**
     * Indices of the selected atoms in graph; stays null unless an index array was given, and is
     * handed to the ring generators.
     */
    private BitSet atomIndexSet = null;

    /**
     * Atom objects for the selected indices; refilled by the same indices from each derived graph
     * in the exploratory pass, so the path generator receives atoms looked up in that graph.
     */
    private HashSet<MolAtom> atomSet = null;

    /**
     * fingerprint
     */
    private byte[] fingerprint;

    public static final int MAX_CHAIN_LENGTH = 100;

    /**
     * number of bytes in the fingerprint
     */
    private final int numberOfBytes;

    /**
     * the largest prime below the number of bits
     */
    private final int prim;

    /**
     * offset to mask diff. part of the fingerprint
     */
    private int offset;

    /**
     * Ring arrays from setRings, non-aromatic and aromatic; null until setRings is called, and
     * passed unchanged to every RingGenerator.
     */
    private int[][] nonaromrings;
    private int[][] aromrings;

    private PathFilter filter = null;

    private boolean debug = false;
    /**
     * The public overloads pass these two flags, so they produce standard bits only; exploratory
     * bits are reached only through the package-private overloads.
     */
    private static final boolean STANDARD_MODE = true;
    private static final boolean EXPLORATORY_MODE = false;

    public ScreenMol(final Molecule m, final int numberOfBytes) {
        this(m, numberOfBytes, null);
    }

    /**
     * Order matters: the byte count and prime are set first, then S-groups are expanded and graph
     * is chosen, so the selected indices are checked against graph's atom count. The filter is set
     * last from the expanded molecule.
     */
    public ScreenMol(final Molecule m, final int numberOfBytes, int[] aidxs) {
        this(numberOfBytes);
        expandSGroupsAndSet(m);
        if (aidxs != null){
            fillPartialSets(graph, aidxs);
        }
        setSupergraphFilter();
    }

    private void setSupergraphFilter(){
        if (mol instanceof Supergraph){
            setPathFilter(new SupergraphPathFilter((Supergraph) mol));
        }
    }

    /**
     * Both calls modify m in place; mol keeps the whole molecule, used for ring bits, while graph
     * may be only its root.
     */
    private final void expandSGroupsAndSet(final Molecule m){
        m.expandSgroups();
        graph = getRootIfNeeded(m);
        mol = m;
    }

    private final void fillPartialSets(MoleculeGraph graph, int[] aidxs) {
        final int ac = graph.getAtomCount();
        atomIndexSet = new BitSet(ac);
        // Indices outside 0..atomCount-1 are skipped, and partialFP turns on only when at least
        // one is kept. With 5 atoms and {1, 7, -1}, only bit 1 is set and partialFP becomes true.
        // An array of only invalid indices leaves partialFP false and atomSet empty.
        for (int i = 0; i < aidxs.length; i++) {
            int idx = aidxs[i];
            if (idx >= 0 && idx < ac){
                atomIndexSet.set(idx);
                partialFP = true;
            }
        }
        fillAtomSet(graph, atomIndexSet);
    }

    private final void fillAtomSet(MoleculeGraph graph, BitSet atomIndexSet) {
        atomSet = new HashSet<MolAtom>();
        // BitSet.length() is one past the highest set bit, so the loop visits every selected
        // index.
        for (int idx = 0; idx < atomIndexSet.length(); idx++) {
            if (atomIndexSet.get(idx)) {
                atomSet.add(graph.getAtom(idx));
            }
        }
    }

    /**
     * prim comes from the bit count: 64 bytes give 512 bits and prim 509. offset starts at 0 and
     * nothing in this class changes it.
     */
    public ScreenMol(final int numberOfBytes) {
        if (debug) {
            System.out.println("Number of bytes: " + numberOfBytes);
        }
        this.numberOfBytes = numberOfBytes;
        this.prim = findPrim(numberOfBytes * 8);
        this.offset = 0;
        this.partialFP = false;
    }

    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * creates fingerprint with paths of at most numberOfEdges edges, setting numberOfOnes bits per pattern
     *
     * @return the path fingerprint with ring information
     */
    public final byte[] getFingerprint(final int numberOfEdges, final int numberOfOnes) {
        // Returns element 1 of getFingerprints, the array that includes ring bits.
        return getFingerprint(numberOfEdges, numberOfOnes, STANDARD_MODE, EXPLORATORY_MODE);
    }

    private final byte[] getFingerprint(final int numberOfEdges, final int numberOfOnes, final boolean standardBitsNeeded, final boolean exploratoryBitsNeeded) {
		return getFingerprints(numberOfEdges, numberOfOnes, standardBitsNeeded, exploratoryBitsNeeded)[1];
	}

    public final byte[][] getFingerprints(final int numberOfEdges, final int numberOfOnes) {
        return getFingerprints(numberOfEdges, numberOfOnes, STANDARD_MODE, EXPLORATORY_MODE);
    }

    /**
     * Returns two arrays of numberOfBytes each. Element 0 holds path and recursive-pattern bits
     * plus any exploratory path bits, and element 1 additionally holds ring bits built from the
     * arrays set through setRings.
     */
    private final byte[][] getFingerprints(final int numberOfEdges, final int numberOfOnes, boolean standardBitsNeeded, boolean exploratoryBitsNeeded) {
        if (debug) {
            System.out.println("Mol to process: " + ScreenMolDebug.exportMol((Molecule) mol));
        }
        //resetting fingerprint
        resetFingerprint();

        if (standardBitsNeeded) {
            // Standard path bits use offset 0 and the false flag, while the exploratory generators
            // below get the offset field and true.
            PathGenerator pg = new PathGenerator(partialFP, filter, atomSet, 0, false);
            pg.setDebug(debug);
            //adding path info
            pg.addPathInfo(fingerprint, graph, numberOfEdges, numberOfOnes, prim);
            // Recursive-pattern bits are written into the same array after the path bits, so they
            // also appear in the ringless copy.
            RecursiveSmartsGenerator rsg = new RecursiveSmartsGenerator(numberOfOnes, numberOfEdges);
            rsg.addRecursiveFp(graph, fingerprint);
        }
        if (exploratoryBitsNeeded) {
            if (debug) {
                System.out.println("***************** No-atom-info, path fingerprint part");
            }
            // The path pass is repeated on copies of graph lacking atom or bond detail; the
            // partial atom set and filter are rebuilt for each copy before its generator is made.
            MoleculeGraph noAtomInfoGraph = GeneratorUtil.getNoAtomInfoMolecule(graph);
            adjustPartialAndFilterSettings(noAtomInfoGraph);
            PathGenerator pg1 = new PathGenerator(partialFP, filter, atomSet, offset, true);
            pg1.setDebug(debug);
            pg1.addPathInfo(fingerprint, noAtomInfoGraph, numberOfEdges, numberOfOnes, prim);

            if (debug) {
                System.out.println("***************** No-bond-info, path fingerprint part");
            }
            MoleculeGraph noBondInfoGraph = GeneratorUtil.getNoBondInfoMolecule(graph);
            adjustPartialAndFilterSettings(noBondInfoGraph);
            PathGenerator pg2 = new PathGenerator(partialFP, filter, atomSet, offset, true);
            pg2.setDebug(debug);
            pg2.addPathInfo(fingerprint, noBondInfoGraph, numberOfEdges, numberOfOnes, prim);
        }
        // Copied before any ring step, so element 0 is unaffected by the ring bits written into
        // fingerprint afterwards.
        byte[] ringlessFP = new byte[fingerprint.length];
        System.arraycopy(fingerprint, 0, ringlessFP, 0, fingerprint.length);

        if (standardBitsNeeded) {
            // Ring bits use mol, the whole molecule rather than the root, and get the selected
            // index set rather than atom objects.
            RingGenerator rg = new RingGenerator((Molecule) mol, partialFP, atomIndexSet, offset);
            rg.setDebug(debug);
            rg.ringcalculation(fingerprint, aromrings, nonaromrings, prim);
        }

        if (exploratoryBitsNeeded) {
            if (debug) {
                System.out.println("***************** No-atom-info, ring fingerprint part");
            }
            // Built from mol, not graph, and given the same ring arrays as the standard ring pass.
            MoleculeGraph noAtomInfoMol = GeneratorUtil.getNoAtomInfoMolecule(mol);
            adjustPartialAndFilterSettings(noAtomInfoMol);
            RingGenerator rg1 = new RingGenerator((Molecule) noAtomInfoMol, partialFP, atomIndexSet, offset);
            rg1.setDebug(debug);
            rg1.ringcalculation(fingerprint, aromrings, nonaromrings, prim);

        }
        byte[][] result = new byte[2][];
        result[0] = ringlessFP;
        result[1] = fingerprint;

        return result;
    }

    private final void resetFingerprint() {
        // A new zeroed array per call, so bits never carry over between calls and arrays already
        // returned are not touched.
        fingerprint = new byte[numberOfBytes];
    }

    /**
     * Overwrites atomSet and filter, so after an exploratory pass these fields refer to the last
     * derived graph. The filter is replaced only when one was set, and the new one casts the
     * derived graph to Supergraph.
     */
    private void adjustPartialAndFilterSettings(MoleculeGraph modifiedMolGraph) {
        if (partialFP) {
            fillAtomSet(modifiedMolGraph, atomIndexSet);
        }
        if (filter != null){
            setPathFilter(new SupergraphPathFilter((Supergraph) modifiedMolGraph));
        }
    }

    /**
     * returns the largest prime that is smaller than the number of bits
     */
    private static final int findPrim(int numberOfBits) {
        //precomputed values for the common sizes (32 -> 8192 bits)
        switch (numberOfBits) {
            // Exact table for power-of-two bit counts from 32 to 8192; other sizes fall through to
            // the search.
            case (32):
                return 31;
            case (64):
                return 61;
            case (128):
                return 127;
            case (256):
                return 251;
            case (512):
                return 509;
            case (1024):
                return 1021;
            case (2048):
                return 2039;
            case (4096):
                return 4093;
            case (8192):
                return 8191;
            default:
                //searching downwards by trial division
                while (--numberOfBits > 2) {
                    boolean pr = true;
                    for (int i = 2; i <= Math.sqrt(numberOfBits); i++) {
                        if (numberOfBits % i == 0) {
                            pr = false;
                            break;
                        }
                    }
                    if (pr) {
                        return numberOfBits;
                    }
                }
        }
        // Reached only when the search falls to 2, which happens for bit counts of 3 or less,
        // including zero and negative counts.
        return 2;
    }

    /**
     * the prim is needed for the bitmask, generation
     */
    public final int retPrim() {
        return prim;
    }

    /**
     * Replaces mol and graph only; the partial atom sets and path filter from construction stay as
     * they were.
     */
    public final void setMol(Molecule m) {
        expandSGroupsAndSet(m);
    }

    /**
     * nr holds the non-aromatic rings and ar the aromatic ones, one int array per ring.
     */
    public final void setRings(final int[][] nr, final int[][] ar) {
        nonaromrings = nr;
        aromrings = ar;
    }

    public final void setPathFilter(final PathFilter filter) {
        this.filter = filter;
    }

    /**
     * generates a fingerprint of the molecule
     */
    public static final byte[] fingerprint(Molecule m, int numberOfBytes, int numberOfEdges, int numberOfOnes, int aromatization, boolean calcWithRings) {
        // Whole-molecule fingerprint with standard bits only.
        return fingerprint(m, numberOfBytes, numberOfEdges, numberOfOnes, aromatization, calcWithRings, STANDARD_MODE, EXPLORATORY_MODE);
    }

    /**
     * generates a fingerprint of the molecule
     */
    static final byte[] fingerprint(Molecule m, int numberOfBytes, int numberOfEdges, int numberOfOnes, int aromatization, boolean calcWithRings, boolean standardBitsNeeded, boolean exploratoryBitsNeeded) {
        return fingerprint(m, null, numberOfBytes, numberOfEdges, numberOfOnes, aromatization, calcWithRings, standardBitsNeeded, exploratoryBitsNeeded);
    }

    public static final byte[] fingerprint(Molecule m, int[] aidxs, int numberOfBytes, int numberOfEdges, int numberOfOnes, int aromatization, boolean calcWithRings) {
        return fingerprint(m, aidxs, numberOfBytes, numberOfEdges, numberOfOnes, aromatization, calcWithRings, STANDARD_MODE, EXPLORATORY_MODE);
    }

    /**
     * generates a fingerprint of the molecule
     */
    static final byte[] fingerprint(Molecule m, int[] aidxs, int numberOfBytes, int numberOfEdges, int numberOfOnes, int aromatization, boolean calcWithRings, boolean standardBitsNeeded, boolean exploratoryBitsNeeded) {
        // The instance is built before aromatization, so S-group expansion and the multicenter
        // transform are applied to m first and the aromatize call acts on the expanded molecule.
        ScreenMol screen = new ScreenMol(m, numberOfBytes, aidxs);

        // Aromatization modes 1 and 2 force the ring search. Any other value leaves calcWithRings
        // as passed, and if it is false no rings are set.
        if (aromatization == 1) {
            m.aromatize(1);
            calcWithRings = true; // true if aromatization calculated
        } else if (aromatization == 2) {
            m.aromatize(2);
            calcWithRings = true; // true if aromatization calculated
        }

        if (calcWithRings) {
            FindAllRings allRingsSearcher = new SupergraphFindAllRings();
            allRingsSearcher.setGraph(m);
            allRingsSearcher.startRingSearch(MAX_RING_SIZE_FOR_FP, false, 0);
            // r[1] goes in as the non-aromatic set and r[0] as the aromatic set, matching the
            // parameter order of setRings.
            int[][][] r = allRingsSearcher.getAromaticAndAliphaticRings();
            screen.setRings(r[1], r[0]);
        }

        // Only element 1 is returned; the ringless array is dropped.
        return screen.getFingerprint(numberOfEdges, numberOfOnes, standardBitsNeeded, exploratoryBitsNeeded);
    }

	/**
	 * The multicenter transform is applied to the molecule in place and not undone. For an
	 * RgMolecule only its root is returned, otherwise the argument itself.
	 */
	private final MoleculeGraph getRootIfNeeded(MoleculeGraph mol) {
		if (mol instanceof Molecule) {
			MulticenterTransform.transformWithoutRestore((Molecule) mol);
		}
		if (mol instanceof RgMolecule) {
			return ((RgMolecule) mol).getRoot();
		} else {
			return mol;
		}
	}

}
