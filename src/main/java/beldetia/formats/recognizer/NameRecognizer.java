/*
 * Decides line by line whether text input is in chemical-name format. The first tab-separated
 * token of each line is graded NOT_NAME, MAYBE_NAME or SURELY_NAME. Characters are screened first;
 * a name is then sure if it is a CAS number, if it lexes and parses, if it is in the traditional
 * (non-blacklisted) or user dictionary, or if a FormatRecognizer converter accepts it.
 * tryToRecognize keeps a running count of sure lines in sureNames and drops "name" from the
 * candidate formats when a line is not a name or too few sure lines have been seen by a given line
 * number. Because of that count, an instance is meant to be fed the lines of one input in order.
 */
package beldetia.formats.recognizer;

import beldetia.common.util.Pair;
import beldetia.marvin.io.formats.name.dictionaries.Blacklist;
import beldetia.marvin.io.formats.name.util.TextUtils;
import beldetia.naming.Bridge;
import beldetia.naming.NameConverter;
import beldetia.naming.n2s.CASNumberConverter;
import beldetia.naming.n2s.Dictionary;
import beldetia.naming.n2s.LanguageRewriter;
import beldetia.naming.n2s.Standardize;
import beldetia.naming.n2s.WebserviceNameConverter;
import beldetia.naming.n2s.lex.NameLexer;
import beldetia.naming.n2s.lex.data.Token;
import beldetia.naming.n2s.parse.RevolutionParser;
import beldetia.naming.n2s.util.FormatRecognizer;
import beldetia.util.LoggingUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NameRecognizer extends Recognizer  {
    private final static int NOT_NAME = 0;
    private final static int MAYBE_NAME = 1;
    /**
     * Package-visible, unlike the other two grades.
     */
    final static int SURELY_NAME = 2;
    
    @Override
    public boolean needsMore() {
        // Stays true until the first SURELY_NAME line has been counted.
        return sureNames == 0;
    }
    private int sureNames = 0;
    
    @Override
    public Pair<Boolean, Collection<String>> tryToRecognize(String line, int lineNumber) {
        // The returned pair's Boolean is always false, and the list holds "name" only when this
        // line rejects the format.
        List<String> formatNamesToRemove = new ArrayList<String>();
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest(String.format("Line %d: >>%s<<", lineNumber, line));
        }
        int res = NameRecognizer.isNameLine(line, isLastLine());
        if (res == SURELY_NAME) {
            sureNames++;
        }
	if (recognitionFailed(res, lineNumber)) {
            formatNamesToRemove.add("name");
	}
        return new Pair<Boolean, Collection<String>>(false, formatNamesToRemove);
    }

    private boolean recognitionFailed(int res, int linenum) {
        if (res == NOT_NAME) {
            return true;
        }
        if (linenum >= 5 && sureNames == 0) {
            return true;
        }
        if (linenum > 10 && sureNames <= 1) {
            return true;
        }
        if (isLastLine()) {
            if (sureNames < Math.min(linenum, 2)) {
                // short files (0- or 1-liners) are accepted
                return true;
            }
        }
        return false;
    }
    /**
     * An empty line is SURE on the last line and MAYBE elsewhere.
     * Otherwise only the text before the first tab is evaluated.
     */
    static int isNameLine(String line, boolean isLastLine) {
        if (line.length() == 0) {
            if (isLastLine) {
                return SURELY_NAME;
            }
            return MAYBE_NAME;
        }
        // When a tab is present, only the trimmed text before the first tab is graded, and an
        // empty prefix there counts as NOT_NAME.
        int tab = line.indexOf('\t');
        if (tab != -1) { // we take only the first token in a line
            line = line.substring(0, tab).trim();
            if (line.length() == 0) { // the line contained a single tab
                return NOT_NAME; 
            }
        }
        int isName = evaluateName(line);
        // evaluateName yields only the three grades, so this just passes its result through.
        if (isName == NOT_NAME || isName == SURELY_NAME) {
            return isName;
        }
        return MAYBE_NAME;
    }
    
    public static boolean isName(String name) {
        return evaluateName(name) == SURELY_NAME;
    }

    private static int evaluateName(String name) {
        if (!canBeName(name)) {
            return NOT_NAME;
        }
        if (isSurelyName(name)) {
            return SURELY_NAME;
        }
        // if not sure, returns MAYBE_NAME 
        return MAYBE_NAME;
    }

    /**
     * Rejects null or empty input, '<'-prefixed lines, "  Marvin"/"  Mrv" headers, and any
     * character that isNameChar refuses.
     */
    private static boolean canBeName(String name) {
        if (noNeedToTry(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); ++i) {
            char c = name.charAt(i);
            if (!isNameChar(c)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNameChar(char c) {
        if (Character.isLetter(c)) {
            return true;
        }
        if (Character.isDigit(c)) {
            return true;
        }
        // Punctuation that may occur in systematic names, such as brackets, commas, primes and
        // locant separators.
        if (" _-+()[]{},.:?$^'\u2032\"&#;\n\u200b\u2010".indexOf(c) != -1) {
            return true;
        }
        if (isUnicodeSuperscriptNumber(c)) {
            return true;
        }
        if (LanguageRewriter.isAsianNameChar(c)) {
            return true;
        }
        return false;
    }

    private static boolean isUnicodeSuperscriptNumber(char c) {
        switch (c) {
            case '⁰': 
            case '¹': 
            case '²': 
            case '³':
            case '⁴': 
            case '⁵': 
            case '⁶': 
            case '⁷': 
            case '⁸': 
            case '⁹':
                return true;
            default:
                return false;
        }
    }

    public static boolean isSurelyName(String name) {
        // Empty input is sure. canBeName already rejects empty lines, so this case comes from
        // direct callers and from empty pieces of a ';' split.
        if (name.length() == 0) {
            return true;
        }
        if (CASNumberConverter.isCASNumber(name)) {
            return true;
        }
        name = Standardize.get(name);
        // if there are ';'-separated strings, then deep search works
        if (name.indexOf(';') != -1) {
            String[] names = TextUtils.split(name, ';');
            for (String n : names) {
                if (!isSurelyName(n)) {
                    return false;
                }
            }
            return true;
        } 
        name = LanguageRewriter.rewrite(name).trim();
        try {
            // Reaching the next line without an exception means the name parsed, which makes it
            // sure; otherwise the fallbacks below are tried in order.
            ArrayList<Token> tokens = NameLexer.parse(name, false);
            new RevolutionParser().parse(tokens, false);
            return true;
        } catch (Exception e) {
            if (Dictionary.getTraditionalDict().containsStandardizedName(name)) {
                // if we get != Unknown then it's not a name
                if (Blacklist.isCommonLanguageWord(name, true, true, null) != Blacklist.Status.Unknown) {
                    return false;
                }
                return true;
            }
            if (Dictionary.getUserDict().containsStandardizedName(name)) {
                return true;
            }
            // Web-service converters are refreshed first. Only converters that also implement
            // FormatRecognizer are asked, and the first one that accepts makes the name sure.
            WebserviceNameConverter.update();
            for (NameConverter cv : Bridge.getNameConverters()) {
                if (cv instanceof FormatRecognizer) {
                    if (((FormatRecognizer) cv).recognize(name)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
    
    /**
     * Cheap pre-filter for lines that cannot be names: null, empty, markup starting with '<', or
     * Marvin/Mrv file headers.
     */
    static boolean noNeedToTry(String line) {
        if (line == null || line.length() == 0) {
            return true;
        }
        char firstChar = line.charAt(0);
        if (firstChar == '<') {
            return true;
        }
        if (line.startsWith("  Marvin") || line.startsWith("  Mrv")) {
            return true;
        }
        return false;
    }

    @Override
    String guessFormat(String line) {
        if (NameRecognizer.isName(line)) {
            return "name";
        }
        return null;
    }
    
    /**
     * FINEST output is guarded by isLoggable above so that String.format is skipped when that
     * level is off.
     */
    private static final Logger logger = LoggingUtil.getLogger(NameRecognizer.class);
}
