package beldetia.sss.search.matcher.regionalized;

/**
 * Matches the regions of a query against those of a target.
 */
public class RegionMatcher {

    private final Regionalized query;
    private final Regionalized target;

    /**
     * Both are stored as given and never reassigned.
     */
    public RegionMatcher(Regionalized query, Regionalized target) {
        this.query = query;
        this.target = target;
    }
}
