package beldetia.jchem.base.persister.checks;

class BondStereoMarkingChecker extends BondMarkingChecker {
    public BondStereoMarkingChecker() {
        super(512);
    }
}
