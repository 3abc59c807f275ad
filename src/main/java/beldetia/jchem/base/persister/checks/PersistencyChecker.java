package beldetia.jchem.base.persister.checks;

import beldetia.struc.Molecule;

/**
 * Tells whether a structure about to be stored and a stored candidate of the same constitution agree in one
 * family of properties, so that the candidate can stand for it.
 */
public interface PersistencyChecker {

    /**
     * True when the candidate agrees with the incoming structure in this family of properties.
     */
    boolean check(Molecule incoming, Molecule persistedCandidate);
}
