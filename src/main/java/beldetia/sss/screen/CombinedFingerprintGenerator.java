package beldetia.sss.screen;

import beldetia.standardizer.Standardizer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the combined fingerprint of a structure table: the chemical hashed fingerprint in fpInts ints
 * (paths of up to numberOfEdges bonds, numberOfOnes bits each) followed by structuralFPCount ints with one bit
 * per structural key (SMARTS, one per line of keys), the structures standardized first.
 */
public class CombinedFingerprintGenerator {

    /**
     * With structuralFPCount = 2 there are 64 key bits, one per key, so at most 64 keys fit.
     */
    private final int structuralFPCount;
    private final List<String> structuralKeys = new ArrayList<>();
    private final Standardizer standardizer;
    private final int fpInts;
    private final int numberOfEdges;
    private final int numberOfOnes;

    public CombinedFingerprintGenerator(int structuralFPCount, String keys, Standardizer standardizer, int fpInts,
            int numberOfEdges, int numberOfOnes) throws IOException {
        this.structuralFPCount = structuralFPCount;
        this.standardizer = standardizer;
        this.fpInts = fpInts;
        this.numberOfEdges = numberOfEdges;
        this.numberOfOnes = numberOfOnes;
        // Null keys means no structural keys. Lines are trimmed and blank ones skipped, so each
        // remaining line is one key, in order.
        if (keys != null) {
            BufferedReader reader = new BufferedReader(new StringReader(keys));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty()) {
                    structuralKeys.add(line.trim());
                }
            }
        }
    }
}
