package beldetia.descriptors;

import beldetia.struc.Molecule;

/**
 * Generates molecular descriptors; can count how often each bit is set over the descriptors generated.
 */
public abstract class MDGenerator {

    /** Whether {@link #freqCount} is updated for each generated descriptor. */
    protected boolean createStatistics;

    /** Per bit, the number of generated descriptors having it set. */
    protected int[] freqCount;

    /**
     * Generates the descriptor of the molecule into d.
     *
     * @return generator specific string representations, or null
     */
    public abstract String[] generate(Molecule m, MolecularDescriptor d) throws MDGeneratorException;

    /** Adds the bits of d to the statistics; returns the number of bits set in d. */
    protected abstract int calcFreqCount(MolecularDescriptor d);

    protected void updateStatistics(MolecularDescriptor d) {
        if (freqCount == null) {
            // Sized once, from the first descriptor, and rounded up to a multiple of 32: a length
            // of 1000 gives 1024 counters.
            freqCount = new int[(d.getParameters().getLength() + 31) / 32 * 32];
        }
        calcFreqCount(d);
    }
}
