package beldetia.sss.screen.fpgenerators;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.sss.screen.ScreenMol;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.util.BinaryDataUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * This class analyses an input molecule for recursive nodes,
 * imports the expressions and creates the fingerprint
 * parts for these expressions.
 * If an OR operator splits recursive SMARTS children only, we take the
 * intersection of the children's fingerprint parts, then
 * this intersection is ORd into the fingerprint.
 * Other recursive SMARTS expression parts are ORd
 * into the final fingerprint.
 */
public class RecursiveSmartsGenerator {
    
    private static final Logger LOGGER = Logger.getLogger(ScreenMol.class.getName());
    private final int numberOfOnes;
    private final int numberOfEdges;

    public RecursiveSmartsGenerator( int numberOfOnes, int numberOfEdges) {
        this.numberOfOnes = numberOfOnes;
        this.numberOfEdges = numberOfEdges;
    }

    
    
    /**
     * Any MoleculeGraph that is not a Molecule leaves fp unchanged.
     */
    public final void addRecursiveFp(MoleculeGraph cg, byte[] fp) {
        if (!(cg instanceof Molecule)) {
            return;
        }

        Molecule cgMol = (Molecule) cg;

        SimpleNode node;
        for (int i=0; i<cgMol.getAtomCount(); i++) {
            node = GeneratorUtil.getRecursiveSmartsNode(cgMol.getAtom(i));
            if (node != null) {
                addRecursiveFpFromExpression(node, fp);
            }
        }
    }


    private final void addRecursiveFpFromExpression(SimpleNode node, byte[] fp) {
        SimpleNode childNode;

        // AND children add their parts independently. Node ids other than OR, AND and RECURSIVE
        // add nothing.
        switch (node.getId()) {
            case SimpleNode.OR:
                addRecursiveFpFromOrExpr(node, fp);
                break;
            case SimpleNode.AND:
                for (int i=0; i<node.jjtGetNumChildren(); i++) {
                    childNode = node.jjtGetChild(i);
                    addRecursiveFpFromExpression(childNode, fp);
                }
                break;
            case SimpleNode.RECURSIVE:
                byte[] recFp = getFpFromRecursiveSmarts(node.getValue(), fp.length);
                BinaryDataUtil.or(fp, recFp);
                break;
        }//switch
    }



    /**
     * A match needs only one alternative, so a bit is kept only if every alternative sets it. If
     * any child is not recursive, this method adds nothing to fp.
     */
    private final void addRecursiveFpFromOrExpr(SimpleNode node, byte[] fp) {
        SimpleNode child;

        //check for 'only recursive smarts children' in a OR expr.
        for (int i=0; i<node.jjtGetNumChildren(); i++) {
            child = node.jjtGetChild(i);
            if (child.getId() != SimpleNode.RECURSIVE) {
                //even if in an OR expression one of the children is not a recursive
                //SMARTS then we must handle the OR expression in the 'standard' way
                return;
            }
        }

        byte[] childFp = new byte[fp.length];
        // All ones is the identity for AND, so the first child's part comes through unchanged.
        Arrays.fill(childFp, (byte) 0xFF);
        byte[] recFp;

        for (int i=0; i<node.jjtGetNumChildren(); i++) {
            child = node.jjtGetChild(i);
            recFp = getFpFromRecursiveSmarts(child.getValue(), fp.length);
            BinaryDataUtil.and(childFp, recFp);
        }

        BinaryDataUtil.or(fp, childFp);
    }


    private byte[] getFpFromRecursiveSmarts(String recursiveSmarts, int length) {
        byte[] ret = null;
        Molecule mol;

        mol = importMol(recursiveSmarts);

        // A SMARTS that fails to import gives an all-zero part. That adds nothing when ORd in, but
        // wipes out the intersection in an OR of recursive children.
        if (mol != null) {
            ret = ScreenMol.fingerprint(mol, length, numberOfEdges, numberOfOnes, -1, true);
        } else { //if the mol is null, we generate an empty byte array
            ret = new byte[length];
        }

        return ret;
    }

    private Molecule importMol(String molString) {
        Molecule mol = null;

        try {
            MolInputStream mis = new MolInputStream(new ByteArrayInputStream(molString.getBytes()));

            try {
                MolImporter mi = new MolImporter(mis);
                try {
                    // Query mode, so the expression is read as a query.
                    mi.setQueryMode(true);
                    mol = mi.read();
                } finally {
                    mi.close();
                }
            } finally {
                mis.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            LOGGER.throwing(this.getClass().getName(), "addRecursiveFpFromExpression", ex);
        }

        return mol;
    }

}
