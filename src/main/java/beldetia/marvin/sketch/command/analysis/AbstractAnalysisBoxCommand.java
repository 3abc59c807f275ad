/*
 * Base for commands that place analysis boxes, each showing chemical-term values for one molecule,
 * into the editor document. It picks the target molecules from the selection, the reaction, or the
 * primary molecule, in that order of precedence. Each box gets the command's term list, and its
 * molecule is tagged with a random id. Box contents are computed by MAnalysisBoxUpdater with a
 * Chemical Terms evaluator that all instances share through a static field. These commands are not
 * chemical changes, so history is recorded without a molecule-property change.
 */
package beldetia.marvin.sketch.command.analysis;

import beldetia.marvin.paint.NonVisiblePropertyKey;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.swing.modules.analysisbox.MAnalysisBoxUpdater;
import beldetia.marvin.sketch.swing.modules.analysisbox.TermSource;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.marvin.spi.jep.ChemicalTermsEvaluator;
import beldetia.spi.MarvinServiceLoader;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.swing.Action;

public abstract class AbstractAnalysisBoxCommand extends DefaultRunnableSketchCommand {

    private Action action;
    
    protected List<MAnalysisBoxTerm> terms;
    /**
     * Filled once, when the class is initialised, with the first provider the service loader
     * finds, or null if there is none; it is shared by every subclass instance.
     */
    protected static ChemicalTermsEvaluator cteCache= getChemicalTermsService();

    /**
     * Replaces the shared evaluator for all instances, including ones already created, because
     * updates read the static field each time.
     */
    public static void withChemicalTermsEvaluator(ChemicalTermsEvaluator cte) {
        cteCache= cte;
    }

    private static ChemicalTermsEvaluator getChemicalTermsService() {
        List<ChemicalTermsEvaluator> loader =
                MarvinServiceLoader.loadService(ChemicalTermsEvaluator.class);
        if (loader.size() > 0) {
            return loader.get(0);
        }
        return null;
    }

    /**
     * Marks these commands as non-chemical changes; the other constructors chain here through
     * this().
     */
    protected AbstractAnalysisBoxCommand() {
        isChemicalChange = false;
    }

    protected AbstractAnalysisBoxCommand(List<MAnalysisBoxTerm> terms) {
        this();
        this.terms = terms;
    }

    /**
     * The term list is built before the action is stored, so a null or empty settings string still
     * gives the default terms.
     */
    AbstractAnalysisBoxCommand(String termSettings, Action action) {
        this(createTerms(termSettings));
        this.action = action;
    }

    private static List<MAnalysisBoxTerm> createTerms(String termSettings) {
        final List<MAnalysisBoxTerm> terms;
        // A null or empty string falls back to the default terms; anything else is parsed as a
        // term definition string.
        if (termSettings == null || "".equals(termSettings)) {
            terms = TermSource.getDefaults();
        } else {
            terms = MAnalysisBox.getTermsFromString(termSettings);
        }
        return terms;
    }
    
    @Override
    protected void doHistorize(EditorContext context) {
        context.histrorizeWithNoMolPropertyChange(false);     
    }

    Action getAction() {
        return action;
    }

    /**
     * Enables or disables the action that is associated with this command.
     */
    void enableAction(boolean enable) {
        // Delegates to the action given to the package-private constructor.
        action.setEnabled(enable);
    }

    boolean isActionEnabled() {
        return  action.isEnabled();
    }
    
    /**
     * Adds one box per molecule from getMolecules, in that order, and returns the new boxes so the
     * caller can fill them.
     */
    List<MAnalysisBox> addBoxes(EditorContext context) {
        List<MAnalysisBox> added = new ArrayList<MAnalysisBox>();        
        for (Molecule molecule : getMolecules(context)) {
            final MAnalysisBox box= addBox(molecule, context.getDocument());
            added.add(box);
        }
        
        return added;
    }
    
    /**
     * A selection takes precedence. Without one, a reaction gives its reactants followed by its
     * products; otherwise the primary molecule alone is used.
     */
    List<Molecule> getMolecules(EditorContext context) {
        final MDocument doc = context.getDocument();
        if (MoleculeRelatedUtilities.hasSelection(doc)) {
            return getSelectedMolecules(context);
        }
        final Molecule primaryMolecule= doc.getPrimaryMolecule();
        final List<Molecule> reactantsAndProducts = getMoleculesOfReaction(primaryMolecule);
        return reactantsAndProducts.isEmpty() 
                ? createSingleList(primaryMolecule)
                : reactantsAndProducts;
    }

    private List<Molecule>  getSelectedMolecules(EditorContext context) {
        List<Molecule> selected = new ArrayList<Molecule>();
        final MSelectionDocument selectedDoc = context.getSelection();
        assert selectedDoc != null;
        // Copies the selection into a new Molecule, so the box refers to this copy and not to the
        // atoms in the document.
        final SelectionMolecule sm = (SelectionMolecule)
        selectedDoc.getMainMoleculeGraph();
        assert !sm.isEmpty();
        Molecule m = new Molecule();
        sm.clonecopy(m);
        selected.add(m);
        return selected;
    }

    private List<Molecule> getMoleculesOfReaction(Molecule primaryMolecule) {
        RxnMolecule reactionMolecule = RxnMolecule.getReaction(primaryMolecule);
        // An empty list here is what makes getMolecules fall back to the primary molecule.
        if (reactionMolecule == null)
            return new ArrayList<Molecule>();
        List<Molecule> reactants = Arrays.asList(reactionMolecule.getReactants());
        List<Molecule> products = Arrays.asList(reactionMolecule.getProducts());
        List<Molecule> sum = new ArrayList<Molecule>(reactants);
        sum.addAll(products);
        return sum;
    }

    private List<Molecule> createSingleList(Molecule molecule) {
        List<Molecule> l= new ArrayList<Molecule>(1);
        l.add(molecule);
        return l;
    }
    
    /**
     * Scans every document object and keeps those that are analysis boxes, in document order.
     */
    List<MAnalysisBox> getBoxes(MDocument doc) {
        List<MAnalysisBox> boxes= new ArrayList<MAnalysisBox>();
        for (int i = 0; i < doc.getObjectCount(); i++) {
            MObject o= doc.getObject(i);
            if (o instanceof MAnalysisBox) {
                boxes.add((MAnalysisBox) o);
            }
        }
        return boxes;
    }
    
    MAnalysisBox addBox(Molecule molecule, MDocument doc) {
        final MAnalysisBox box= new MAnalysisBox(molecule, terms);
        // The random id goes on the molecule itself (for a selection, that is the copy), under the
        // graphical molecule-id property.
        addId(molecule);
        doc.addObject(box);
        return box;
    }

    private void addId(Molecule m) {
        final UUID id = UUID.randomUUID();
        m.setPropertyObject(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_MOLECULE_ID.toString(),
                id.toString());
    }

    void updateContent(List<MAnalysisBox> boxes) {
        for (MAnalysisBox b : boxes) {
           updateContent(b);
        }
    }
    
    void updateContent(MAnalysisBox box) {
        // Uses the shared evaluator as it is at call time, which may be null if no provider was
        // found and none was injected.
        final MAnalysisBoxUpdater updater = new MAnalysisBoxUpdater(box, cteCache);
        updater.updateContents();
    }

    void updateContentAndPosition(MAnalysisBox box) {
        final MAnalysisBoxUpdater updater = new MAnalysisBoxUpdater(box, cteCache);
        updater.updateContents();
        // Content is updated before the position is set, so the box's relative position follows
        // its new contents.
        updater.setRelativePosition();
    }
}
