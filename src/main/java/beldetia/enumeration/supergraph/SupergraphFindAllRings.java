package beldetia.enumeration.supergraph;

import beldetia.core.calculations.FindAllRings;

/**
 * Ring search of a supergraph. Supergraphs here carry no alternatives, so its rings are those of
 * the plain graph.
 */
public class SupergraphFindAllRings extends FindAllRings {
}
