package beldetia.standardizer;

/**
 * Standardization of structures before fingerprinting or searching. The code carries it only as a
 * setting (a null standardizer means none); no action is called on it.
 */
public class Standardizer {
}
