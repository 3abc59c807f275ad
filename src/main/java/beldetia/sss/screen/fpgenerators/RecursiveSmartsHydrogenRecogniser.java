package beldetia.sss.screen.fpgenerators;

import beldetia.marvin.modules.smarts.SimpleNode;

public class RecursiveSmartsHydrogenRecogniser {

    private static final String[] bracketlessSymbols = {
        "*", "Cl", "cl", "Br", "br",
        "B", "b", "C", "c",
        "N", "n", "O", "o",
        "P", "p", "S", "s",
        "F", "f", "I", "i"
    };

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
            case 1: //AND
                ret = true;
                for (int i=0; i<node.jjtGetNumChildren(); i++) {
                    ret &= canNodeBEHydrogen((SimpleNode) node.jjtGetChild(i));
                }
                break;
            case 6:
                if (node.getValue().equals("#1") || node.getValue().equalsIgnoreCase("H")) {
                    ret = true;
                } //else return false
                break;
            case 0:
            case 3:
            case 5:
            case 7:
            case 9:
                ret = false;
                break;
            case 2: //OR
                ret = false;
                for (int i=0; i<node.jjtGetNumChildren(); i++) {
                    ret |= canNodeBEHydrogen((SimpleNode) node.jjtGetChild(i));
                }
                break;
            case 4: //NOT
                ret = !canNodeBEHydrogen((SimpleNode) node.jjtGetChild(0));
                break;
            case 8: //recursive SMARTS atom
                ret = processRecursive(node);
                break;
            default://=FALSE
            ;
        }//switch

        return ret;
    }



    private static final boolean processRecursive(SimpleNode node) {
        boolean ret;
        SimpleNode nodeRec;
        String atomExpr;

        atomExpr = getFirstSmartsAtom(node.getValue());

        nodeRec = GeneratorUtil.getRecursiveSmartsNode(atomExpr);

        ret = canNodeBEHydrogen(nodeRec);
        
        return ret;
    }


    private static final String getFirstSmartsAtom(String smartsExpr) {
        //leading brackets
        String workBuffer;
        int start;

        for (start=0; (start < smartsExpr.length()) && (smartsExpr.charAt(start) == '('); start++) {
            ;
        }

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

        return smartsExpr;
    }
}
