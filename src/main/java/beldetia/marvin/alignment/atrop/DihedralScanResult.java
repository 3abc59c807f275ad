/*
 * Accumulates the scan steps computed for one bond and keeps a running minimum and maximum of
 * their energies, so the energy spread is known without rescanning the list. Steps are kept in the
 * order they are added, getSteps hands out an immutable copy, and logToDebug writes the summary
 * and, optionally, every step.
 */
package beldetia.marvin.alignment.atrop;

import com.google.common.annotations.Beta;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Holds dihedral scan result on a single torsion of interest.
 * 
 */
@Beta
public class DihedralScanResult {

    final BondInfo bond;
    final List<DihedralScanStep> steps = new ArrayList<>();

    double minEnergy;
    double maxEnergy;

    public DihedralScanResult(BondInfo bond) {
        this.bond = bond;
    }

    /**
     * The first step sets both extremes and later steps only widen them; for example, energies 5,
     * 2 and 7 give min 2, max 7 and a difference of 5.
     */
    public void addDihedralStep(DihedralScanStep step) {
        if (steps.isEmpty()) {
            minEnergy = step.getEnergy();
            maxEnergy = step.getEnergy();
        }
        else {
            minEnergy = Math.min(minEnergy, step.getEnergy());
            maxEnergy = Math.max(maxEnergy, step.getEnergy());
        }
        steps.add(step);
    }

    /**
     * Returns 0 while no step has been added, because both fields start at 0.
     */
    public double getEnegryDifference() {
        return maxEnergy - minEnergy;
    }

    public double getMaxEnergy() {
        return maxEnergy;
    }

    public double getMinEnergy() {
        return minEnergy;
    }

    public ImmutableList<DihedralScanStep> getSteps() {
        return ImmutableList.copyOf(steps);
    }

    public BondInfo getBond() {
        return bond;
    }

    /**
     * The boolean parameter steps hides the field of the same name, so the step list is read
     * through getSteps().
     */
    public void logToDebug(Log log, String prefix, boolean steps) {
        log.debug(prefix + "Dihedral scan Min energy: " + getMinEnergy());
        log.debug(prefix + "              Max energy: " + getMaxEnergy());
        log.debug(prefix + "              Difference: " + getEnegryDifference());
        if (steps) {
            log.debug(prefix + "    Scan steps:");
            for (DihedralScanStep s : getSteps()) {
                log.debug(prefix + "        " + s.toString());
            }
        }
    }

}
