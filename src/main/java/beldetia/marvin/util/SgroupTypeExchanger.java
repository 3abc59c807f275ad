package beldetia.marvin.util;

import beldetia.struc.SgroupType;

/**
 * The S-group types by the integer codes the editor's S-group commands pass. Codes 1-7 are the polymer types in
 * the order RepeatingUnitSgroup numbers them.
 */
public final class SgroupTypeExchanger {

    /**
     * The array index is the code, so the public constants must match positions. For example, 11
     * is COMPONENT, 14 is MULTICENTER and 15 is AMINOACID.
     */
    private static final SgroupType[] TYPES = {SgroupType.GENERIC, SgroupType.SRU, SgroupType.COPOLYMER,
        SgroupType.MONOMER, SgroupType.CROSSLINK, SgroupType.GRAFT, SgroupType.MODIFICATION, SgroupType.ANYPOLYMER,
        SgroupType.SUPERATOM, SgroupType.MULTIPLE, SgroupType.DATA, SgroupType.COMPONENT, SgroupType.MIXTURE,
        SgroupType.FORMULATION, SgroupType.MULTICENTER, SgroupType.AMINOACID};

    /** Code of the generic S-group. */
    public static final int GENERIC = 0;
    public static final int SRU = 1;
    public static final int COPOLYMER = 2;
    public static final int ANYPOLYMER = 7;
    public static final int COMPONENT = 11;
    public static final int MIXTURE = 12;
    public static final int FORMULATION = 13;

    private SgroupTypeExchanger() {
    }

    /** The type of the code; the generic type for an unknown code. */
    public static SgroupType getType(int code) {
        // Negative codes and codes of 16 and up give the generic type.
        return code >= 0 && code < TYPES.length ? TYPES[code] : SgroupType.GENERIC;
    }
}
