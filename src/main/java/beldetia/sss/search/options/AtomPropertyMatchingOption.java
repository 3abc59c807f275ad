package beldetia.sss.search.options;

/**
 * How an atom property (charge, isotope, radical) of the query is matched.
 */
public enum AtomPropertyMatchingOption {
    /** the property must match */
    EXACT,
    /** the property is not compared */
    IGNORE
}
