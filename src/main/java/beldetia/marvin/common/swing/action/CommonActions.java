/*
 * Builds and holds the Swing actions for a molecule panel. The constructor creates each action
 * bound to the same panel and labels most of them from one shared resource bundle, registering
 * them with the inherited add. It also creates sub-collections whose presence depends on which
 * listener interfaces the panel implements. Getters expose each action so menus and toolbars can
 * be built from it. The overridden accelerator and cleanup hooks extend the base behaviour to the
 * display-options collection, and the accelerator hook also covers pages when they exist. Two
 * helpers fill clean submenus, and a popup flag strips icons, accelerators and mnemonics from
 * those items.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.help.CommonAboutAction;
import beldetia.marvin.common.swing.action.help.CommonHelpAction;
import beldetia.marvin.common.swing.action.help.CommonLicenseAction;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.swing.ToggleButtonAction;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JMenu;

public class CommonActions extends BasicActions {

    /**
     * One bundle, looked up by this class's name, supplies the labels passed to every action
     * constructor that takes a ResourceBundle.
     */
    private static final ResourceBundle RESOURCES = getResourceBundle(CommonActions.class.getName());

    /**
     * Always set by the constructor, so initAccelerators and cleanupActionGroups call it without a
     * null check.
     */
    private DispOptsActions dispOptsActions;

    /**
     * Stays null unless the panel implements PagesActions.Listener, which is why initAccelerators
     * checks it.
     */
    private PagesActions pagesActions;

    private MAction saveImageAction;
    private MAction copyAsAction;

    private MAction copySMILESAction;
    private MAction copyMRVAction;

    private MAction sourceAction;
    private MAction preferencesAction;

    private MAction licensesAction;
    private MAction helpAction;
    private MAction aboutAction;

    private MAction choosebgAction;
    private MAction whitebgAction;
    private MAction blackbgAction;

    private MAction aromatizeAction;
    private MAction dearomatizeAction;
    private ToggleButtonActionGroup aromatizeMethodActions;

    private MAction regenBondsAction;

    private MAction hAtomsAddAction;
    private MAction hAtomsRemoveAction;

    private MAction contractSgroupAction;
    private MAction expandSgroupAction;

    private MAction clean2dAction;
    private MAction clean3dAction;
    private ToggleButtonActionGroup clean2dOptActions;
    private ToggleButtonActionGroup clean3dOptActions;
    private MAction clean2dWedgeBondsAction;

    private MAction resetViewAction;

    private MAction openMSpaceAction;

    private ToggleButtonAction aminoAcidBondColoringAction;

    public CommonActions(MolPanel panel, int[] navmap, String navnonelabel) {
        super();
        // Copy, cut and paste style actions are added only for panels that implement CCCPListener;
        // other panels get none.
        if (panel instanceof CCCPListener) {
            addCCCPActions((CCCPListener) panel);
        }
        // Not passed to add, so its accelerators and group cleanup are forwarded explicitly in the
        // overrides below.
        dispOptsActions = new DispOptsActions(panel, navmap, navnonelabel);
        if (panel instanceof PagesActions.Listener) {
            pagesActions = new PagesActions((PagesActions.Listener) panel);
        }

        add(saveImageAction = new SaveImageAction(RESOURCES, panel));

        add(copyAsAction = new CopyAsAction(RESOURCES, panel));
        add(copyMRVAction = new CopyMrvAction(RESOURCES, panel));
        add(copySMILESAction = new CopySMILESAction(RESOURCES, panel));

        add(sourceAction = new SourceAction(RESOURCES, panel));
        add(preferencesAction = new PreferencesAction(RESOURCES, panel));
        add(helpAction = new CommonHelpAction(panel));
        add(licensesAction = new CommonLicenseAction(panel));
        add(aboutAction = new CommonAboutAction(panel));

        add(aminoAcidBondColoringAction = new AminoAcidBondColoringAction(RESOURCES, panel));

        add(choosebgAction = new ChoosebgAction(RESOURCES, panel));
        // One BgAction class serves both fields; the third argument, 0 or 1, is the only
        // difference.
        add(whitebgAction = new BgAction(RESOURCES, panel, 0));
        add(blackbgAction = new BgAction(RESOURCES, panel, 1));

        // The boolean picks the variant: true is stored as the aromatize action and false as the
        // dearomatize action.
        add(aromatizeAction = new AromatizeAction(RESOURCES, panel, true));
        add(dearomatizeAction = new AromatizeAction(RESOURCES, panel, false));

        add(aromatizeMethodActions = new AromatizeMethodActions(RESOURCES, panel));

        add(regenBondsAction = new RegenBondsAction(RESOURCES, panel));

        add(hAtomsAddAction = new HydrogenizeAction(RESOURCES, panel, true));
        add(hAtomsRemoveAction = new HydrogenizeAction(RESOURCES, panel, false));

        add(contractSgroupAction = new ContractSgroupAction(RESOURCES, panel));
        add(expandSgroupAction = new ExpandSgroupAction(RESOURCES, panel));

        // CleanAction is reused with argument 2 for the clean2d field and 3 for the clean3d field.
        add(clean2dAction = new CleanAction(RESOURCES, panel, 2));
        add(clean2dWedgeBondsAction = new Clean2dWedgeBondsAction(RESOURCES, panel));
        add(clean3dAction = new CleanAction(RESOURCES, panel, 3));
        add(clean2dOptActions = new Clean2dOptsActions(RESOURCES, panel));
        add(clean3dOptActions = new Clean3dOptsActions(RESOURCES, panel));

        add(resetViewAction = new ResetViewAction(RESOURCES, panel));

        add(openMSpaceAction = new OpenMSpaceAction(RESOURCES, panel));
    }

    @Override
    public void initAccelerators(JComponent c) {
        // Base actions get their accelerators first. Pages actions are bound only if they were
        // created, which avoids a NullPointerException for panels without page support.
        super.initAccelerators(c);
        dispOptsActions.initAccelerators(c);
        if (pagesActions != null) {
            pagesActions.initAccelerators(c);
        }
    }

    @Override
    public void cleanupActionGroups() {
        super.cleanupActionGroups();
        // Only the display-options collection is forwarded here; pagesActions gets no cleanup
        // call.
        dispOptsActions.cleanupActionGroups();
    }

    public DispOptsActions getDispOptsActions() {
        return dispOptsActions;
    }

    /**
     * Returns null when the panel does not implement PagesActions.Listener.
     */
    public PagesActions getPagesActions() {
        return pagesActions;
    }

    public MAction getSaveImageAction() {
        return saveImageAction;
    }

    public MAction getCopyAsAction() {
        return copyAsAction;
    }

    public MAction getCopyMRV() {
        return copyMRVAction;
    }

    public MAction getCopySMILES() {
        return copySMILESAction;
    }

    public MAction getSource() {
        return sourceAction;
    }

    public MAction getPreferences() {
        return preferencesAction;
    }

    public MAction getHelpContents() {
        return helpAction;
    }

    public MAction getLicenses() {
        return licensesAction;
    }

    public MAction getAbout() {
        return aboutAction;
    }

    public ToggleButtonAction getAminoAcidBondColoring() {
        return aminoAcidBondColoringAction;
    }

    public MAction getChoosebg() {
        return choosebgAction;
    }

    public MAction getWhitebg() {
        return whitebgAction;
    }

    public MAction getBlackbg() {
        return blackbgAction;
    }

    public MAction getAromatize() {
        return aromatizeAction;
    }

    public MAction getDearomatize() {
        return dearomatizeAction;
    }

    public ToggleButtonActionGroup getAromatizeMethodActions() {
        return aromatizeMethodActions;
    }

    public MAction getRegenBondsAction() {
        return regenBondsAction;
    }

    /**
     * Returns the HydrogenizeAction built with true; getDehydrogenizeAction returns the one built
     * with false.
     */
    public MAction getHydrogenizeAction() {
        return hAtomsAddAction;
    }

    public MAction getDehydrogenizeAction() {
        return hAtomsRemoveAction;
    }

    public MAction getContractSgroupAction() {
        return contractSgroupAction;
    }

    public MAction getExpandSgroupAction() {
        return expandSgroupAction;
    }

    public MAction getClean2dAction() {
        return clean2dAction;
    }

    public MAction getClean3dAction() {
        return clean3dAction;
    }

    public ToggleButtonActionGroup getClean2dOptActions() {
        return clean2dOptActions;
    }

    public ToggleButtonActionGroup getClean3dOptActions() {
        return clean3dOptActions;
    }

    public MAction getClean2dWedgeBondsAction() {
        return clean2dWedgeBondsAction;
    }
    
    public MAction getResetViewAction() {
        return resetViewAction;
    }

    public MAction getOpenMSpaceAction() {
        return openMSpaceAction;
    }

    /**
     * For example, inPopup true gives f = NO_ICON | NO_ACCELERATOR | NO_MNEMONIC, and false gives
     * 0, so items keep their normal decorations. Unlike the 3D variant, no options submenu is
     * added.
     */
    public void addClean2DMenuItems(JMenu submenu, boolean inPopup) {
        // extra flags for menu items placed in a popup menu
        int f = inPopup ? MAction.NO_ICON | MAction.NO_ACCELERATOR | MAction.NO_MNEMONIC : 0;
        clean2dAction.addTo(submenu, f);
        // The separator splits the plain clean item from the wedge-bond clean item.
        submenu.addSeparator();
        clean2dWedgeBondsAction.addTo(submenu, f);
    }

    public void addClean3DMenuItems(JMenu submenu, boolean inPopup) {
        // extra flags for menu items placed in a popup menu
        int f = inPopup ? MAction.NO_ICON | MAction.NO_ACCELERATOR | MAction.NO_MNEMONIC : 0;
        clean3dAction.addTo(submenu, f);
        // The 3D options group goes into a nested JMenu added after the clean item; its text is
        // not set here. The group receives 0 as its second argument and the popup flags as its
        // third.
        JMenu optsMenu = new JMenu();
        clean3dOptActions.addTo(optsMenu, 0, f);
        submenu.add(optsMenu);
    }

}
