/*
 * STAND-IN for the pKa predictor beldetia.marvin.calculations.pKaPlugin (see README "Stand-ins").
 * It is not a pKa prediction: ionizable groups are found on the structure by SMARTS (CDK) and given the typical pKa
 * of their kind from a small table; each group ionizes on its own (Henderson-Hasselbalch), and the microspecies are
 * all combinations of ionized and neutral groups. Only the members SolubilityCalculator calls are here, and the
 * plugin members the calculator plugin runner calls.
 */
package beldetia.marvin.calculations;

import beldetia.formats.CdkConverter;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smarts.SmartsPattern;

public class pKaPlugin extends CalculatorPlugin {

    /** SMARTS whose first atom ionizes, typical pKa, acidic (true) or basic (false). First match of an atom wins. */
    private static final Object[][] GROUPS = {
        {"[OX2H1][CX3]=O", 4.2, true},                                  // carboxylic acid
        {"[OX2H1]c", 10.0, true},                                       // phenol
        {"[NX3;+0;!$(N~[!#6;!#1]);!$(N~[#6;!C,!X4])]", 10.6, false},    // aliphatic amine
        {"[NX3;+0;$(N-c);!$(N~[!#6;!#1]);!$(N~[C;!X4])]", 4.6, false},  // aniline
        {"[nX2;+0;r6]", 5.2, false},                                    // pyridine
        {"[nX2;+0;r5;$(n1:c:[nX3]:[c;R1]:[c;R1]:1)]", 7.0, false},      // imidazole (not fused)
        {"[NX2;+0]=[CX3;!$(C~[O,S])]-[NX3]", 12.0, false},              // amidine, guanidine
    };

    /** More sites would give more than 4096 microspecies. */
    private static final int MAX_SITES = 12;

    private Molecule molecule;
    private double acidicpKaUpperLimit = 14.0;
    private double basicpKaLowerLimit = 0.0;
    private double pH = 7.4;
    private double pHLower = 0.0;
    private double pHUpper = 14.0;
    private double pHStep = 1.0;

    private final List<Molecule> microspecies = new ArrayList<Molecule>();
    private final List<Double> singleDistribution = new ArrayList<Double>();
    private final List<double[]> distributions = new ArrayList<double[]>();
    private double[] pHs = new double[0];

    @Override
    public String getProductName() {
        return "pKa Plugin";
    }

    @Override
    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    public void setAcidicpKaUpperLimit(double limit) {
        acidicpKaUpperLimit = limit;
    }

    public void setBasicpKaLowerLimit(double limit) {
        basicpKaLowerLimit = limit;
    }

    public void setpH(double pH) {
        this.pH = pH;
    }

    public void setpHLower(double pHLower) {
        this.pHLower = pHLower;
    }

    public void setpHUpper(double pHUpper) {
        this.pHUpper = pHUpper;
    }

    public void setpHStep(double pHStep) {
        this.pHStep = pHStep;
    }

    /**
     * Finds the ionizable groups and computes the microspecies distribution at the pH and over the pH range.
     *
     * @throws PluginException if the structure cannot be read or has too many ionizable groups
     */
    @Override
    public void run() throws PluginException {
        final List<int[]> sites = new ArrayList<int[]>();
        final List<Double> pKas = new ArrayList<Double>();
        try {
            final IAtomContainer container = CdkConverter.toCdk(molecule);
            final boolean[] taken = new boolean[container.getAtomCount()];
            for (Object[] group : GROUPS) {
                final double pKa = (Double) group[1];
                final boolean acidic = (Boolean) group[2];
                if (acidic ? pKa > acidicpKaUpperLimit : pKa < basicpKaLowerLimit) {
                    continue;
                }
                for (int[] match : SmartsPattern.create((String) group[0]).matchAll(container).uniqueAtoms()) {
                    if (!taken[match[0]]) {
                        taken[match[0]] = true;
                        sites.add(new int[]{match[0], acidic ? -1 : 1});
                        pKas.add(pKa);
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new PluginException("Cannot read the structure: " + e.getMessage());
        }
        if (sites.size() > MAX_SITES) {
            throw new PluginException("Too many ionizable groups: " + sites.size());
        }
        final int count = (int) ((pHUpper - pHLower) / pHStep + 1e-9) + 1;
        pHs = new double[count];
        for (int k = 0; k < count; k++) {
            pHs[k] = pHLower + k * pHStep;
        }
        microspecies.clear();
        singleDistribution.clear();
        distributions.clear();
        for (int species = 0; species < 1 << sites.size(); species++) {
            final Molecule ms = molecule.clone();
            for (int s = 0; s < sites.size(); s++) {
                if ((species >> s & 1) == 1) {
                    ms.getAtom(sites.get(s)[0]).setCharge(ms.getAtom(sites.get(s)[0]).getCharge() + sites.get(s)[1]);
                }
            }
            microspecies.add(ms);
            singleDistribution.add(percent(species, sites, pKas, pH));
            final double[] distribution = new double[count];
            for (int k = 0; k < count; k++) {
                distribution[k] = percent(species, sites, pKas, pHs[k]);
            }
            distributions.add(distribution);
        }
    }

    /**
     * Henderson-Hasselbalch: a group of charge change c (-1 acid, +1 base) is ionized to the fraction
     * 1 / (1 + 10^(c (pH - pKa))), neutral to 1 / (1 + 10^(-c (pH - pKa))); the groups are independent.
     */
    private static double percent(int species, List<int[]> sites, List<Double> pKas, double pH) {
        double fraction = 1.0;
        for (int s = 0; s < sites.size(); s++) {
            final double exponent = sites.get(s)[1] * (pH - pKas.get(s));
            fraction /= 1.0 + Math.pow(10, (species >> s & 1) == 1 ? exponent : -exponent);
        }
        return 100.0 * fraction;
    }

    public int getMsCount() {
        return microspecies.size();
    }

    public Molecule getMsMolecule(int index) {
        return microspecies.get(index);
    }

    /**
     * @return the percentage of the microspecies at the pH set by {@link #setpH(double)}
     */
    public double getSingleMsDistribution(int index) {
        return singleDistribution.get(index);
    }

    /**
     * @return the percentage of the microspecies at each pH of {@link #getpHs()}
     */
    public double[] getMsDistribution(int index) {
        return distributions.get(index);
    }

    public double[] getpHs() {
        return pHs;
    }

    /** The microspecies at the pH set by {@link #setpH(double)}: charge and percentage, one line each. */
    @Override
    public String getResultText() {
        final StringBuilder text = new StringBuilder(String.format("pH %.2f%n", pH));
        for (int i = 0; i < getMsCount(); i++) {
            text.append(String.format("microspecies %d: charge %d, %.2f %%%n", i + 1,
                    getMsMolecule(i).getFormalCharge(), getSingleMsDistribution(i)));
        }
        return text.toString();
    }
}
