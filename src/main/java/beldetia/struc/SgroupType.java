/*
 * Lists the S-group kinds, each carrying the three-letter name that getMolfileName returns.
 */
package beldetia.struc;

/**
 * S-group types with their three letter MDL molfile names.
 */
public enum SgroupType {
    SUPERATOM("SUP"),
    /**
     * This shares SUP with SUPERATOM, so the molfile name alone cannot tell the two apart.
     */
    AMINOACID("SUP"),
    DATA("DAT"),
    MULTIPLE("MUL"),
    SRU("SRU"),
    COPOLYMER("COP"),
    MONOMER("MON"),
    CROSSLINK("CRO"),
    GRAFT("GRA"),
    MODIFICATION("MOD"),
    ANYPOLYMER("ANY"),
    GENERIC("GEN"),
    COMPONENT("COM"),
    MIXTURE("MIX"),
    FORMULATION("FOR"),
    MULTICENTER("MCN");

    private final String molfileName;

    SgroupType(String molfileName) {
        this.molfileName = molfileName;
    }

    public String getMolfileName() {
        return molfileName;
    }

}
