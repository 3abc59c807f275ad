package beldetia.naming;

/**
 * Converts a chemical name to a structure.
 */
public interface NameConverter {

    /**
     * @return the structure as SMILES, or null if the name is not known
     */
    String convert(String name);
}
