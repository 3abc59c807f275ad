/*
 * Decides, line by line, which of the four SMILES-family format names each line rules out, using a
 * fresh SmilesLineRecognizer built from that line. Nothing is kept between calls, so every line is
 * judged on its own.
 */
package beldetia.formats.recognizer;

import beldetia.common.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Recognizes SMILES, SMARTS, CXSMILES and CXSMARTS lines with {@link SmilesLineRecognizer}. Comment and
 * empty lines exclude nothing.
 */
public class SmilesRecognizer extends Recognizer {

    @Override
    public Pair<Boolean, Collection<String>> tryToRecognize(String line, int lineNumber) {
        SmilesLineRecognizer recognizer = new SmilesLineRecognizer(line);
        List<String> formatNamesToRemove = new ArrayList<String>();
        // A comment line answers false with an empty list, so it rules out no format.
        if (recognizer.isComment()) {
            return new Pair<Boolean, Collection<String>>(false, formatNamesToRemove);
        }
        // A line that cannot be SMILES rules out both plain and CX SMILES. One that can, and
        // carries the CX extension, rules out only plain SMILES, because cxsmiles stays possible.
        if (!recognizer.canBeSmiles()) {
            formatNamesToRemove.add("smiles");
            formatNamesToRemove.add("cxsmiles");
        } else if (recognizer.isCxSmiles()) {
            formatNamesToRemove.add("smiles");
        }
        if (!recognizer.canBeSmarts()) {
            formatNamesToRemove.add("smarts");
            formatNamesToRemove.add("cxsmarts");
        } else if (recognizer.isCxSmarts()) {
            formatNamesToRemove.add("smarts");
        }
        // The flag returned is canBeSmarts. For example, a line ruling out smiles and cxsmiles but
        // passing canBeSmarts answers true with those two names.
        return new Pair<Boolean, Collection<String>>(recognizer.canBeSmarts(), formatNamesToRemove);
    }
}
