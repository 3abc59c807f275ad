package beldetia.marvin.modules.smarts;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a parsed SMARTS atom expression: an operator with children, or a primitive with its text.
 */
public class SimpleNode {

    /** any atom: * */
    public static final int ANY = 0;
    /** high (&amp; or implicit) and low (;) precedence conjunction */
    public static final int AND = 1;
    /** disjunction: , */
    public static final int OR = 2;
    /** aromatic or aliphatic atom: a, A */
    public static final int AROMATICITY = 3;
    /** negation: ! */
    public static final int NOT = 4;
    /** charge: +, -, +2, ++ */
    public static final int CHARGE = 5;
    /** element: symbol as written or #n */
    public static final int ELEMENT = 6;
    /** counts: D, X, H, h, R, r, v, x with their numbers */
    public static final int COUNT = 7;
    /** recursive SMARTS $(..); the value is the inner SMARTS */
    public static final int RECURSIVE = 8;
    /** isotope, chirality, atom map */
    public static final int OTHER = 9;

    private final int id;
    /**
     * Null for AND, OR and NOT nodes, which the parser builds without text. Primitives hold their
     * text.
     */
    private final String value;
    private final List<SimpleNode> children = new ArrayList<>();

    public SimpleNode(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public int jjtGetNumChildren() {
        return children.size();
    }

    public SimpleNode jjtGetChild(int i) {
        return children.get(i);
    }

    /**
     * Package-private, so trees can be built only inside this package.
     */
    void jjtAddChild(SimpleNode child) {
        children.add(child);
    }

    @Override
    public String toString() {
        // A primitive prints as "6:C". An operator prints its id and its children, as in "1[6:C,
        // 7:H2]".
        return value != null ? id + ":" + value : id + children.toString();
    }
}
