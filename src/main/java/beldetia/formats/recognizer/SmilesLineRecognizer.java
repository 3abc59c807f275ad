/*
 * Classifies one text line as a comment, a possible SMILES or SMARTS, or their CX-extended forms.
 * Each test is computed on first use and cached in a Boolean field, so an instance is bound to the
 * single line given to its constructor. The SMILES test builds on the SMARTS test: the first
 * whitespace-separated token must pass the SMARTS checks and then further SMILES exclusions. The
 * SMARTS test removes bracket atoms, folds a two-'>' reaction into one token, checks every
 * remaining character against a 256-entry table and requires each ring-closure number to appear an
 * even number of times. The CX variants also require the line to match a pipe-delimited extension
 * pattern.
 */
package beldetia.formats.recognizer;

import java.util.regex.Pattern;

/**
 * Class which recognize a SMILES string line.
 *
 */
class SmilesLineRecognizer {

    /**
     * Indexed by character code. Characters at code 256 or above fall outside the table and are
     * rejected by the test loop.
     */
    private static final boolean[] CAN_BE_IN_BRACKETLESS_SMARTS;

    /**
     * Applied to a single character: pattern 1 to the token's first character, which may not be a
     * bond, logic symbol, digit or closing bracket, and pattern 2 to its last character, which may
     * not be a bond, logic symbol or opening bracket.
     */
    private static Pattern smartsExcludePattern1 = Pattern.compile("['\\-=/?:~+!,;&0123456789\\)\\]]");
    private static Pattern smartsExcludePattern2 = Pattern.compile("['\\-=/?:~+!,;&\\(\\[]");
    private static Pattern pipePattern = null;
    /**
     * Matches any first character other than these organic-subset letters, '*', '[', '#', '(' or
     * '>'; '>' lets a reaction with no reactants start a line.
     */
    private static Pattern invalidStartChars = Pattern.compile("[^AaBbCcNnOoPpSsFfIi\\*\\[#\\(>]");
    /**
     * Matches a 'v' followed by a digit with characters on both sides, such as "[Cv4]C"; such
     * tokens are refused as SMILES.
     */
    private static Pattern valencePattern = Pattern.compile(".+v\\d.+");
    /**
     * Matches a "(+)" or "(-)" anywhere in the token.
     */
    private static Pattern excludePattern = Pattern.compile(".*\\([+-]\\).*");

    static {
        boolean[] inBlSMARTS = new boolean[256];
        for (int i = 0; i < 256; ++i) {
            // 'r' and 'l' are allowed here only as parts of Br and Cl, which the test loop
            // enforces. Codes 10 and 13 (LF and CR) are allowed so that line endings pass.
            if ("aAbBrcClnNoOpPsSIF0123456789.%\\/-=#|:~!@?;()*,&".indexOf(i) >= 0) {
                inBlSMARTS[i] = true;
            }
            if (i == 10 || i == 13) {
                inBlSMARTS[i] = true;
            }
        }
        CAN_BE_IN_BRACKETLESS_SMARTS = inBlSMARTS;
    }

    private final String line;
    /**
     * Each Boolean cache is null until its test has run once.
     */
    private Boolean isComment;
    private Boolean canBeSmiles;
    private Boolean canBeSmarts;
    private Boolean isCxSmilesLine;

    public SmilesLineRecognizer(final String line) {
        this.line = line;
    }

    public boolean isComment() {
        if (isComment == null) {
            isComment = testIsComment();
        }

        return isComment;
    }

    public boolean canBeSmiles() {
        if (canBeSmiles == null) {
            canBeSmiles = testCanBeSMILES();
        }
        return canBeSmiles;
    }

    public boolean canBeSmarts() {
        if (canBeSmarts == null) {
            canBeSmarts = testCanBeSMARTS();
        }
        return canBeSmarts;
    }

    private boolean isCxSmilesLine() {
        if (isCxSmilesLine == null) {
            isCxSmilesLine = testCxSMILESLine();
        }
        return isCxSmilesLine;
    }

    public boolean isCxSmiles() {
        // Comments pass canBeSmiles, so they are excluded explicitly here.
        return !isComment() && canBeSmiles() && isCxSmilesLine();
    }

    public boolean isCxSmarts() {
        return !isComment() && canBeSmarts() && isCxSmilesLine();
    }

    private boolean testIsComment() {
        // A line starting with '#' or containing only whitespace counts as a comment.
        return line.startsWith("#") || line.trim().isEmpty();
    }
    
    private boolean testCanBeSMILES() {
        if (isComment()) {
            return true;
        }
        // The line is non-empty at this point, because blank lines have already returned as
        // comments.
        if (invalidSmilesStart(line.charAt(0))) {
            return false;
        }
        // A SMILES must also be a SMARTS. It is then refused for a valence term, "[#", an X query
        // property or a SMARTS-only operator among ~ , $ & ! ;.
        if (canBeSmarts()) {
            String smilesPart = line.split("[ \t]")[0];
            if (hasInvalidSmilesValencePattern(smilesPart)) {
                return false;
            }     
            if (smilesPart.contains("[#") || checkXQueryProperty(smilesPart)) {
                return false;
            }
            for (int i = 0; i < smilesPart.length(); i++) {
                char c = line.charAt(i);
                if ("~,$&!;".indexOf(c) >= 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    // a SMILES line cannot start with '('
    private static boolean invalidSmilesStart(char startChar) {
        return "(".indexOf(startChar) != -1;
    }
    
    /**
     * Clean up line and check if it is an integer. 
     * @param line line to check if it is an integer
     * @return result of the test
     */
    private static boolean isInteger(String line) {
        // An optional leading sign is allowed: "+12" is an integer, but "-" alone is not.
        String s = line.trim();
        if (s.startsWith("-") || s.startsWith("+")) {
            s = s.substring(1);
        }
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    private boolean testCanBeSMARTS() {
        if (isComment()) {
            return true;
        }

        if (hasInvalidStartChars()) {
            return false;
        }
        String s = line;
        // The token ends at the first space or tab after index 0, or at the end of the line.
        for (int i = 1; i < line.length(); ++i) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t') {
                s = line.substring(0, i);
                break;
            }
        }
        if (hasExcludePattern(s)) {
            return false;
        }

        // For example, "C=" is refused because its last character is '='.
        if (smartsExcludePattern1.matcher(String.valueOf(s.charAt(0))).matches() ||
                smartsExcludePattern2.matcher(String.valueOf(s.charAt(s.length() - 1))).matches()) {
            return false;
        }
        int dollar = s.indexOf('$');
        // The first '$' decides the result right here: it is accepted only when it opens "$(", and
        // all later checks are skipped.
        if (dollar >= 0) {
            return dollar < s.length() - 1 && s.charAt(dollar + 1) == '(';
        }

        if (isInteger(s)) {
            return false;
        }

        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            // Each bracket atom is removed together with its contents, and i is decremented so the
            // character that slides into position i is examined. For example, "C[NH3+]C" becomes
            // "CC". A '[' before the matching ']', or a stray ']', rejects the token.
            if (c == '[') {
                int b2 = s.indexOf(']', i + 1);
                int b3 = s.indexOf('[', i + 1);
                if (b2 < 0 || b3 >= 0 && b3 < b2) {
                    return false;
                }
                s = s.substring(0, i).concat(s.substring(b2 + 1));
                --i;
            } else if (c == ']') {
                return false;
            }
        }
        // checking for bond-less ">" ">>"
        int irxn1 = s.indexOf('>');
        int irxn2 = s.indexOf('>', irxn1 + 1);
        int irxn3 = s.indexOf('>', irxn2 + 1);
        // With exactly two '>' the arrows are dropped and '+' becomes '.', so "C+O>>CO" is checked
        // as "C.OCO".
        if (irxn1 >= 0 && irxn2 >= 0 && irxn3 < 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); ++i) {
                char c = s.charAt(i);
                if (c != '>') {
                    if (c == '+') {
                        c = '.';
                    }
                    sb.append(c);
                }
            }
            s = sb.toString();
        }
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            // An 'H' outside brackets passes only at the positions that
            // canBeSMILESWithBadHydrogenAt allows.
            if ((c >= CAN_BE_IN_BRACKETLESS_SMARTS.length || !CAN_BE_IN_BRACKETLESS_SMARTS[c]) && 
                    !(c == 'H' && canBeSMILESWithBadHydrogenAt(s, i))) {                
                return false;
            }
            if ("rl".indexOf(c) >= 0) {
                if (i == 0) { 
                    return false;
                }
                char cc = s.charAt(i - 1); 
                // 'r' must follow 'B' and 'l' must follow 'C', and neither may come first.
                if ((cc != 'B') && (c == 'r') || 
                    (cc != 'C') && (c == 'l')) {
                    return false;
                }
            }
        }

        return checkNumbers(s);
    }

    // Chemical Query, e.g. [CX2]#N is not SMARTS
    private static boolean checkXQueryProperty(String s) {
        /*
         * 1. ending with X="any atom"
         * 2. X not followed by e="Xenon"
         */
        final char XChar = 'X';
        // Returns true at the first X that is not followed by 'e'. For example, "[CX2]#N" returns
        // true and "[Xe]" returns false.
        for (int xPos = s.indexOf(XChar); xPos != -1; xPos = s.indexOf(XChar, xPos + 1)) {
            if (s.length() == xPos + 1 || s.charAt(xPos + 1) != 'e') {
                return true;
            }
        }
        return false;
    }

    private static boolean canBeSMILESWithBadHydrogenAt(String s, int i) {
        // An 'H' is accepted only as "(H)", as ")H." or as ")H" at the very end. For example,
        // "C(H)C" passes.
        if ((s.charAt(i) != 'H') || i == 0) {
            return false;
        }
        if (i < s.length() - 1) {
            if (s.charAt(i - 1) == '(' && s.charAt(i + 1) == ')') {
                return true;
            }
            if (s.charAt(i - 1) == ')' && s.charAt(i + 1) == '.') {
                return true;
            }
        }
        return i == s.length() - 1 && s.charAt(i - 1) == ')';
    }
    
    private static boolean checkNumbers(String s) {
        // One slot per ring-closure number from 0 to 99: a single digit, or two digits after '%'.
        // "C1CC1" gives count[1] = 2 and passes, "C1CC" leaves it at 1 and fails, and a '%'
        // followed by only one digit fails.
        int[] count = new int[100];
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                char prevChar = i == 0 ? ' ' : s.charAt(i - 1);
                int n = c - '0';
                if (prevChar == '%') {
                    n = 10 * n;
                    ++i;
                    char nextChar = i < s.length() ? s.charAt(i) : ' ';
                    if (!Character.isDigit(nextChar)) {
                        return false;
                    }
                    n += nextChar - '0';
                }
                ++count[n];
            }
        }
        for (int c : count) {
            if (c % 2 != 0) {
                return false;
            }
        }
        return true;
    }

    private boolean testCxSMILESLine() {
        if (pipePattern == null) {
            // Compiled on first use and shared by all instances. It needs a first character other
            // than '<', whitespace before a "|...|" block, and then the end of the line or
            // whitespace followed by pipe-free text. For example, "CCO |$;;$|" matches.
            pipePattern = Pattern.compile("[^<][^\\|]*\\s\\|.*\\|(\\s[^\\|]*|$)");
        }
        return pipePattern.matcher(line).matches();
    }
    
    private boolean hasInvalidStartChars(){
        // The line is non-empty here, because testCanBeSMARTS has already returned for blank
        // lines.
        return invalidStartChars.matcher(String.valueOf(line.charAt(0))).matches();
    }

    private boolean hasInvalidSmilesValencePattern(String s) {
        return valencePattern.matcher(s).matches();
    }

    private static boolean hasExcludePattern(String s) {
        /*
          Exclude (+) and (-)
         */
        return excludePattern.matcher(s).matches();
    }

}
