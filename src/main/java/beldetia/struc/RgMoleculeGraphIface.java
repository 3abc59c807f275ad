package beldetia.struc;

/**
 * Graph with R-group definitions: a root structure and member structures for each R-group.
 */
public interface RgMoleculeGraphIface {

    MoleculeGraph getRootG();

    int getRgroupCount();

    int getRgroupMemberCount(int i);

    /**
     * j counts members of R-group i and must be below getRgroupMemberCount(i).
     */
    MoleculeGraph getRgroupMemberG(int i, int j);

    /** Label of the i-th R-group, e.g. "R1". */
    String getRgroupDisplayLabel(int i);
}
