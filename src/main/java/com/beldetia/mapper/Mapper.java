package com.beldetia.mapper;

import beldetia.struc.RxnMolecule;

/**
 * Atom-to-atom mapping of reactions: reactant and product atoms that are the same atom get the same map
 * number.
 */
public interface Mapper {

    /** How far mapping goes. */
    enum MappingStyle {
        /** Every product atom that has a counterpart among the reactants is mapped. */
        COMPLETE
    }

    /**
     * Maps the reaction.
     *
     * @return whether the mapping reached what the mapping style asks for
     */
    boolean map(RxnMolecule reaction);
}
