/*
 * Checks that the automapper, keeping existing maps and mapping completely, lets a preset map
 * steer the rest of the mapping and reports failure when a product atom has no reactant
 * counterpart.
 */
package com.beldetia.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import beldetia.formats.MolImporter;
import beldetia.struc.RxnMolecule;

class AutoMapperTest {

    private static boolean map(RxnMolecule rxn) {
        AutoMapper mapper = new AutoMapper();
        // Kept mapping leaves map 4 on the acid O and the water O in place.
        mapper.setKeepMapping(true);
        mapper.setMappingStyle(Mapper.MappingStyle.COMPLETE);
        return mapper.map(rxn);
    }

    @Test
    void keptMapSteersTheCommonSubstructure() throws Exception {
        // acid O (map 4) goes to water: the ester O must then be the ethanol O
        RxnMolecule rxn = (RxnMolecule) MolImporter.importMol("CC(=O)[OH:4].OCC>>CC(=O)OCC.[OH2:4]");
        assertTrue(map(rxn));
        assertEquals(4, rxn.getReactant(0).getAtom(3).getAtomMap());
        assertEquals(4, rxn.getProduct(1).getAtom(0).getAtomMap());
        // Reactant 1 atom 0 is the ethanol O and product 0 atom 3 the ester O; reactant 0 atom 1
        // and product 0 atom 1 are the carbonyl C.
        assertEquals(rxn.getReactant(1).getAtom(0).getAtomMap(), rxn.getProduct(0).getAtom(3).getAtomMap());
        assertEquals(rxn.getReactant(0).getAtom(1).getAtomMap(), rxn.getProduct(0).getAtom(1).getAtomMap());
    }

    @Test
    void productAtomWithoutCounterpartLeavesMappingIncomplete() throws Exception {
        // The Cl in the product has no reactant atom, so map returns false.
        assertFalse(map((RxnMolecule) MolImporter.importMol("CC>>CCl")));
    }
}
