package beldetia.marvin.modules.reaction;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAssigner;
import beldetia.struc.graphics.MEFlow;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the reaction of an edited document in line with its arrow.
 */
public final class ReactionEditUtils {

    private ReactionEditUtils() {
    }

    /**
     * Fixes up the reaction of the molecule's document after an edit. A reaction whose arrow is no longer in the
     * document becomes a plain molecule. With automatic reaction calculation, a document holding an arrow becomes a
     * reaction (a plain arrow is replaced by a reaction arrow) whose components are its fragments: reactants before
     * the arrow's tail, products past its head, agents along it. Otherwise components left empty are dropped.
     */
    public static void fixReaction(Molecule mol, boolean automaticReactionCalculation) {
        // A null molecule, or one without a document, is left unchanged.
        MDocument doc = mol == null ? null : mol.getDocument();
        if (doc == null) {
            return;
        }
        MoleculeGraph main = doc.getMainMoleculeGraph();
        RxnMolecule rxn = main instanceof RxnMolecule ? (RxnMolecule) main : null;
        // Checked first. A reaction that lost its arrow is dissolved, even with automatic
        // calculation on and another arrow in the document.
        if (rxn != null && !doc.contains(rxn.getReactionArrow(false))) {
            doc.setMainMoleculeGraph(gather(rxn));
        } else if (automaticReactionCalculation && findArrow(doc) != null) {
            // The reaction is rebuilt from scratch, also when main already is one.
            doc.setMainMoleculeGraph(buildReaction(doc, (Molecule) main));
        } else if (rxn != null) {
            rxn.rebuildStructures();
        }
    }

    /** The first reaction arrow, or plain arrow, of the document; electron flows and merge assigners are not. */
    private static MPolyline findArrow(MDocument doc) {
        MPolyline arrow = null;
        for (MObject o : doc.getAllObjects()) {
            if (o instanceof MPolyline && ((MPolyline) o).isArrow() && !(o instanceof MEFlow)
                    && !(o instanceof MAssigner) && (arrow == null || o instanceof MRArrow)) {
                arrow = (MPolyline) o;
            }
        }
        return arrow;
    }

    private static RxnMolecule buildReaction(MDocument doc, Molecule main) {
        // Not null here: fixReaction calls this only after findArrow found an arrow.
        MPolyline found = findArrow(doc);
        MRArrow arrow;
        if (found instanceof MRArrow) {
            arrow = (MRArrow) found;
        } else {
            // Only the first and last points carry over, and any intermediate points are dropped.
            arrow = new MRArrow(new MPoint(found.getPoint(0).getLocation()),
                    new MPoint(found.getPoint(found.getPointCount() - 1).getLocation()));
            doc.removeObject(found);
            doc.addObject(arrow);
        }
        Molecule all = gather(main);
        RxnMolecule pieces = new RxnMolecule();
        pieces.addComponent(all, RxnMolecule.REACTANTS);
        // Splitting inside a throwaway reaction breaks the gathered molecule into connected
        // fragments. They come out as its reactants.
        pieces.splitDisconnectedComponent(pieces.getComponentID(all));
        RxnMolecule rxn = new RxnMolecule();
        rxn.setName(main.getName());
        rxn.setReactionArrow(arrow);
        DPoint3 tail = arrow.getPoint(0).getLocation();
        DPoint3 head = arrow.getPoint(arrow.getPointCount() - 1).getLocation();
        double length = tail.distance(head);
        for (Molecule component : pieces.getReactants()) {
            for (Sgroup sg : all.getSgroupArray()) {
                // Each S-group moves to the fragment holding its first atom. Nothing moves when
                // the fragment is the gathered molecule itself.
                if (sg.getAtomCount() > 0 && sg.getAtom(0).getParent() == component && component != all) {
                    all.removeSgroup(sg);
                    component.addSgroup(sg);
                }
            }
            DPoint3 c = component.calcCenter();
            // Projects the fragment's center on the arrow, measured from the tail in the same
            // units as length. Only x and y count. Example: tail (0,0) and head (4,0) put center
            // (-1,0) at -1, a reactant, (2,3) at 2, an agent, and (5,1) at 5, a product.
            double along = ((c.x - tail.x) * (head.x - tail.x) + (c.y - tail.y) * (head.y - tail.y)) / length;
            rxn.addComponent(component, along < 0 ? RxnMolecule.REACTANTS
                    : along > length ? RxnMolecule.PRODUCTS : RxnMolecule.AGENTS);
        }
        rxn.rebuildStructures();
        return rxn;
    }

    /** A molecule of all atoms, bonds and S-groups of the graph (and of its components). */
    private static Molecule gather(Molecule graph) {
        // S-groups of the graph and of every component are collected first and added after fuse.
        List<Sgroup> sgroups = new ArrayList<>(List.of(graph.getSgroupArray()));
        if (graph instanceof RxnMolecule) {
            RxnMolecule rxn = (RxnMolecule) graph;
            for (Molecule[] components : new Molecule[][] {rxn.getReactants(), rxn.getAgents(), rxn.getProducts()}) {
                for (Molecule component : components) {
                    sgroups.addAll(List.of(component.getSgroupArray()));
                }
            }
        }
        Molecule mol = new Molecule();
        mol.setName(graph.getName());
        mol.setDim(graph.getDim());
        mol.fuse(graph);
        for (Sgroup sg : sgroups) {
            mol.addSgroup(sg);
        }
        return mol;
    }
}
