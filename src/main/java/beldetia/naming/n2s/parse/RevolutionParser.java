package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.lex.data.Token;
import uk.ac.cam.ch.wwmm.opsin.NameToStructure;
import uk.ac.cam.ch.wwmm.opsin.NameToStructureConfig;
import uk.ac.cam.ch.wwmm.opsin.OpsinResult;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Parses the words of a systematic or semi-systematic chemical name into a structure. The parsing is done by
 * OPSIN.
 */
public class RevolutionParser {

    /**
     * @param tokens the words of the name
     * @param allowRadicals whether substituent names (radicals) are accepted as names
     * @return the structure of the name as SMILES
     * @throws ParseException if the name cannot be parsed
     */
    public String parse(ArrayList<Token> tokens, boolean allowRadicals) throws ParseException {
        StringBuilder name = new StringBuilder();
        for (Token token : tokens) {
            // Words are joined with single spaces, so the name OPSIN sees may differ in spacing
            // from the input.
            name.append(name.length() == 0 ? "" : " ").append(token.getText());
        }
        NameToStructureConfig config = NameToStructureConfig.getDefaultConfigInstance();
        config.setAllowRadicals(allowRadicals);
        OpsinResult result = NameToStructure.getInstance().parseChemicalName(name.toString(), config);
        // A status other than FAILURE is accepted as long as a SMILES is given.
        if (result.getStatus() == OpsinResult.OPSIN_RESULT_STATUS.FAILURE || result.getSmiles() == null) {
            // OPSIN's message is kept; the error offset is always 0.
            throw new ParseException(result.getMessage(), 0);
        }
        return result.getSmiles();
    }
}
