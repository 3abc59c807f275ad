package beldetia.marvin.modelling.mm.mmff94;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The MMFF94 parameter tables shipped in CDK's cdk-forcefield jar: the symbol mapping, the atom type properties,
 * and the bond, angle, torsion and van der Waals parameters, keyed by CDK's symbolic type names. Lines are kept
 * as read: bond {r0, k2, k3, k4} (kcal/mol/A^n), angle {theta0 (deg), k2, k3} (kcal/mol/rad^n), torsion
 * {k1, k2, k3} (CDK's halved MMFF94 V1, -V2, V3: E = k1 (1 + cos w) + k2 (cos 2w - 1) + k3 (1 + cos 3w)),
 * vdW {alpha, N, A, G} with the donor/acceptor flag kept apart.
 */
public final class MMFF94Parameters {

    private static final String CDK_MMFF = "/org/openscience/cdk/forcefield/mmff/";
    private static final String CDK_DATA = "/org/openscience/cdk/modeling/forcefield/data/";

    private static MMFF94Parameters instance;

    /** MMFF symbolic type (as set by CDK's Mmff) to CDK type name. */
    final Map<String, String> cdkName = new HashMap<>();
    /** MMFF symbolic type to numeric type. */
    final Map<String, Integer> numericType = new HashMap<>();
    /** Numeric type to {arom, sbmb} flags. */
    final Map<Integer, boolean[]> flags = new HashMap<>();
    /**
     * Values keyed by the fields joined with ';', for example "bond;<f1>;<a>;<b>" or "vdw;<type>";
     * get must build keys the same way.
     */
    final Map<String, double[]> params = new HashMap<>();
    final Map<String, Character> donorAcceptor = new HashMap<>();

    /**
     * Loads the tables once. If loading fails, instance stays null, so a later call tries again.
     */
    public static synchronized MMFF94Parameters getInstance() throws MMFF94Exception {
        if (instance == null) {
            try {
                instance = new MMFF94Parameters();
            } catch (IOException | RuntimeException e) {
                throw new MMFF94Exception("Cannot read the MMFF94 parameter tables", e);
            }
        }
        return instance;
    }

    private MMFF94Parameters() throws IOException {
        for (String[] f : read(CDK_MMFF + "mmff-symb-mapping.tsv")) {
            // Skips the header row, whose first field is "symb".
            if (f.length >= 3 && !f[0].equals("symb")) {
                numericType.put(f[0], Integer.valueOf(f[1]));
                cdkName.put(f[0], f[2]);
            }
        }
        for (String[] f : read(CDK_MMFF + "MMFFPROP.PAR")) {
            // Only nine-field, non-comment lines count; field 6 gives the arom flag and field 8
            // the sbmb flag.
            if (f.length == 9 && !f[0].startsWith("*")) {
                flags.put(Integer.valueOf(f[0]), new boolean[] {f[6].equals("1"), f[8].equals("1")});
            }
        }
        for (String[] f : read(CDK_DATA + "mmff94.prm")) {
            switch (f[0]) {
            case "bond":
                // Stored under both atom orders so a lookup need not order the atoms; the second
                // field stays in front.
                put(f, 4, 4, f[0], f[1], f[2], f[3]);
                put(f, 4, 4, f[0], f[1], f[3], f[2]);
                break;
            case "angle":
                put(f, 5, 3, f[0], f[1], f[2], f[3], f[4]);
                // The end atoms swap and the centre atom stays.
                put(f, 5, 3, f[0], f[1], f[4], f[3], f[2]);
                break;
            case "torsion":
                put(f, 6, 3, f[0], f[1], f[2], f[3], f[4], f[5]);
                // All four atoms reverse, so A-B-C-D and D-C-B-A share the values.
                put(f, 6, 3, f[0], f[1], f[5], f[4], f[3], f[2]);
                break;
            default:
                break;
            }
        }
        for (String[] f : read(CDK_DATA + "mmffvdw.prm")) {
            if (f[0].equals("vdw")) {
                // Fields 2 to 5 are the numbers; the first character of field 6 is the
                // donor/acceptor flag.
                put(f, 2, 4, "vdw", f[1]);
                donorAcceptor.put(f[1], f[6].charAt(0));
            }
        }
    }

    /**
     * Reads count numbers starting at field from. A short or non-numeric line throws, and
     * getInstance reports that. A repeated key overwrites the earlier value.
     */
    private void put(String[] f, int from, int count, String... key) {
        double[] v = new double[count];
        for (int i = 0; i < count; i++) {
            v[i] = Double.parseDouble(f[from + i]);
        }
        params.put(String.join(";", key), v);
    }

    /**
     * Returns null when no entry exists for the key.
     */
    double[] get(String... key) {
        return params.get(String.join(";", key));
    }

    /**
     * Lines are trimmed and blank ones dropped, so every array has a non-empty first field.
     */
    private static Iterable<String[]> read(String resource) throws IOException {
        List<String[]> lines = new ArrayList<>();
        InputStream in = MMFF94Parameters.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("Missing resource " + resource);
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                String t = line.trim();
                if (!t.isEmpty()) {
                    lines.add(t.split("\\s+"));
                }
            }
        }
        return lines;
    }
}
