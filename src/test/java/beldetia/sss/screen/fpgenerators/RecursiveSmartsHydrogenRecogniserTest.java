/*
 * Checks which SMARTS atom expressions, recursive ones included, the recogniser reports as able to
 * match hydrogen, and how an H after a chirality mark is parsed.
 */
package beldetia.sss.screen.fpgenerators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.marvin.modules.smarts.SimpleNode;
import org.junit.jupiter.api.Test;

class RecursiveSmartsHydrogenRecogniserTest {

    private static boolean canBeHydrogen(String smartsAtom) {
        return RecursiveSmartsHydrogenRecogniser.canNodeBEHydrogen(GeneratorUtil.getRecursiveSmartsNode(smartsAtom));
    }

    @Test
    void recognisesExpressionsThatCanMatchHydrogen() {
        String[] hydrogen = {"[H]", "[#1]", "[C,#1]", "[!C]", "[$([H]C)]", "[$(([#1]))]"};
        String[] other = {"[CH3]", "[h]", "[C]", "[$(Cl)]", "[$(Br)]", "[C;$(CO),$(CN)]", "[*]"};
        // Each expression is also the assertion message, so a failure names it.
        for (String s : hydrogen) {
            assertEquals(true, canBeHydrogen(s), s);
        }
        for (String s : other) {
            assertEquals(false, canBeHydrogen(s), s);
        }
    }

    @Test
    void hydrogenCountAfterChiralityIsItsOwnPrimitive() {
        // In [C@@H] the node has three children and the third is a COUNT primitive with value H, a
        // hydrogen count rather than a hydrogen atom.
        SimpleNode node = GeneratorUtil.getRecursiveSmartsNode("[C@@H]");
        assertEquals(3, node.jjtGetNumChildren());
        assertEquals(SimpleNode.COUNT, node.jjtGetChild(2).getId());
        assertEquals("H", node.jjtGetChild(2).getValue());
    }
}
