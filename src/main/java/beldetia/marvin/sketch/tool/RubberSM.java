/*
 * Implements the sketcher's eraser tool. A press on a pointed atom, bond, S-group, graphical
 * object or non-structure item deletes that item. A press on empty space starts a rectangle or
 * polygon selection, and everything it covers is deleted on release through a
 * DeleteSelectionCommand. buttonDown picks a remover by the pointed object's type while holding
 * the molecule lock. The atom, bond and S-group removers update selection and S-group bookkeeping,
 * then pass the touched neighbour atoms to handleAtoms, which drops orphaned atoms and rechecks
 * valence and stereo groups. The tool also swaps the cursor owner's cursor for a custom delete
 * cursor and puts the saved cursor back on release.
 */
package beldetia.marvin.sketch.tool;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.marvin.logger.MarvinLogger;
import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.paint.internal.util.sgroup.SgroupBondContainer;
import beldetia.marvin.paint.internal.util.sgroup.SgroupBondUtil;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SelectUtil;
import beldetia.marvin.sketch.command.CallableSketchCommand;
import beldetia.marvin.sketch.command.DeleteSelectionCommand;
import beldetia.marvin.sketch.command.RemoveMObjectCommand;
import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.command.graphical.arrow.RemoveArrowCommand;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.NoStructurePO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.marvin.sketch.modules.AtomActions;
import beldetia.marvin.sketch.modules.RxnActions;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.GUIContracter;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MElectronContainer;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 *
 * ToolMode handling used in eraser mode (No Draw Mode).
 *
 *
 */
public class RubberSM extends SketchMode {

    /**
     * Sentinel compared with RxnMolecule.getComponentID results; a match means the atom, bond or
     * molecule belongs to no reaction component.
     */
    private static final int NOT_FOUND = -1;

    private static final long serialVersionUID = -7010050364100540729L;

    /**
     * Drives the rubber-band selection used when a press hits nothing; it is the only state
     * written by writeObject.
     */
    private SelectUtil selectUtil;

    /**
     * Delete cursor built lazily and cached by getCursor; it is transient, so a deserialized tool
     * builds it again.
     */
    private transient Cursor cursor = null;
    /**
     * Cursor that release puts back on cursorOwner; captured in the constructor and refreshed by
     * savePreviousCursorIfNeeded.
     */
    private transient Cursor previousCursor = null;
    /**
     * Component whose cursor is swapped; when null, every cursor change is skipped, though
     * getCursor still builds the image.
     */
    private transient Component cursorOwner = null;

    /**
     * Constructs a new <tt>RubberSM</tt> object associated with
     * the specified <tt>beldetia.marvin.sketch.MolEditor</tt> object.
     *
     * @param editor <tt>beldetia.marvin.sketch.MolEditor</tt> object the
     * created ToolMode depends on, can not be <tt>null</tt>.
     * @param owner the owner of the <tt>RubberSM</tt>
     * @param cursorOwner the owner of the Cursor, can be <tt>null</tt>
     */
    public RubberSM(final MolEditor editor, final ToolOwner owner, final Component cursorOwner) {
        super(editor, owner);
        this.selectUtil = new SelectUtil(editor);
        // Records the owner's cursor before any delete cursor is applied, so release can restore
        // it.
        this.previousCursor = cursorOwner != null ? cursorOwner.getCursor() : null;
        this.cursorOwner = cursorOwner;
    }

    @Override
    protected TargetCollector[] getHitTargetCollectors() {
        // Pointer targets while erasing: atoms, bonds, S-groups, non-structure items, points and
        // graphical objects; the S-group and non-structure collectors receive the painter's font
        // settings.
        return new TargetCollector[] {
            Collectors.atomCollector(),
            Collectors.bondCollector(),
            Collectors.sgroupCollector(getEditor().getPainter().getFontSettings()),
            Collectors.noStructureCollector(getEditor().getPainter().getFontSettings()),
            Collectors.mPointCollector(), Collectors.mObjectCollector()
        };
    }

    /**
     * Replaces the cursor target without saving its current cursor; previousCursor is refreshed on
     * the next setRubberCursor call.
     */
    public void setCursorOwner(final Component cursorOwner){
        this.cursorOwner = cursorOwner;
    }

    @Override
    public void setNotifiy(){
        super.setNotifiy();
        // Applies the delete cursor as soon as the tool is notified, after the base class
        // handling.
        setRubberCursor();
    }

    @Override
    public void release(){
        // Only the cursor is restored here; the selection state held in selectUtil is cleared by
        // reset, not by release.
        if (this.cursorOwner != null){
            this.cursorOwner.setCursor(this.previousCursor);
        }
    }

    @Override
    public boolean isRubber(){
        return true;
    }

    @Override
    public boolean containedObjectEquals(final EditorTool other){
        // Any two eraser tools compare equal, whatever their cursor owner or selection state.
        return other != null && (other instanceof RubberSM);
    }

    /**
     * The eraser accepts atoms, bonds, S-groups and graphical objects as pointed targets.
     */
    @Override
    public boolean canPointToAtom(){
        return true;
    }

    @Override
    public boolean canPointToBond(){
        return true;
    }

    @Override
    public boolean canPointToSgroup(){
        return true;
    }

    @Override
    public boolean canPointToMObject(){
        return true;
    }

    @Override
    public int buttonDown(final boolean clickwas2, final int modifiers, final MouseEvent ev){
        // The double-click flag and the event are ignored, so a double click erases like a single
        // press.
        return buttonDown(modifiers);
    }
    /**
     * This function handles the component removal.
     *
     * @return 2 if something was removed, 0 otherwise.
     */
    public int buttonDown(final int modifiers) {
        // Re-applies the delete cursor on every press, first saving the owner's cursor if it
        // differs.
        setRubberCursor();
        boolean automaticReactionCalculation = getEditor().getPainter().getCommon().isAutomaticReactionEnabled();
        // While a persistent move mode is on, the press erases nothing and returns 0, before any
        // lock or history change.
        if (getEditor().isMoveModePersistent()){
            return 0;
        }

        Molecule mol;
        Molecule startingComponent = null;

        mol = getEditor().getMol();

        // Null when the edited molecule is not a reaction; when set, it is used for component
        // lookups and the later split.
        RxnMolecule rmol = RxnMolecule.getReaction(mol);
        // Valence checks run during the removal skip local aromatic checking; buttonUp sets the
        // full option set again.
        if (mol.isValenceCheckEnabled()) {
            mol.setValenceCheckOptions(new ValenceCheckOptions.Builder().setLocalAromaticChecking(false).build());
        }
        MSelectionDocument selectionDoc = getEditor().getSelectionDoc();
        // The cast requires the selection document's main graph to be a SelectionMolecule; the
        // removers take deleted atoms and bonds out of it.
        SelectionMolecule sm = (SelectionMolecule) selectionDoc.getMainMoleculeGraph();

        // Return value: 2 once a pointed object was removed, 0 for a press on empty space or on an
        // electron container.
        int lc = 0;
        boolean pointedToFrag = false;
        boolean repaint = false;
        boolean historize = false;
        // Atom and bond removal split their reaction component inside their removers, so they
        // clear this flag; S-group and other removals leave the split to the block after the lock.
        boolean needUnMerge = true;
        getEditor().setMoveMode(0, false);
        // History is switched off for the individual edits and the previous flag is kept, so one
        // erasing press becomes one history step at the end.
        historize = getEditor().setHistorizeEnabled(false);
        PointedObject pointedObject;
        synchronized(mol.getLock()) {
            pointedObject = getEditor().getPointedObject();
            if (pointedObject == null) {
                // Nothing under the pointer: a rubber-band selection begins, which pointerDrag or
                // pointerMove extend and buttonUp deletes.
                selectUtil.beginRectangleSelectionIfNotSelected();
            } else {
                if (pointedObject instanceof BondPO) {
                    //bond registered as part of SGroup should be removed too
                    needUnMerge = false;
                    BondPO bondPO = (BondPO) pointedObject;
                    startingComponent = removeBond(modifiers, mol, sm, bondPO);
                    repaint = true;
                    lc = 2;

                } else if (pointedObject instanceof AtomPO) {
                    needUnMerge = false;
                    AtomPO atomPO = (AtomPO) pointedObject;
                    startingComponent = removeAtom(modifiers, rmol, sm, atomPO.getAtom());
                    repaint = true;
                    lc = 2;

                } else if (pointedObject instanceof SgroupPO) {

                    SgroupPO sgroupPO = (SgroupPO) pointedObject;
                    startingComponent = removeSgroup(modifiers, mol, sm, sgroupPO);
                    repaint = true;
                    lc = 2;

                } else if (pointedObject instanceof MObjectPO) {
                    MObject mobj = ((MObjectPO) pointedObject).getMObject();
                    // Electron containers are left in place; the press then removes nothing and lc
                    // stays 0.
                    boolean pointedToNonEPairGraphics = !(mobj instanceof MElectronContainer);
                    if(pointedToNonEPairGraphics) {
                        removeMObject(mobj, automaticReactionCalculation);
                        repaint = true;
                        lc = 2;
                    }
                } else if (pointedObject instanceof NoStructurePO) {
                    // The item is removed from both the selection document and the main document
                    // so neither keeps it.
                    NoStructure.removeFromDocument(((NoStructurePO) pointedObject).getContainedObject() , selectionDoc);
                    NoStructure.removeFromDocument(((NoStructurePO) pointedObject).getContainedObject() , getEditor().getDocument());
                    repaint = true;
                    lc = 2;
                }
                if (pointedObject != null) {
                    // Runs after every hit, including a skipped electron container, on the
                    // molecule held by the editor context.
                    ReactionEditUtils.fixReaction(getEditor().getContext().getContainedMolecule(), automaticReactionCalculation);
                }
            }
            pointedToFrag = rmol != null;

        }



        // In practice only S-group removals reach this split. Example: erasing an S-group inside
        // reaction component 3 returns that component; its id is looked up again, and if it is
        // NOT_FOUND, every disconnected component is split instead.
        if (startingComponent != null &&  pointedToFrag && needUnMerge) {
            long id = rmol.getComponentID(startingComponent);
            if (id != NOT_FOUND) {
                rmol.splitDisconnectedComponent(id);
            } else {
                rmol.splitAllDisconnectedComponents();
            }

            rmol.rebuildStructures();
            ReactionEditUtils.fixReaction(rmol, automaticReactionCalculation);
        }

        // Restores the saved history flag before recording the step.
        getEditor().setHistorizeEnabled(historize);
        if (repaint) {
            // If the last object was erased, the view transform is reset to identity before the
            // step is recorded.
            if( getEditor().isEmpty() )
                getEditor().setIdentityTransform();

            // One history entry is recorded per press that removed something; presses that removed
            // nothing add none.
            getEditor().historize(repaint);
        }



        return lc;

    }



    private void removeMObject(final MObject mobj, final boolean automaticReactionCalculation) {
        RunnableSketchCommand cmd;
        // Arrow polylines go through a dedicated arrow command, any other graphical object through
        // the generic one; both receive the automatic-reaction flag.
        if(isArrowPointed(mobj)) {
            cmd = new RemoveArrowCommand(mobj, automaticReactionCalculation);
        } else {
            cmd = new RemoveMObjectCommand(mobj, automaticReactionCalculation);
        }
        cmd.execute(getEditor().getContext());
        // The owner's active tool is reset after the command has run on the editor context.
        getOwner().getTool().reset();
    }

    private Molecule removeSgroup(final int modifiers, final Molecule mol, final SelectionMolecule sm, final SgroupPO pointedObject) {

        // The reaction is looked up again from mol; ret becomes the component holding the
        // S-group's parent molecule, or stays null, for buttonDown's later split.
        RxnMolecule rmol = RxnMolecule.getReaction(mol);

        Molecule ret = null;
        boolean pointedToFrag = rmol != null;


        MDocument doc = getEditor().getDocument();
        Sgroup sgroup = pointedObject.getSgroup();

        if (pointedToFrag) {
            long id = rmol.getComponentID(sgroup.getParentMolecule());
            if (id != NOT_FOUND) {
                ret = rmol.getComponent(id);
            }
        }

        Vector<MolAtom> neighbors = new Vector<MolAtom>();
        // A pointed data S-group is only ungrouped: its atoms stay and neighbors stays empty, so
        // handleAtoms does nothing with atoms.
        DataSgroup dpo = getEditor().getPointedDataSgroup();
        if( dpo != null ) {
            dpo.getParentMolecule().ungroupSgroup(dpo);
        }
        else {
            // Always takes atom 0 and ends once the group is empty, so each pass depends on the
            // removal below shrinking the S-group's atom list.
            for(;sgroup.getAtomCount() > 0;) {
                MolAtom atm = sgroup.getAtom(0);
                for (int i = 0; i < atm.getBondCount(); i++) {
                    MolAtom ligand = atm.getLigand(i);
                    // Ligands are collected without duplicates; atoms of the same group count too,
                    // and valanceCheckAtoms skips any no longer in the molecule.
                    if ((ligand != null) && !neighbors.contains(ligand)) {
                        neighbors.addElement(ligand);
                    }

                }
                sm.removeAtom(atm);
                AtomActions.removeAtom(doc, atm);
            }
        }

        // Pointed object and pointed S-groups are cleared because they refer to deleted structure.
        getEditor().setPointedObject(null);
        getEditor().setPointedSgroups(new ArrayList<Sgroup>());
        handleAtoms(modifiers, neighbors);
        return ret;
    }

    private Molecule removeAtom(final int modifiers, final RxnMolecule rmol, final SelectionMolecule sm, final MolAtom atm) {

        Molecule ret = null;
        boolean pointedToFrag = rmol != null;

        MDocument doc = getEditor().getDocument();
        // The component is resolved and split before the atom goes; ret is returned, but
        // buttonDown does not split again for atoms.
        if (pointedToFrag) {
            long id = rmol.getComponentID(atm);
            if (id != NOT_FOUND) {
                ret = rmol.getComponent(id);
                unMergeComponent(rmol, id);
            }
        }

        Vector<MolAtom> neighbors = new Vector<MolAtom>();
        // Ligands are gathered while the atom's bonds are still readable; handleAtoms treats them
        // as candidates for orphan removal and valence rechecks.
        for (int i = 0; i < atm.getBondCount(); i++) {
            MolAtom ligand = atm.getLigand(i);
            if (ligand != null) {
                neighbors.addElement(ligand);
            }

        }
        sm.removeAtom(atm);
        // Broken S-groups and attachment point order are handled before deletion, while the atom
        // is still in its molecule.
        SgroupUtilShadow.removeBrokenSgroup(atm);
        AtomActions.updateAttachmentPointOrder(atm);
        handleRGroupAttachments(neighbors);

        // The removable S-groups are collected before the atom is removed and ungrouped only
        // afterwards.
        Set<Sgroup> sgroups = SgroupUtilShadow.getRemovableSgroupOf(atm, true, getEditor().getContext());
        AtomActions.removeAtom(doc, atm);
        SgroupUtilShadow.ungroupSgroups(sgroups, getEditor().getContext());
        getEditor().setPointedObject(null);
        handleAtoms(modifiers, neighbors);
        return ret;
    }

    private void unMergeComponent(final RxnMolecule rmol, final long id) {
        rmol.splitDisconnectedComponent(id);
    }

    private Molecule removeBond(final int modifiers, final Molecule mol, final SelectionMolecule sm, final BondPO bondPO) {
        List<MolAtom> atoms;

        Molecule ret = null;
        MolBond pntbnd;
        RxnMolecule rmol;


        rmol = RxnMolecule.getReaction(mol);
        boolean pointedToFrag = rmol != null;

        pntbnd = bondPO.getBond();
        // Both end atoms are kept as candidates for orphan removal and valence checks.
        atoms = new ArrayList<MolAtom>();
        atoms.add(pntbnd.getAtom1());
        atoms.add(pntbnd.getAtom2());

        if (pointedToFrag) {
            long id = rmol.getComponentID(pntbnd);
            if (id != NOT_FOUND) {
                ret = rmol.getComponent(id);
                unMergeComponent(rmol, id);
            }
        }

        // A bond registered as an S-group bond is also dropped from the container built from its
        // parent graph.
        if(SgroupBondUtil.isBondRegisteredAsSgroupBond(pntbnd)) {
            SgroupBondContainer sbc =SgroupBondUtil.initBondContainerFromMoleculeGraph(pntbnd.getParent());
            sbc.removeBond(pntbnd);
        }
        handleRGroupAttachments(atoms);

        sm.removeBond(pntbnd);
        // Bonds touching an S-group atom, or joining two freely attachable atoms, leave S-groups
        // intact; any other bond ungroups the S-group it belongs to.
        if(! isBondConnectedToAttachmentPoint(pntbnd)) {
            SgroupUtilShadow.ungroupSgroupOf(pntbnd, getEditor().getContext());
        }

        // The bond leaves the molecule last, after selection and S-group bookkeeping; the editor
        // is then refreshed and its pointed bond cleared.
        mol.removeBond(pntbnd);
        getEditor().updateMolecule();
        getEditor().setPntbond(null);
        handleAtoms(modifiers, atoms);
        return ret;
    }

    private boolean isArrowPointed(final MObject mobj) {
        // True only for polylines flagged as arrows.
        return (mobj instanceof MPolyline) && ((MPolyline) mobj).isArrow();
    }

    @Override
    public int buttonUp(final int modifiers, final boolean clickFlag, final MouseEvent ev) {
        MolEditor medit = getEditor();
        boolean automaticReactionCalculation = medit.getPainter().getCommon().isAutomaticReactionEnabled();
        // A selection shape exists only after a press that hit nothing; ending it and running a
        // DeleteSelectionCommand through the panel deletes what the shape covered. The cast
        // requires the owner to be a SketchPanel.
        if (selectUtil.selPoly != null || selectUtil.selRect != null) {
            selectUtil.endS();
            SketchPanel sketchPanel = (SketchPanel)getOwner();
            Object panelLock = sketchPanel.getMolPanelLock();
            CallableSketchCommand cmd = new DeleteSelectionCommand(panelLock, automaticReactionCalculation);
            sketchPanel.execute(cmd);
        }

        medit.setDragged(false);
        // On every release, even when nothing was deleted, the valence options are reset when
        // checking is on and the whole molecule is rechecked.
        setValenceCheckOptionsIfNeeded();
        medit.getMol().valenceCheck();
        setRubberCursor();
        return 0;
    }

    private void setValenceCheckOptionsIfNeeded() {
        Molecule molecule = getEditor().getMol();
        // Options are left as they are when checking is off; otherwise local aromatic checking is
        // turned off and traditional nitrogen is allowed.
        if(!molecule.isValenceCheckEnabled()) {
            return;
        }
        ValenceCheckOptions opts = new ValenceCheckOptions.Builder()
                                       .setLocalAromaticChecking(false)
                                       .setTraditionalNitrogenAllowed(true)
                                       .build();
        molecule.setValenceCheckOptions(opts);
    }

    @Override
    public boolean pointerMove(final int modifiers, final MouseEvent ev) {
        MolEditor editor = getEditor();
        boolean dirty = false;
        // Plain movement extends only a polygon selection; an existing selection is cleared first.
        // The result is true when unselecting or extending changed something.
        if (selectUtil.selPoly != null) {
            MoleculeGraph selectedMolecules = editor.getSelectionDoc().getMainMoleculeGraph();
            boolean hasSelectedMolecule = !selectedMolecules.isEmpty();
            if(hasSelectedMolecule == true) {
                EditorContext context = editor.getContext();
                context.unselect();
                dirty = true;
            }
            dirty |= selectUtil.doS();
        }
        setRubberCursor();
        return dirty;
    }

    @Override
    public boolean pointerDrag(final int modifiers, final MouseEvent ev) {
        MolEditor editor = getEditor();
        boolean dirty = false;
        // Dragging extends a rectangle selection only while the current fragment is empty.
        if (editor.getCurfrag().isEmpty() && selectUtil.selRect != null) {
            MoleculeGraph selectedMolecules = editor.getSelectionDoc().getMainMoleculeGraph();
            boolean hasSelectedMolecule = !selectedMolecules.isEmpty();
            if(hasSelectedMolecule == true) {
                EditorContext context = editor.getContext();
                context.unselect();
                dirty = true;
            }
            dirty |= selectUtil.doS();
        }
        setRubberCursor();
        return dirty;
    }

    @Override
    public void reset() {
        // Drops any selection shape in progress.
        selectUtil.reset();
    }

    @Override
    public void paintTemps1(final Graphics2D gr) {
        selectUtil.paintTemps1(gr);
    }

    @Override
    public void prepareMolPaint() {
        selectUtil.prepareMolPaint();
    }

    @Override
    public boolean isSelectUtilIsSelecting() {
        return selectUtil.isSelecting();
    }

    /**
     * Saves the RubberSM object.
     */
    private void writeObject(final ObjectOutputStream oos)
            throws IOException {
        // Stream layout: a version byte of 0 followed by the SelectUtil; the transient cursor
        // fields are not written.
        oos.writeByte(0);
        oos.writeObject(selectUtil);
    }

    /**
     * Loads a RubberSM object.
     */
    private void readObject(final ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        int version = ois.readByte(); // version
        // A version byte above 0 is rejected with an IOException; 0 is read as the current layout.
        if (version > 0) {
            throw new IOException(
                    "Cannot deserialize sketcher object with future version ("
                            + version + ")");
        }

        selectUtil = (SelectUtil) ois.readObject();
    }

    public void setRubberCursor() {
        // Example: the owner shows the default cursor, so previousCursor becomes that default and
        // the owner then shows the delete cursor.
        savePreviousCursorIfNeeded();
        Cursor c = getCursor();
        if(cursorOwner != null){
            cursorOwner.setCursor(c);
        }
    }

    private void savePreviousCursorIfNeeded() {
        Cursor cursor = null;
        if(cursorOwner != null){
            cursor = cursorOwner.getCursor();
        }
        // Identity comparison with the cached delete cursor: when the owner already shows it,
        // previousCursor is kept, so release never restores the delete cursor itself.
        if(cursor != getCursor()){
            previousCursor = cursor;
        }
    }

    private Cursor getCursor() {
        // Built once from a bundled image with its hotspot at the top-left corner, then returned
        // from the cache.
        if(cursor != null){
            return cursor;
        }
        URL u = this.getClass().getResource("/com/beldetia/icons/marvin/delete_cursor32.png");
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The owner's toolkit is used when there is an owner, otherwise the default toolkit.
        if(cursorOwner != null){
            tk = cursorOwner.getToolkit();
        }
        Image im = tk.getImage(u);
        try {
            cursor = tk.createCustomCursor(im, new Point(0,0), "delete");
        }
        catch (Exception ex) {
            MarvinLogger.getMarvinLogger().throwing(RubberSM.class.getSimpleName(), "getCursor", ex);
            // On failure the previous cursor, possibly null, is cached in its place, so later
            // calls return it without trying again.
            cursor = previousCursor;
        }
        return cursor;
    }

    private boolean isBondConnectedToAttachmentPoint(final MolBond b) {
        MolAtom a1 = b.getAtom1();
        MolAtom a2 = b.getAtom2();
        // Example: a bond between two non-attachment atoms inside a superatom S-group returns
        // false, so buttonDown's bond path ungroups that S-group.
        if (a1 instanceof SgroupAtom || a2 instanceof SgroupAtom) {
            return true;
        }
        if (isFreelyAttachabeAtom(a1) && isFreelyAttachabeAtom(a2)) {
            return true;
        }
        return false;
    }

    private boolean isFreelyAttachabeAtom(final MolAtom a) {
        SuperatomSgroup sasg = findSuperatomSgroupOf(a);
        // An atom outside any superatom S-group counts as freely attachable.
        if (sasg == null) {
            return true;
        }
        MolAtom[] attachAtoms = sasg.getAllAttachAtoms();
        // A null attach-atom array is treated as empty, so the atom is not freely attachable.
        for (int i = 0; attachAtoms != null && i < attachAtoms.length; i++) {
            if(attachAtoms[i] == a) {
                return true;
            }
        }
        return false;
    }

    private SuperatomSgroup findSuperatomSgroupOf(final MolAtom a) {
        if (a.getParent() instanceof Molecule) {
            Molecule m = (Molecule)a.getParent();
            Sgroup sg = findSgroupOfAtom(a, m);
            if(sg instanceof SuperatomSgroup) {
                return (SuperatomSgroup) sg;
            }
        }
        return null;
    }

    private Sgroup findSgroupOfAtom(final MolAtom a1, final Molecule m) {
        // Returns the first S-group in index order that contains the atom; if that one is not a
        // superatom, findSuperatomSgroupOf returns null even when a later group is.
        for (int i = 0; i < m.getSgroupCount(); i++) {
            Sgroup sg = m.getSgroup(i);
            if (sg.contains(a1)) {
                return sg;
            }
        }
        return null;
    }

    private void handleRGroupAttachments(final Collection<MolAtom> atoms) {
        for (Iterator<MolAtom> it = atoms.iterator(); it.hasNext();) {
            MolAtom a = it.next();
            // R-group attachment atom
            if (a.getAtno() == MolAtom.RGROUP_ATTACHMENT) {
                // Only R-group attachment atoms have their attachment point order updated.
                AtomActions.updateAttachmentPointOrder(a);
            }
        }
    }

    private void handleAtoms(final int modifiers, final Collection<MolAtom> atoms) {
        Collection<MolAtom> molAtoms = atoms;
        // Orphans are removed first, so valence checks see only atoms that stay.
        molAtoms = removeLonelyAtoms(molAtoms, modifiers);
        valanceCheckAtoms(molAtoms);
    }

    private Collection<MolAtom> removeLonelyAtoms(final Collection<MolAtom> atoms, final int modifiers) {
        MDocument doc = getEditor().getDocument();
        MoleculeGraph sel = getEditor().getSelectionDoc().getMainMoleculeGraph();
        // Modifier bit 8 inverts the delete-terminals preference through the XOR; for example,
        // preference true with the bit set gives false, and bondless atoms are kept.
        boolean removeTerminals = ((modifiers & 8) != 0) ^ getEditor().isDeleteRemovesTerminalAtoms();

        for (Iterator<MolAtom> it = atoms.iterator(); it.hasNext();) {
            MolAtom a = it.next();
            // A bondless atom goes when removeTerminals is true and its atomic number is not 137;
            // R-group attachment atoms always go. Removed atoms are dropped from the passed
            // collection through the iterator.
            if (((a.getBondCount() == 0) && (a.getAtno() != 137) && removeTerminals) ||
                (a.getAtno() == MolAtom.RGROUP_ATTACHMENT)) {
                sel.removeAtom(a);
                SgroupUtilShadow.removeBrokenSgroup(a);
                AtomActions.removeAtom(doc, a);
                it.remove();
            }
        }
        return atoms;
    }

    private void valanceCheckAtoms(final Collection<MolAtom> atoms) {
        for (MolAtom a : atoms) {
            Molecule mol = getEditor().getMol();
            // Atoms already removed from the molecule are skipped.
            if (mol.contains(a)) {
                a.valenceCheck();
                // For atoms in a stereo group, chirality is read with the molecule expanded;
                // finally contracts it again even on error. A chirality of 0 resets the group type
                // to 0 and the number to 1.
                if (a.getStereoGroupType() != 0) {
                    int c = 0;
                    try {
                        GUIContracter.setExpanded(mol);
                        int i = mol.indexOf(a);
                        c = (i >= 0) ? mol.getChirality(i) : 0;
                    } finally {
                        GUIContracter.setContracted(mol);
                    }
                    if (c == 0) {
                        a.setStereoGroupType(0);
                        a.setStereoGroupNumber(1);
                    }
                }
            }
        }
        
        // revert the non-reaction if possible
        RxnActions.restoreNonReactionIfPossible(getEditor().getContext());
    }
}
