package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.struc.MolBond;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The S-group bonds of a document with their bonds. An entry registered or updated since the last paint is marked;
 * the paint drops the unmarked ones (bonds no longer there).
 */
public class SgroupBondContainer implements Iterable<SgroupBondEntity> {

    private final List<SgroupBondEntity> entities = new ArrayList<>();
    private final List<MolBond> bonds = new ArrayList<>();
    private final List<Boolean> marks = new ArrayList<>();

    public int indexOf(SgroupBondEntity entity) {
        return entities.indexOf(entity);
    }

    public SgroupBondEntity get(int index) {
        return entities.get(index);
    }

    public MolBond getMolBond(int index) {
        return bonds.get(index);
    }

    public boolean contains(MolBond bond) {
        return bonds.contains(bond);
    }

    public void add(SgroupBondEntity entity, MolBond bond) {
        entities.add(entity);
        bonds.add(bond);
        marks.add(true);
    }

    /** Replaces the entity of the bond and marks it. */
    public void updated(SgroupBondEntity entity, MolBond bond) {
        int index = bonds.indexOf(bond);
        entities.set(index, entity);
        marks.set(index, true);
    }

    public void removeUnmarkedBonds() {
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (!marks.get(i)) {
                removeAt(i);
            } else {
                marks.set(i, false);
            }
        }
    }

    public void removeBond(MolBond bond) {
        int index = bonds.indexOf(bond);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public void clear() {
        entities.clear();
        bonds.clear();
        marks.clear();
    }

    public int size() {
        return entities.size();
    }

    @Override
    public Iterator<SgroupBondEntity> iterator() {
        return entities.iterator();
    }

    private void removeAt(int index) {
        entities.remove(index);
        bonds.remove(index);
        marks.remove(index);
    }
}
