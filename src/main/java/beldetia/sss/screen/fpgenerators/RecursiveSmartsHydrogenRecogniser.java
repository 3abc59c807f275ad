/*
 * Decides whether a SMARTS atom expression tree could match hydrogen by recursing through its AND,
 * OR and NOT nodes and testing element nodes. A recursive SMARTS node is reduced to its first
 * atom, wrapped in brackets if it has none, reparsed by GeneratorUtil and tested in turn.
 */
package beldetia.sss.screen.fpgenerators;

import beldetia.marvin.modules.smarts.SimpleNode;

public class RecursiveSmartsHydrogenRecogniser {

    /**
     * Matched by prefix in this order, so two-letter symbols such as Cl and Br must stay ahead of
     * C and B, or Cl would become [C].
     */
    private static final String[] bracketlessSymbols = {
        "*", "Cl", "cl", "Br", "br",
        "B", "b", "C", "c",
        "N", "n", "O", "o",
        "P", "p", "S", "s",
        "F", "f", "I", "i"
    };

    /**
     * Tried only when no element symbol matched.
     */
    private static final String[] bracketlessQueries = {
        "a", "A", "r", "R", "H", "h"
    };
    
    /**
     * Checks whether the given AST node can describe a hydrogen atom.
     * @param node ast node
     * @return true if the given atom could describe hydrogen
     */
    public static final boolean canNodeBEHydrogen(SimpleNode node) {
        if (node == null) {
            return false;
        }
        boolean ret = false;
        switch (node.getId()) {
            case SimpleNode.AND:
                // AND can match hydrogen only if every child can; with no children it stays true.
                ret = true;
                for (int i=0; i<node.jjtGetNumChildren(); i++) {
                    ret &= canNodeBEHydrogen(node.jjtGetChild(i));
                }
                break;
            case SimpleNode.ELEMENT:
                // H is compared ignoring case, so h also counts.
                if (node.getValue().equals("#1") || node.getValue().equalsIgnoreCase("H")) {
                    ret = true;
                } //else return false
                break;
            case SimpleNode.ANY:
            case SimpleNode.AROMATICITY:
            case SimpleNode.CHARGE:
            case SimpleNode.COUNT:
            case SimpleNode.OTHER:
                ret = false;
                break;
            case SimpleNode.OR:
                // OR can if any child can; with no children it stays false.
                ret = false;
                for (int i=0; i<node.jjtGetNumChildren(); i++) {
                    ret |= canNodeBEHydrogen(node.jjtGetChild(i));
                }
                break;
            case SimpleNode.NOT:
                // Only the first child is examined; for example !C, whose element child gives
                // false, yields true.
                ret = !canNodeBEHydrogen(node.jjtGetChild(0));
                break;
            case SimpleNode.RECURSIVE:
                ret = processRecursive(node);
                break;
            default://=FALSE
            ;
        }//switch

        return ret;
    }



    private static final boolean processRecursive(SimpleNode node) {
        SimpleNode nodeRec;
        String atomExpr;

        // A null parse result gives false through the null check in canNodeBEHydrogen.
        atomExpr = getFirstSmartsAtom(node.getValue());

        nodeRec = GeneratorUtil.getRecursiveSmartsNode(atomExpr);

        return canNodeBEHydrogen(nodeRec);
    }


    private static final String getFirstSmartsAtom(String smartsExpr) {
        //leading brackets
        String workBuffer;
        int start;

        // Skips leading parentheses: ((CC)O) becomes CC)O), which starts with C and yields [C].
        for (start=0; (start < smartsExpr.length()) && (smartsExpr.charAt(start) == '('); start++) {
            ;
        }

        // A string made only of parentheses is kept whole.
        if ((start > 0) && (start < smartsExpr.length())) {
            workBuffer = smartsExpr.substring(start);
        } else {
            workBuffer = smartsExpr;
        }


        if (workBuffer.startsWith("[")) {
            return workBuffer;
        }
        for (int i=0; i<bracketlessSymbols.length; i++) {
            if (workBuffer.startsWith(bracketlessSymbols[i])) {
                return '[' + bracketlessSymbols[i] + ']';
            }
        }

        for (int i=0; i<bracketlessQueries.length; i++) {
            if (workBuffer.startsWith(bracketlessQueries[i])) {
                return '[' + bracketlessQueries[i] + ']';
            }
        }

        // When nothing matched, the original expression is returned, leading parentheses included.
        return smartsExpr;
    }
}
