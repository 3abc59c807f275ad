/*
 * Keeps one screen point per atom of the molecule's graph union and derives depth values from
 * those points. recalcScreenCoords reuses the points across calls and turns each atom's real
 * location into screen space through the shared MolPainterTransformations. setZInterval then
 * records the depth range of the transformed points. getFogFactor scales a fog strength by atom
 * count and by the common fog setting.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.DPoint3;
import beldetia.struc.MoleculeGraph;

/**
 * Responsibilities:
 * - Initializing screencoords of atoms
 * - Transform real coordinates into screencoords
 * - it should provide screencoords of atoms
 */
public class PainterContext {
    public static final int HALIGN_LEFT = 0;
    public static final int HALIGN_CENTER = 1;
    public static final int VALIGN_CENTER = 2;

    private DPoint3[] screenCoords;
    private double minScreenZ;
    private double maxScreenZ;

    private final MolPainterTransformations transformations;
    private MolPainterCommon common;

    private boolean applyFog;

    PainterContext(MolPainterCommon common, MolPainterTransformations transformations) {
        this.common = common;
        this.transformations = transformations;
    }

    public MolPainterCommon getCommon() {
        return this.common;
    }

    /**
     * A new array is made only when the atom count changes; then the callback is reinitialized and
     * every slot starts as a clone of the transformed origin. Returns true when the untransformed
     * z values span more than 0.1, so z from 0 to 0.05 gives false. With no atoms the span is
     * negative infinity, which also gives false.
     */
    boolean recalcScreenCoords(MoleculeGraph mol, CoveringLabelCallback callback) {
        MoleculeGraph molgraph = mol.getGraphUnion();
        int na = molgraph.getAtomCount();
        if (screenCoords == null || screenCoords.length != na) {
            screenCoords = new DPoint3[na];
            callback.reinitialize();
            DPoint3 defaultValue = new DPoint3(0,0,0);
            transformations.transform(defaultValue);
            for (int i = 0;i < na;++i) {
                screenCoords[i] = defaultValue.clone();
            }
        }

        double maxz = -Double.MAX_VALUE;
        double minz = Double.MAX_VALUE;
        for (int i = 0;i < na;++i) {
            DPoint3 p = screenCoords[i];
            // The atom's location is read into the reused point, and z is taken before the
            // transform, so the depth test works on model coordinates, not screen ones.
            molgraph.getAtom(i).getLocation(p);

            if (maxz < p.z) {
                maxz = p.z;
            }
            if (minz > p.z) {
                minz = p.z;
            }

            transformations.transform(p);
        }
        return (maxz - minz) > 0.1;
    }

    /**
     * Returns the live array, whose points later recalculations overwrite in place unless the atom
     * count changes.
     */
    public DPoint3[] getScreenCoords() {
        return screenCoords;
    }

    DPoint3 getScreenCoord(int index) {
        return screenCoords[index];
    }

    public MolPainterTransformations getTransformations() {
        return this.transformations;
    }

    /**
     * Example: 30 atoms give a basic factor of 0.5, and a common fog factor of 40 yields 0.5 * 40
     * / 100 = 0.2.
     */
    public double getFogFactor() {
        if (!applyFog) {
            return 0.0;
        }
        return getBasicFogFactor() * common.getFogFactor() / 100.0;
    }

    /**
     * Reads the array built by recalcScreenCoords, so that must have run first.
     */
    private double getBasicFogFactor() {
        int atomCount = screenCoords.length;

        if (atomCount < 10) {
            return 0.25;
        }
        if (atomCount >= 10 && atomCount < 50) {
            return 0.5;
        }
        if (atomCount >= 50 && atomCount < 200) {
            return 0.75;
        }
        if (atomCount >= 200) {
            return 1.0;
        }
        return 0.0;
    }

    void setApplyFog(boolean applyFog) {
        this.applyFog = applyFog;
    }

    /**
     * Must follow recalcScreenCoords, since it scans the transformed points. With zero atoms the
     * minimum stays at Double.MAX_VALUE and the maximum at -Double.MAX_VALUE.
     */
    void setZInterval() {
        minScreenZ = Double.MAX_VALUE;
        maxScreenZ = -Double.MAX_VALUE;

        for (DPoint3 screenCoord : screenCoords) {
            if (screenCoord.z < minScreenZ) {
                minScreenZ = screenCoord.z;
            }
            if (screenCoord.z > maxScreenZ) {
                maxScreenZ = screenCoord.z;
            }
        }
    }

    public double getMinScreenZ() {
        return minScreenZ;
    }

    public double getMaxScreenZ() {
        return maxScreenZ;
    }
}
