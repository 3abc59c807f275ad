package beldetia.marvin.paint.internal.atom.label.alternate.stereo.paint;

/**
 * Gives the stereo label text of an atom from its chirality bits (8 R, 16 S, 32 r, 64 s, 128 P, 256 M, 4 unspecified,
 * 3 possible centre) and the chirality display option (3 shows "?" on possible centres).
 */
public class StereoLabelProvider {

    private final int chiralityLevel;
    private final int chiralitySupport;

    public StereoLabelProvider(int chiralityLevel, int chiralitySupport) {
        this.chiralityLevel = chiralityLevel;
        this.chiralitySupport = chiralitySupport;
    }

    /**
     * @return the label in parentheses, e.g. "(R)", or "" when there is nothing to show
     */
    public String getLabel() {
        int rs = chiralityLevel;
        // Bit 4 adds "?" after any letter label. For example 8 | 4 = 12 gives "(R?)".
        String unspecified = (rs & 4) == 4 ? "?" : "";
        String s;
        // Both R and S bits (24) must be tested before the single bits, because 24 also passes the
        // 8 and 16 tests.
        if ((rs & 24) == 24) {
            s = "R" + unspecified + "/S";
        } else if ((rs & 8) == 8) {
            s = "R" + unspecified;
        } else if ((rs & 16) == 16) {
            s = "S" + unspecified;
        } else if ((rs & 32) == 32) {
            s = "r" + unspecified;
        } else if ((rs & 64) == 64) {
            s = "s" + unspecified;
        } else if ((rs & 256) == 256) {
            s = "M" + unspecified;
        } else if ((rs & 128) == 128) {
            s = "P" + unspecified;
        } else if ((rs & 3) == 3 && chiralitySupport == 3) {
            s = "?";
        } else {
            return "";
        }
        return "(" + s + ")";
    }
}
