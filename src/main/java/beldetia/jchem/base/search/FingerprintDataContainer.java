/*
 * Derives fingerprint sizes from a target collection's metadata once in the constructor and builds
 * two generators on demand: a combined fingerprint generator, and a reaction fingerprint only for
 * reaction collections. The sizes are final; each generator is created on the first getter call
 * and cached together with a flag recording that the attempt was made. So a combined generator
 * whose build failed with IOException stays null for the life of the instance, and the reaction
 * fingerprint stays null for other collection types.
 */
package beldetia.jchem.base.search;

import beldetia.descriptors.RFParameters;
import beldetia.descriptors.ReactionFingerprint;
import beldetia.jchem.base.storage.StructureCollectionType;
import beldetia.jchem.base.storage.search.TargetCollectionMetaData;
import beldetia.sss.screen.CombinedFingerprintGenerator;
import beldetia.standardizer.Standardizer;

import com.beldetia.util.BinaryDataUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FingerprintDataContainer {

    private static final Logger LOG = Logger.getLogger(FingerprintDataContainer.class.getName());

    private final TargetCollectionMetaData targetCollectionMetaData;
    private final int cfpCount;
    private final int structuralFPCount;
    private final int fpCount;
    private final Boolean reactionTable;
    private final int numberOfBits;
    private final int numberOfOnes;
    private final int numberOfEdges;
    private final String keys;
    private final int fpInts;

    private CombinedFingerprintGenerator combinedFp = null;
    private boolean combinedFingerprintCalculated = false;
    private ReactionFingerprint reactionFingerprint = null;
    private boolean reactionFingerprintCalculated = false;


    FingerprintDataContainer(TargetCollectionMetaData targetCollectionMetaData) {
        this.targetCollectionMetaData = targetCollectionMetaData;
        this.reactionTable = targetCollectionMetaData.getCollectionType() == StructureCollectionType.REACTIONS;
        this.numberOfBits = targetCollectionMetaData.getNumberOfBits();
        this.numberOfOnes = targetCollectionMetaData.getNumberOfOnes();
        this.numberOfEdges = targetCollectionMetaData.getNumberOfEdges();
        // cfpCount is the int count that BinaryDataUtil derives from the bit length; fpCount then
        // adds the structural fingerprint columns to it.
        this.cfpCount = BinaryDataUtil.translateBitCountToIntCount(numberOfBits);
        this.structuralFPCount = targetCollectionMetaData.getNumberOfStructuralFPColumns();
        this.fpCount = cfpCount + structuralFPCount;
        // Checked only when assertions are enabled; since both sides add the structural column
        // count, it requires the metadata's hashed fingerprint column count to equal cfpCount.
        assert fpCount == targetCollectionMetaData.getNumberOfChemicalHashedFPColumns() + targetCollectionMetaData.getNumberOfStructuralFPColumns();
        this.keys = targetCollectionMetaData.getStructuralKeys();
        // Reaction collections give the generator a quarter of the int count by integer division,
        // e.g. cfpCount 32 gives fpInts 8 and 10 gives 2; other collections use cfpCount
        // unchanged.
        this.fpInts = this.reactionTable ? this.cfpCount / 4 : this.cfpCount;
    }

    private final void calcCombinedFingerPrint(Standardizer queryStandardizer) {
        try {

            combinedFp = new CombinedFingerprintGenerator(structuralFPCount, keys, queryStandardizer, fpInts, numberOfEdges, numberOfOnes);
        } catch (IOException e) {
            if (LOG.isLoggable(Level.SEVERE)) {
                LOG.log(Level.SEVERE, "", e);
            }
            // After logging the IOException the generator is left null, and the flag set below
            // still marks it as calculated, so later calls return null without retrying.
            combinedFp = null;
        }
        combinedFingerprintCalculated = true;
    }

    private final void calcReactionFingerprint() {
        // The parameters come straight from the metadata: number of ones as bit count, number of
        // edges as bond count and number of bits as length.
        RFParameters params = new RFParameters();
        params.setBitCount(targetCollectionMetaData.getNumberOfOnes());
        params.setBondCount(targetCollectionMetaData.getNumberOfEdges());
        params.setLength(targetCollectionMetaData.getNumberOfBits());
        reactionFingerprint = new ReactionFingerprint(params);
        reactionFingerprintCalculated = true;
    }

    /**
     * Only the standardizer passed on the first call is used; later calls ignore their argument
     * and return the cached generator, or null if its build failed.
     */
    public CombinedFingerprintGenerator getCombinedFp(Standardizer queryStandardizer) {
        if (!combinedFingerprintCalculated) {
            calcCombinedFingerPrint(queryStandardizer);
        }
        return combinedFp;
    }

    public int getFpCount() {
        return fpCount;
    }

    public int getCfpCount() {
        return cfpCount;
    }

    public int getStructuralFPCount() {
        return structuralFPCount;
    }

    private boolean isReactionTable() {
        return this.reactionTable;
    }

    /**
     * For collections that are not reactions this always returns null, since
     * calcReactionFingerprint is never reached.
     */
    public ReactionFingerprint getReactionFingerprint() {
        if (!reactionFingerprintCalculated && isReactionTable()) {
            calcReactionFingerprint();
        }
        return reactionFingerprint;
    }
}
