/*
 * Stands for a bond under the pointer and paints its highlight. It fills circles on both end
 * atoms, then redraws the bond with thickened lines in the graphics' current colour. Bonds
 * registered as S-group bonds get no marker at all. Query bond types are swapped to aromatic only
 * while the shape is built and painted, then restored. If both end atoms resolve to the same
 * smallest S-group, that group's marker is drawn as well.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.constants.AnyBondStyle;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.canvas.layers.HighlightDisplayConstants;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.factory.BondRepresentationFactorySelector;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.BondRepresentation;
import beldetia.marvin.paint.internal.util.sgroup.SgroupBondUtil;
import beldetia.struc.BondType;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * The PointedObject implementation for an {@link MolBond}.
 */
public class BondPO implements PointedObject {

    private transient MolBond bond;

    public BondPO(MolBond bond) {
        super();
        this.bond = bond;
    }

    public MolBond getBond() {
        return bond;
    }

    @Override
    public MolBond getContainedObject() {
        return bond;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        // The position is built from both end atoms, in the order atom1, atom2.
        return new MAtomSetPoint(new MolAtom[] { bond.getAtom1(), bond.getAtom2() });
    }

    @Override
    public void paintMarker(final Graphics2D g, MolPainterCommon common, MolPainterTransformations transformations, MDocument doc) {
        // Returning here also skips the S-group marker at the end.
        if (SgroupBondUtil.isBondRegisteredAsSgroupBond(bond)) {
            return;
        }

        Graphics2D paintTemp = (Graphics2D) g.create();
        paintBondAtomMarker(paintTemp, bond.getAtom1(), transformations);
        paintBondAtomMarker(paintTemp, bond.getAtom2(), transformations);
        // The raw type is saved so the temporary aromatic type can be undone after painting.
        // Otherwise the model bond would stay changed.
        final int oldType = bond.getType();
        if (bond.getBondType() == BondType.SINGLE_OR_AROMATIC || bond.getBondType() == BondType.DOUBLE_OR_AROMATIC) {
            // paint these query bonds as aromatic
            bond.setType(MolBond.AROMATIC);
        }
        // Receives g rather than the copy, but only its colour is read, and that still matches the
        // copy.
        final BondConfigurer bondConfigurer = setupBondShapeGenerator(g, common, transformations);
        BondRepresentation bondRepresentation = BondRepresentationFactorySelector.createBondShape(bond, bondConfigurer);
        bondRepresentation.paint(paintTemp);
        paintTemp.dispose();
        // Restored only after the representation has been painted, because the shape is created
        // from the bond's current type.
        bond.setType(oldType);

        // Both lookups cast the bond's parent to Molecule.
        final Sgroup extraSgroup1 = ((Molecule) bond.getParent()).findSmallestSgroupContaining(bond.getAtom1());
        final Sgroup extraSgroup2 = ((Molecule) bond.getParent()).findSmallestSgroupContaining(bond.getAtom2());
        if (extraSgroup1 != null && extraSgroup2 != null) {
            // This is an identity comparison. If the atoms' smallest groups differ, including
            // nested groups, no S-group marker is painted.
            if (extraSgroup1 == extraSgroup2) {
                new SgroupPO(extraSgroup1).paintMarker(g, common, transformations, doc);
            }
        }
    }

    private void paintBondAtomMarker(final Graphics2D g, MolAtom atom, MolPainterTransformations transformations) {
        final double r = HighlightDisplayConstants.ATOM_HIGHLIGHT_RADIUS * transformations.getTransformScale();
        final Point2D transformedLocation = transformations.transform(atom.getLocation());
        g.fill(new Ellipse2D.Double(transformedLocation.getX() - r, transformedLocation.getY() - r, 2 * r, 2 * r));
    }

    /**
     * Works on a copy of the common settings, so the caller's settings stay unchanged. Hash
     * spacing becomes zero and any-bonds draw solid. Wire, stick and bold widths each grow by the
     * highlight width; a wire thickness of 0.05 plus a width of 0.1 gives 0.15.
     */
    private BondConfigurer setupBondShapeGenerator(Graphics2D g, MolPainterCommon common, MolPainterTransformations transformations) {
        double DELTA_THICKNESS = HighlightDisplayConstants.BOND_HIGHLIGHT_WIDTH;
        MolPainterCommon highlightCommon = new MolPainterCommon(common);
        highlightCommon.setBondHashSpacing(0.0);
        highlightCommon.setAnyBond(AnyBondStyle.SOLID.name());
        highlightCommon.setWireThickness(common.getWireThickness() + DELTA_THICKNESS);
        highlightCommon.setStickThickness(common.getStickThickness() + DELTA_THICKNESS);
        highlightCommon.setBoldBondWidth(DELTA_THICKNESS + common.getBoldBondWidth());
        BondConfigurer configuration = new BondConfigurer(transformations.getTransformScale(), highlightCommon,
                new GraphicalPointCalculator(highlightCommon, transformations), highlightCommon.getBaseFontSettings(),
                new ColorCollection(Color.BLACK), 0.0, 0.0);
        // The forced colour replaces the black colour collection, so the bond appears in whatever
        // colour the caller set on g.
        configuration.setForcedColor(g.getColor());
        configuration.disableCapCalculation();
        return configuration;
    }
}
