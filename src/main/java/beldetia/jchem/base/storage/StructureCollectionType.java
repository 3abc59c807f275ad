package beldetia.jchem.base.storage;

/**
 * What a structure table holds.
 */
public enum StructureCollectionType {
    MOLECULES,
    REACTIONS
}
