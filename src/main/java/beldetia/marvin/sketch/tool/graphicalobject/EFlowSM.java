package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MEFlow;

import java.awt.event.MouseEvent;

/**
 * Draws electron flow arrows: press the button on the atom or bond the electrons come from and release it on the
 * atom or bond they go to. A flow of one electron has a half head.
 */
public class EFlowSM extends GraphicalObjectSM {

    private static final long serialVersionUID = 1L;

    private final int electrons;
    /** The atom or bond pointed at when the button was pressed, or null. */
    private transient Object source;

    /**
     * @param electrons 1 or 2
     */
    public EFlowSM(MolEditor editor, SketchPanel panel, int electrons, PaintSettings paintSettings,
                   MolPainterTransformations transformations) {
        super(editor, panel, paintSettings, transformations);
        this.electrons = electrons;
    }

    @Override
    protected TargetCollector[] getHitTargetCollectors() {
        // Atoms are tested before bonds, and graphics objects are left out, so a flow starts and
        // ends only at atoms or bonds.
        return new TargetCollector[] {Collectors.atomCollector(), Collectors.bondCollector()};
    }

    @Override
    public boolean canPointToAtom() {
        // These undo the false that GraphicalObjectSM answers, so atoms and bonds can be pointed
        // at while drawing.
        return true;
    }

    @Override
    public boolean canPointToBond() {
        return true;
    }

    /**
     * @return the atom or bond pointed at, or null
     */
    private Object pointed() {
        PointedObject po = getEditor().getPointedObject();
        Object o = po == null ? null : po.getContainedObject();
        // Anything else that is pointed at, such as a graphics object, counts as nothing.
        return o instanceof MolAtom || o instanceof MolBond ? o : null;
    }

    @Override
    public int buttonDown(boolean clickwas2, int modifiers, MouseEvent ev) {
        // The source is taken before the superclass fixes the start point. The flow hangs on the
        // source; the start point only makes the drag count.
        source = pointed();
        return super.buttonDown(clickwas2, modifiers, ev);
    }

    /**
     * The flow from the source to the atom or bond pointed at; while none other is pointed at, to the second point.
     * Null without a source.
     */
    @Override
    protected MObject createObject(DPoint3 first, DPoint3 second) {
        Object sink = pointed();
        // == compares identity. A flow that ends on its own source is not drawn, nor is one
        // without a source.
        if (source == null || sink == source) {
            return null;
        }
        MEFlow flow = new MEFlow();
        // Only the one-electron flow changes its arrow flags; the two-electron flow keeps MEFlow's
        // defaults.
        if (electrons == 1) {
            flow.setArrowFlags(1, 2);
        }
        // Index 0 is the source end and 1 the sink end. The ends are tied to atoms rather than to
        // the spot pressed.
        flow.setMolObject(0, source);
        flow.addPoint(pointOf(source));
        if (sink != null) {
            flow.setMolObject(1, sink);
            flow.addPoint(pointOf(sink));
        } else {
            // While no atom or bond is under the pointer, the head follows the pointer, in the
            // preview only.
            flow.addPoint(new MPoint(second));
        }
        return flow;
    }

    /** Adds the flow if the button is released on an atom or a bond. */
    @Override
    public int buttonUp(int modifiers, boolean clickFlag, MouseEvent ev) {
        // Released off any atom or bond: the gesture is dropped and nothing is added, even though
        // a flow to the free point was being shown.
        if (pointed() == null) {
            reset();
            return 0;
        }
        return super.buttonUp(modifiers, clickFlag, ev);
    }

    private static MPoint pointOf(Object atomOrBond) {
        // A bond becomes the set of its two atoms, and an atom a set of one.
        return new MAtomSetPoint(atomOrBond instanceof MolBond
                ? new MolAtom[] {((MolBond) atomOrBond).getAtom1(), ((MolBond) atomOrBond).getAtom2()}
                : new MolAtom[] {(MolAtom) atomOrBond});
    }

    @Override
    public boolean containedObjectEquals(EditorTool other) {
        // The cast succeeds after the class check; one-electron and two-electron flows are
        // different tools.
        return super.containedObjectEquals(other) && electrons == ((EFlowSM) other).electrons;
    }
}
