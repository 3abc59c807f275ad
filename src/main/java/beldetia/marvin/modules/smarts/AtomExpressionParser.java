/*
 * Parses by recursive descent. parse starts at the ';' level, whose operands come from the ','
 * level, whose operands are conjunctions of unary terms, down to single primitives. All methods
 * share one cursor, pos, and each step advances it. atStart records whether no primitive has been
 * read yet, which decides whether H means hydrogen or an H count. Any failure returns null all the
 * way up.
 */
package beldetia.marvin.modules.smarts;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Recursive descent parser of a SMARTS atom expression (the text between the brackets) into a
 * {@link SimpleNode} tree. Precedence from low to high: ";", ",", "&amp;" or implicit and, "!".
 */
public final class AtomExpressionParser {

    /**
     * Element symbols plus lower-case aromatic ones; primitive tries a two-letter entry before a
     * one-letter one.
     */
    private static final Set<String> ELEMENTS = new HashSet<>(Arrays.asList((
            "H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr Mn Fe Co Ni Cu Zn Ga Ge As Se Br Kr "
            + "Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu Gd Tb Dy Ho Er Tm "
            + "Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb Bi Po At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf Es Fm Md No "
            + "Lr Rf Db Sg Bh Hs Mt Ds Rg Cn Nh Fl Mc Lv Ts Og b c n o p s se as te").split(" ")));

    private final String text;
    private int pos;
    private boolean atStart = true;

    private AtomExpressionParser(String text) {
        this.text = text;
    }

    /**
     * Parses an atom expression.
     *
     * @param expression the expression without the enclosing brackets
     * @return the root node, null if the expression is not valid
     */
    public static SimpleNode parse(String expression) {
        AtomExpressionParser parser = new AtomExpressionParser(expression);
        SimpleNode node = parser.binary(';', SimpleNode.AND);
        // Text left unread, such as a stray ']', makes the whole parse fail.
        return node != null && parser.pos == expression.length() ? node : null;
    }

    private SimpleNode binary(char operator, int id) {
        // For "C,N;O" the ';' level gets OR[C,N] and then O, giving AND[OR[C,N],O].
        SimpleNode first = operator == ';' ? binary(',', SimpleNode.OR) : conjunction();
        // A lone operand is returned as it is, with no wrapping node.
        if (first == null || !peek(operator)) {
            return first;
        }
        SimpleNode node = new SimpleNode(id, null);
        node.jjtAddChild(first);
        while (peek(operator)) {
            pos++;
            SimpleNode next = operator == ';' ? binary(',', SimpleNode.OR) : conjunction();
            if (next == null) {
                return null;
            }
            node.jjtAddChild(next);
        }
        return node;
    }

    private SimpleNode conjunction() {
        SimpleNode first = unary();
        if (first == null) {
            return null;
        }
        SimpleNode node = null;
        // Adjacent terms are joined by an implicit and until a lower-precedence operator or the
        // closing bracket; an explicit '&' is just skipped.
        while (pos < text.length() && ";,]".indexOf(text.charAt(pos)) < 0) {
            if (peek('&')) {
                pos++;
            }
            SimpleNode next = unary();
            if (next == null) {
                return null;
            }
            if (node == null) {
                node = new SimpleNode(SimpleNode.AND, null);
                node.jjtAddChild(first);
            }
            node.jjtAddChild(next);
        }
        return node != null ? node : first;
    }

    private SimpleNode unary() {
        // Negation nests: "!!C" gives NOT[NOT[C]].
        if (peek('!')) {
            pos++;
            SimpleNode operand = unary();
            if (operand == null) {
                return null;
            }
            SimpleNode node = new SimpleNode(SimpleNode.NOT, null);
            node.jjtAddChild(operand);
            return node;
        }
        return primitive();
    }

    private SimpleNode primitive() {
        if (pos >= text.length()) {
            return null;
        }
        boolean first = atStart;
        atStart = false;
        int start = pos;
        char c = text.charAt(pos++);
        if (c == '$') {
            return recursive();
        }
        if (Character.isDigit(c)) {
            digits();
            // A leading isotope number restores atStart, so in "2H" the H still counts as the
            // first primitive and becomes hydrogen.
            atStart = first;
            return new SimpleNode(SimpleNode.OTHER, text.substring(start, pos));
        }
        switch (c) {
            case '*':
                return new SimpleNode(SimpleNode.ANY, "*");
            case '#':
                // "#6" is an element given by number; a bare '#' fails.
                return digits() > 0 ? new SimpleNode(SimpleNode.ELEMENT, text.substring(start, pos)) : null;
            case '+':
            case '-':
                while (peek(c)) {
                    pos++;
                }
                digits();
                return new SimpleNode(SimpleNode.CHARGE, text.substring(start, pos));
            case '@':
            case ':':
                while (peek('@') || peek('?')) {
                    pos++;
                }
                // After '@' or '@@', a two-letter class such as TH is taken before its digits.
                if (c == '@' && Arrays.asList("TH", "AL", "SP", "TB", "OH")
                        .contains(text.substring(pos, Math.min(pos + 2, text.length())))) {
                    pos += 2; // chirality class, its number follows
                }
                digits();
                return new SimpleNode(SimpleNode.OTHER, text.substring(start, pos));
            default:
        }
        // The two-letter symbol wins: "Cl" is chlorine, and "Sc" is scandium rather than S and
        // aromatic c.
        if (pos < text.length() && ELEMENTS.contains(text.substring(start, pos + 1))) {
            pos++;
            return new SimpleNode(SimpleNode.ELEMENT, text.substring(start, pos));
        }
        if (c == 'a' || c == 'A') {
            return new SimpleNode(SimpleNode.AROMATICITY, text.substring(start, pos));
        }
        if ("DHhRrvXx".indexOf(c) >= 0) {
            // H is hydrogen only as the first primitive with no number: "[H]" gives an element,
            // while "[CH]" and "[CH3]" give counts.
            if (c == 'H' && first && digits() == 0) {
                return new SimpleNode(SimpleNode.ELEMENT, "H");
            }
            digits();
            return new SimpleNode(SimpleNode.COUNT, text.substring(start, pos));
        }
        // Any other character must be a one-letter symbol; otherwise the parse fails.
        return ELEMENTS.contains(String.valueOf(c)) ? new SimpleNode(SimpleNode.ELEMENT, String.valueOf(c)) : null;
    }

    private SimpleNode recursive() {
        if (!peek('(')) {
            return null;
        }
        int depth = 0;
        int start = pos + 1;
        do {
            // Counts parentheses until they balance, so for "$(C(O)C)" the value is "C(O)C". If
            // the text ends first, depth stays above zero and the result is null.
            char c = text.charAt(pos++);
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
        } while (depth > 0 && pos < text.length());
        return depth == 0 ? new SimpleNode(SimpleNode.RECURSIVE, text.substring(start, pos - 1)) : null;
    }

    private int digits() {
        int start = pos;
        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
            pos++;
        }
        // The number of digits read, 0 when none follow.
        return pos - start;
    }

    private boolean peek(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }
}
