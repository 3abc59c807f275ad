/*
 * Adapts SolubilityCalculator to the command-line calculator framework. Builder collects the
 * options and the private constructor turns them into a wrapped calculator plus final fields.
 * calculate decides which solubility values to produce from those fields, and the formatter
 * renders each result while building a tab-separated header whose columns follow the same rules
 * and order as calculate.
 */
package com.beldetia.calculations.solubility.impl;

import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.calculator.ProgressableCalculator;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.SolubilityCalculator;
import com.beldetia.calculations.solubility.SolubilityResult;
import com.beldetia.calculations.solubility.SolubilityUnit;
import com.beldetia.calculations.solubility.fragments.FragmentBasedSolubilityParameters;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

@Parameter(description = "Solubility Calculator")
public class CxcalcSolubilityCalculator extends ProgressableCalculator<Molecule, SolubilityResult[]> {

    /**
     * Built once per instance, either from parameters read from the training file or from default
     * parameters.
     */
    private final SolubilityCalculator calculator;

    private final SolubilityUnit unit;
    private final boolean intrinsic;
    private final boolean category;
    /**
     * NaN means no single-pH result was requested; both calculate and getHeader test it with
     * Double.isNaN.
     */
    private final double pH;
    /**
     * lower, upper and step are used only when neither the intrinsic flag nor a single pH is set.
     */
    private final double lower;
    private final double upper;
    private final double step;

    public static class Builder implements CalculatorBuilder<CxcalcSolubilityCalculator> {

        private CalculatorLogger logger;

        @Parameter(name = "unit", shortName = "U", description = "measurement unit")
        private SolubilityUnit unit = SolubilityUnit.LOGS;

        @Parameter(name = "intrinsic", shortName = "i", description = "intrinsic solubility")
        private boolean intrinsic = false;

        @Parameter(name = "category", shortName = "c", description = "solubility category")
        private boolean category = false;

        /**
         * The NaN default marks the option as unset, so zero stays a valid requested pH.
         */
        @Parameter(name = "pH", shortName = "H", description = "<pH value> solubility at this pH")
        private double pH = Double.NaN;

        @Parameter(name = "lower", shortName = "l", description = "<pH lower limit>")
        private double lower = 0;

        @Parameter(name = "upper", shortName = "u", description = "<pH upper limit>")
        private double upper = 14;

        @Parameter(name = "step", shortName = "s", description = "<pH step size>")
        private double step = 1;

        /**
         * An empty path selects default parameters; any other value is read as a file and parsed
         * as JSON parameters.
         */
        @Parameter(name = "training-file", shortName = "T", description = "location of training file")
        private String trainingFile = "";

        public SolubilityUnit getUnit() {
            return unit;
        }

        public Builder setUnit(SolubilityUnit unit) {
            this.unit = unit;
            return this;
        }

        public Builder setIntrinsic(final boolean intrinsic) {
            this.intrinsic = intrinsic;
            return this;
        }

        public boolean isIntrinsic() {
            return intrinsic;
        }

        public Builder setCategory(final boolean category) {
            this.category = category;
            return this;
        }

        public boolean isCategory() {
            return category;
        }

        public Builder setPH(double pH) {
            this.pH = pH;
            return this;
        }

        public double getPH() {
            return pH;
        }

        public Builder setLower(double lower) {
            this.lower = lower;
            return this;
        }

        public double getLower() {
            return lower;
        }

        public Builder setUpper(double upper) {
            this.upper = upper;
            return this;
        }

        public double getUpper() {
            return upper;
        }

        public Builder setStep(double step) {
            this.step = step;
            return this;
        }

        public double getStep() {
            return step;
        }

        public Builder setTrainingFile(String trainingFile) {
            this.trainingFile = trainingFile;
            return this;
        }

        public String getTrainingFile() {
            return trainingFile;
        }

        @Override
        public CxcalcSolubilityCalculator build() {
            return new CxcalcSolubilityCalculator(this);
        }

        @Override
        public Builder setLogger(CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        public CalculatorLogger getLogger() {
            return this.logger;
        }
    }

    private CxcalcSolubilityCalculator(Builder calculatorBuilder) {
        // A failed file read surfaces as IllegalArgumentException, so a bad training file fails at
        // build time rather than during calculation.
        if (!calculatorBuilder.trainingFile.isEmpty()) {
            try {
                calculator = new SolubilityCalculator(FragmentBasedSolubilityParameters.readFromJson(
                        FileUtils.readFileToString(new File(calculatorBuilder.trainingFile))));
            } catch (IOException e) {
                throw new IllegalArgumentException("Training file parsing failed.", e);
            }
        } else {
            calculator = new SolubilityCalculator();
        }

        this.unit = calculatorBuilder.unit;
        this.intrinsic = calculatorBuilder.intrinsic;
        this.category = calculatorBuilder.category;
        this.pH = calculatorBuilder.pH;
        this.lower = calculatorBuilder.lower;
        this.upper = calculatorBuilder.upper;
        this.step = calculatorBuilder.step;
    }

    @Override
    public List<CalculatorInputValidator.CalculatorError> check(Molecule data) {
        return calculator.check(data);
    }

    @Override
    @Command(name = "logs", description = "Calculates solubility.", example = "-i true -H 7.4 test.mol", group = Command.Group.SOLUBILITY)
    public SolubilityResult[] calculate(Molecule data) throws IllegalArgumentException {
        // Results are appended in a fixed order: intrinsic first, then the single pH, then the
        // range. For example, "-i true -H 7.4" yields two entries, logS_0 followed by logS at pH
        // 7.4.
        final List<SolubilityResult> result = new LinkedList<SolubilityResult>();
        if (intrinsic) {
            result.add(calculator.calculateIntrinsicSolubility(data));
        }
        if (!Double.isNaN(pH)) {
            result.add(calculator.calculatePhDependentSolubility(data, pH));
        }
        // The range is computed only when neither other result was asked for. With the defaults 0,
        // 14 and 1 that gives one result per pH, 15 in all if the plugin's grid includes both
        // ends.
        if (!intrinsic && Double.isNaN(pH)) {
            result.addAll(Arrays.asList(calculator.calculatePhDependentSolubility(data, lower, upper, step)));
        }
        return result.toArray(new SolubilityResult[result.size()]);
    }

    @Override
    public String getProductName() {
        return "Solubility Plugin";
    }

    @Override
    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter() {

            private final DecimalFormat formatter = new DecimalFormat("0.00");
            private final DecimalFormat scientificFormatter = new DecimalFormat("0.00E0");
            private final DecimalFormat phValueFormatter = new DecimalFormat("0.0##");

            @Override
            protected String convertSingle(Object o) {
                return getAsString(o);
            }

            private String getAsString(Object o) {
                if (o instanceof SolubilityResult) {
                    final StringBuffer result = new StringBuffer();
                    final SolubilityResult calcResult = (SolubilityResult) o;
                    // In category mode the category is printed instead of the number, and the unit
                    // setting plays no part.
                    if (category) {
                        result.append(calcResult.getSolubilityCategory());
                    } else {
                        result.append(formatResult(calcResult.getSolubility(unit)));
                    }
                    // Every result ends with a tab so the values line up with the tab-separated
                    // header columns.
                    result.append("\t");
                    return result.toString();
                } else {
                    return o.toString();
                }
            }

            private String formatResult(final double d) {
                // Values strictly between -1 and 1 use scientific notation; for example, 0.0123
                // prints as "1.23E-2" while -2.5 prints as "-2.50".
                if (d > -1.0 && d < 1.0) {
                    return scientificFormatter.format(d);
                } else {
                    return formatter.format(d);
                }
            }

            @Override
            public String getHeader(String command) {
                // The command name is compared case-insensitively against the name given in the
                // @Command annotation on calculate.
                if (command.equalsIgnoreCase("logs")) {
                    StringBuffer header = new StringBuffer();
                    if (intrinsic) {
                        header.append("logS_0");
                        header.append("\t");
                    }
                    if (!Double.isNaN(pH)) {
                        // The pH goes through Double.toString rather than phValueFormatter, so 7.4
                        // appears as "logS[pH=7.4]".
                        header.append("logS[pH=").append(pH).append("]");
                        header.append("\t");
                    }
                    // An empty header means neither intrinsic nor a single pH was set, the same
                    // condition that sends calculate down its range branch.
                    if (header.length() == 0) {
                        // The 1e-9 keeps floating-point error from dropping a column before
                        // truncation. With lower 0, upper 0.3 and step 0.1, the division gives
                        // 2.9999999999999996, which still becomes 3, so the header has 4 columns.
                        int length = (int) ((upper - lower) / step + 1e-9) + 1;
                        double pH = lower;
                        for (int i = 0; i < length; i++) {
                            header.append("pH=").append(phValueFormatter.format(pH));
                            header.append("\t");
                            // The label is built by repeated addition, so it can drift; after
                            // three steps of 0.1 it holds 0.30000000000000004, which the formatter
                            // prints as "0.3".
                            pH += step;
                        }
                    }
                    return header.toString();
                } else {
                    // Commands other than "logs" fall back to the framework's default header.
                    return super.getHeader(command);
                }
            }
        };
    }
}
