package beldetia.enumeration.supergraph;

/**
 * Marks a molecule graph that merges the alternatives of a generic (Markush) structure.
 * No supergraph is built in this library; molecules that are not supergraphs take the plain paths.
 */
public interface Supergraph {
}
