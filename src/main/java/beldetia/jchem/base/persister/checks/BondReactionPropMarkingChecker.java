package beldetia.jchem.base.persister.checks;

class BondReactionPropMarkingChecker extends BondMarkingChecker {
    public BondReactionPropMarkingChecker() {
        super(61440);
    }
}
