package beldetia.sss.search.matcher.regionalized;

/**
 * The target's generic tautomer while its regions are matched; no evolution of the regions is done here.
 */
public class EvolvingGenericTautomer {
}
