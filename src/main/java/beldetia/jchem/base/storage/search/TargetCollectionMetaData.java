package beldetia.jchem.base.storage.search;

import beldetia.jchem.base.storage.StructureCollectionType;

/**
 * Fingerprint settings of a structure table searched: what it holds, the chemical hashed fingerprint's bit
 * count, ones per pattern and longest path (edges), and the structural keys with their fingerprint columns.
 */
public class TargetCollectionMetaData {

    private final StructureCollectionType collectionType;
    private final int numberOfBits;
    /**
     * How many bits each pattern sets in the chemical hashed fingerprint.
     */
    private final int numberOfOnes;
    /**
     * The longest path, in edges, that patterns are taken from.
     */
    private final int numberOfEdges;
    private final int numberOfChemicalHashedFPColumns;
    private final String structuralKeys;
    private final int numberOfStructuralFPColumns;

    /**
     * @param numberOfChemicalHashedFPColumns int columns the table stores the chemical hashed fingerprint in
     * @param structuralKeys the structural keys (SMARTS), null for none
     * @param numberOfStructuralFPColumns int columns of the structural keys' bits
     */
    public TargetCollectionMetaData(StructureCollectionType collectionType, int numberOfBits, int numberOfOnes,
            int numberOfEdges, int numberOfChemicalHashedFPColumns, String structuralKeys,
            int numberOfStructuralFPColumns) {
        // All values are kept as given. Nothing here checks that the column counts fit the bit
        // count or the keys.
        this.collectionType = collectionType;
        this.numberOfBits = numberOfBits;
        this.numberOfOnes = numberOfOnes;
        this.numberOfEdges = numberOfEdges;
        this.numberOfChemicalHashedFPColumns = numberOfChemicalHashedFPColumns;
        // Null when the table has no structural keys.
        this.structuralKeys = structuralKeys;
        this.numberOfStructuralFPColumns = numberOfStructuralFPColumns;
    }

    public StructureCollectionType getCollectionType() {
        return collectionType;
    }

    public int getNumberOfBits() {
        return numberOfBits;
    }

    public int getNumberOfOnes() {
        return numberOfOnes;
    }

    public int getNumberOfEdges() {
        return numberOfEdges;
    }

    public int getNumberOfChemicalHashedFPColumns() {
        return numberOfChemicalHashedFPColumns;
    }

    public String getStructuralKeys() {
        return structuralKeys;
    }

    public int getNumberOfStructuralFPColumns() {
        return numberOfStructuralFPColumns;
    }
}
