package beldetia.marvin.modelling.linalg;

/**
 * Minimizes a differentiable function with BFGS steps and a backtracking line search. Each step component is
 * capped by {@link #setMaxStepComponent(double)}; the run stops when the RMS of the gradient falls below
 * {@link #setGradientRMSLimit(double)}, when no lower value is found along the search direction, or after
 * {@value #MAX_ITERATIONS} iterations. The function is left at the best point found.
 */
public class GradientOptimization {

    /**
     * A function of several variables with its gradient.
     */
    public interface Function {

        /**
         * @return the start point
         */
        double[] getPoint();

        /**
         * Moves the function to a point.
         * @param x the point
         * @param gradient receives the gradient at x
         * @return the function value at x
         */
        double evaluate(double[] x, double[] gradient);
    }

    /**
     * Thrown when the function gives no finite value at the start point.
     */
    public static class GradientOptimizationException extends Exception {

        private static final long serialVersionUID = 1L;

        public GradientOptimizationException(String message) {
            super(message);
        }
    }

    static final int MAX_ITERATIONS = 500;

    private final Function f;
    private double maxStepComponent = 0.1;
    private double gradientRMSLimit = 1e-3;

    public GradientOptimization(Function f) {
        this.f = f;
    }

    public void setMaxStepComponent(double maxStepComponent) {
        this.maxStepComponent = maxStepComponent;
    }

    public void setGradientRMSLimit(double gradientRMSLimit) {
        this.gradientRMSLimit = gradientRMSLimit;
    }

    public void run() throws GradientOptimizationException {
        double[] x = f.getPoint();
        int n = x.length;
        double[] g = new double[n];
        double e = f.evaluate(x, g);
        // Checked before n == 0, so even a function of no variables must give a finite value.
        if (!Double.isFinite(e)) {
            throw new GradientOptimizationException("Function value is " + e + " at the start point");
        }
        if (n == 0) {
            return;
        }
        // h approximates the inverse Hessian; as the identity, the first step is steepest descent.
        double[][] h = identity(n);
        // fresh: h was just reset, so a failed line search ends the run instead of resetting
        // again.
        boolean fresh = true;
        // atBest: the function was last evaluated at x, the best point so far.
        boolean atBest = true;
        double[] xn = new double[n];
        double[] gn = new double[n];
        for (int it = 0; it < MAX_ITERATIONS && rms(g) >= gradientRMSLimit; it++) {
            double[] p = new double[n];
            double slope = 0;
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    p[i] -= h[i][j] * g[j];
                }
                slope += p[i] * g[i];
            }
            // Not a descent direction: h is reset and the step falls back to -g, with slope -|g|².
            if (slope >= 0) {
                h = identity(n);
                fresh = true;
                slope = 0;
                for (int i = 0; i < n; i++) {
                    p[i] = -g[i];
                    slope -= g[i] * g[i];
                }
            }
            double max = 0;
            for (double v : p) {
                max = Math.max(max, Math.abs(v));
            }
            // Scales the step so its largest component is maxStepComponent: a largest component of
            // 0.5 with limit 0.1 gives alpha 0.2.
            double alpha = max > maxStepComponent ? maxStepComponent / max : 1;
            double en;
            boolean accepted = false;
            do {
                for (int i = 0; i < n; i++) {
                    xn[i] = x[i] + alpha * p[i];
                }
                en = f.evaluate(xn, gn);
                // evaluate has moved the function to the trial point, away from x.
                atBest = false;
                // Sufficient decrease with c = 1e-4: the value must drop by at least that fraction
                // of the predicted decrease. Halving stops once alpha·max reaches 1e-10.
                accepted = en <= e + 1e-4 * alpha * slope;
                alpha *= 0.5;
            } while (!accepted && alpha * max > 1e-10);
            // A failed search after a BFGS step is retried once with steepest descent; if steepest
            // descent fails too, the run ends.
            if (!accepted) {
                if (fresh) {
                    break;
                }
                h = identity(n);
                fresh = true;
                // The reset still uses up one of the MAX_ITERATIONS iterations.
                continue;
            }
            atBest = true;
            bfgsUpdate(h, xn, x, gn, g);
            fresh = false;
            System.arraycopy(xn, 0, x, 0, n);
            System.arraycopy(gn, 0, g, 0, n);
            e = en;
        }
        // A rejected trial was the last evaluation, so the function is moved back to the best
        // point.
        if (!atBest) {
            f.evaluate(x, g);
        }
    }

    /**
     * Updates the inverse Hessian approximation with the step from x to xn.
     */
    private static void bfgsUpdate(double[][] h, double[] xn, double[] x, double[] gn, double[] g) {
        int n = x.length;
        double[] s = new double[n];
        double[] y = new double[n];
        double sy = 0;
        for (int i = 0; i < n; i++) {
            s[i] = xn[i] - x[i];
            y[i] = gn[i] - g[i];
            sy += s[i] * y[i];
        }
        // The update is skipped unless the curvature s·y is positive, which keeps h positive
        // definite.
        if (sy <= 1e-12) {
            return;
        }
        double rho = 1 / sy;
        double[] hy = new double[n];
        double yhy = 0;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                hy[i] += h[i][j] * y[j];
            }
            yhy += y[i] * hy[i];
        }
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // Inverse BFGS update: h + rho(1 + rho·yᵀhy)ssᵀ - rho(hy sᵀ + s yᵀh), using that h
                // stays symmetric.
                h[i][j] += rho * ((1 + rho * yhy) * s[i] * s[j] - hy[i] * s[j] - s[i] * hy[j]);
            }
        }
    }

    private static double[][] identity(int n) {
        double[][] h = new double[n][n];
        for (int i = 0; i < n; i++) {
            h[i][i] = 1;
        }
        return h;
    }

    private static double rms(double[] g) {
        double s = 0;
        for (double v : g) {
            s += v * v;
        }
        return Math.sqrt(s / g.length);
    }
}
