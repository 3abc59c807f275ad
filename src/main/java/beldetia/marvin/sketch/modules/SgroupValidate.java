package beldetia.marvin.sketch.modules;

import beldetia.marvin.util.SgroupTypeExchanger;

/**
 * The S-group type codes (see SgroupTypeExchanger) of the editor's S-group creation command codes.
 */
public final class SgroupValidate {

    private SgroupValidate() {
    }

    /**
     * @param cmd 19 repeating unit, 22-24 copolymer (alternating, block, random), 26 generic on a subgraph, 28
     *            mixture and 30 formulation of whole fragments, 31 any polymer
     * @return the type code, the generic one for other commands
     */
    public static int getSgroupType(int cmd) {
        // Codes 22, 23 and 24 all give the same copolymer code, so the kind is not carried in the
        // result. Code 26, and any code not listed, falls to the generic type.
        switch (cmd) {
            case 19:
                return SgroupTypeExchanger.SRU;
            case 22:
            case 23:
            case 24:
                return SgroupTypeExchanger.COPOLYMER;
            case 28:
                return SgroupTypeExchanger.MIXTURE;
            case 30:
                return SgroupTypeExchanger.FORMULATION;
            case 31:
                return SgroupTypeExchanger.ANYPOLYMER;
            default:
                return SgroupTypeExchanger.GENERIC;
        }
    }
}
