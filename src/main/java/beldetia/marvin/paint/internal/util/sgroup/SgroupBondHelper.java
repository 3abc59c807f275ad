/*
 * Classifies crossing bonds between Sgroup atoms into typed SgroupBondEntity objects, gives some
 * of them distinct colours, and paints them as polylines. Registered bonds are kept in a container
 * stored on the molecule's document when there is one. Helpers created for the same document
 * therefore share entities and colours. Chains are computed once per helper from the molecule and
 * given the constructor's transform. registerSgroupBond fills the container and reshapes entities
 * through SgroupBondShifter, and paint later draws whatever the container holds.
 */
package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.core.calculations.DefaultSGroupChain;
import beldetia.core.calculations.SGroupChain;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.util.DistantColorCreator;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.LinkedList;
import java.util.List;

/**
 * A helper class to handle sgroup bonds. If a marvin document is used it also ensures, that the
 * sgroup bond will exist only once for a molecule.
 */
public class SgroupBondHelper {

    /**
     * Key under which the shared bond container is kept as a temporary object of the document.
     */
    static String BOND_LIST = "bondList";
    public static final String ATOMIC_NUMBER_FLAG = "atomicNumberFlag";

    private SgroupBondContainer bonds = null;
    private List<SGroupChain> sgroupChains;
    private MolPainterCommon common;
    private ColorCollection theColors;
    /**
     * Colours new bond colours must stay distinct from; it grows with every colour assigned or
     * reused.
     */
    private List<Color> usedColors = new LinkedList<Color>();
    private DistantColorCreator colorGenerator = new DistantColorCreator();

    public SgroupBondHelper(Molecule mol, MolPainterCommon common, CTransform3D ct,
            ColorCollection theColors) {
        initBonds(mol);
        this.common = common;
        this.theColors = theColors;
        sgroupChains = DefaultSGroupChain.getChainsOfMolecule(mol);
        for (SGroupChain chain : sgroupChains) {
            chain.setTransform(ct);
        }

        // Seeding keeps generated bond colours away from white, black, yellow and gray.
        usedColors.add(Color.WHITE);
        usedColors.add(Color.BLACK);
        usedColors.add(Color.YELLOW);
        usedColors.add(Color.GRAY);
    }

    private void initBonds(Molecule mol) {
        MDocumentUtil mdHelper = new MDocumentUtil(mol.getDocument());
        // With no document the lookup is skipped and a private container is used that nobody else
        // can see.
        bonds = mol.getDocument() != null ? (SgroupBondContainer) mdHelper.getTemporaryObject(
                BOND_LIST) : null;
        if (bonds == null) {
            bonds = new SgroupBondContainer();
            if (mol.getDocument() != null) {
                // Storing the new container makes later helpers on this document pick up the same
                // one.
                mdHelper.storeTemporaryObject(BOND_LIST, bonds);
            }
        }
    }

    /**
     * Adds the sgroup bond to the internal container, from->to is ensured, the true represented
     * sgroup atoms are used. A color also assigned for the sgroup bond if necessary.
     *
     * @param fromSgroup the from Sgroup, the order is just an approximation only
     * @param toSgroup the to Sgroup, the order is just an approximation only
     * @param bond the crossing bond
     * @return true if it was a crossing bond.
     */
    public boolean registerSgroupBond(SgroupAtom fromSgroup, SgroupAtom toSgroup, MolBond bond) {
        // 0x3f0 covers the stereo flag bits of the bond
        if (bond.isBold()
                || (bond.getFlags() & 0x3f0) > 0) {
            // Bold and stereo bonds report true but are not registered, so paint never draws them.
            return true;
        }

        int type;
        SgroupAtom from = getFrom(fromSgroup, toSgroup);
        SgroupAtom to = getTo(fromSgroup, toSgroup);
        // Chains come from the molecule's precomputed list; an Sgroup outside every chain yields
        // null and the bond is rejected below.
        SGroupChain fromChain = getChainForSgroup(from);
        SGroupChain toChain = getChainForSgroup(to);

        if (fromChain == null || !fromChain.isRealChain() || toChain == null
                || !toChain.isRealChain()) {
            return false;
        }

        // The classification mirrors AminoAcidBondUtil.createSgroupBond. A false return marks a
        // bond this helper does not draw.
        if (fromChain.equals(toChain)) {
            if (getAttachOrder(bond, from) <= 2 && getAttachOrder(bond, to) <= 2) {
                if (fromChain.isCyclic()
                        && fromChain.getCyclicBond() == bond) {
                    if (fromChain.isInSameLane(from.getSgroup(), to.getSgroup())) {
                        type = 0;
                    } else {
                        type = 2;
                    }
                } else if ((getAttachOrder(bond, from) == 2 && getAttachOrder(bond, to) == 1)
                        || (getAttachOrder(bond, from) == 1 && getAttachOrder(bond, to) == 2)) {
                    if (fromChain.isInSameLane(from.getSgroup(), to.getSgroup())) {
                        return false;
                    } else {
                        type = 3;
                    }
                } else {
                    return false;
                }
            } else if (fromChain.isInSameLane(from.getSgroup(), to.getSgroup())) {
                type = 1;
            } else {
                type = 2;
            }
        } else {
            if (getAttachOrder(bond, from) <= 2 && getAttachOrder(bond, to) <= 2) {
                if (fromChain.getLeftEnd().getSuperAtom().equals(from)
                        && toChain.getRightEnd().getSuperAtom().equals(to)) {
                    type = 2;
                } else {
                    return false;
                }
            } else {
                type = 2;
            }
        }

        SgroupBondEntity bondToReg = new SgroupBondEntity(from, to, type, bond);

        // Entity lookup here, unlike the MolBond lookup below, matches an equal entity already
        // stored. A new entity of type 2 gets a freshly generated colour, while new entities of
        // other types stay uncoloured and paint as black unless a bond set colour applies.
        if (bonds.indexOf(bondToReg) < 0) {
            if (type == 2) {
                List<Color> color = colorGenerator.generateColors(1, usedColors);
                usedColors.add(color.get(0));
                bondToReg.setColor(color.get(0));
            }
        } else {
            // A re-registered entity keeps the colour it had, so repeated paints do not recolour
            // bonds.
            bondToReg.setColor(bonds.get(bonds.indexOf(bondToReg)).getColor());
            usedColors.add(bonds.get(bonds.indexOf(bondToReg)).getColor());
        }
        // The container is keyed by MolBond: a bond seen before has its entity replaced, not
        // duplicated. Both paths re-run bridge adjustment over all stored entities.
        if (!bonds.contains(bond)) {
            bonds.add(bondToReg, bond);
            adjustBridges();
        } else {
            bonds.updated(bondToReg, bond);
            adjustBridges();
        }

        return true;
    }

    private SgroupAtom getFrom(SgroupAtom fromSgroup, SgroupAtom toSgroup) {
        SGroupChain fromChain = getChainForSgroup(fromSgroup);
        boolean fromLaneIsBeforeTo = false;

        if (fromChain != null && fromChain.getLaneCount() > 1) {
            if (fromChain.containsSgroup(toSgroup.getSgroup())) {
                int fromLane = fromChain.getLaneIndexOfSgroup(fromSgroup.getSgroup());
                int toLane = fromChain.getLaneIndexOfSgroup(toSgroup.getSgroup());
                fromLaneIsBeforeTo = fromLane <= toLane;
            }
        }

        if (fromSgroup.getX() <= toSgroup.getX() || fromLaneIsBeforeTo) {
            return fromSgroup;
        } else {
            return toSgroup;
        }
    }

    private SgroupAtom getTo(SgroupAtom fromSgroup, SgroupAtom toSgroup) {
        if (getFrom(fromSgroup, toSgroup) == fromSgroup) {
            return toSgroup;
        } else {
            return fromSgroup;
        }
    }

    private SGroupChain getChainForSgroup(SgroupAtom sgroup) {
        return DefaultSGroupChain.findChainOfSgroup(sgroup.getSgroup(), sgroupChains);
    }

    private int getAttachOrder(MolBond bond, SgroupAtom sgroup) {
        AttachmentPoint attp = SuperatomSgroupUtil.getAttachmentPointOfCrossingBond(
                sgroup.getSgroup(), bond);
        return attp != null ? attp.getOrder() : 0;
    }

    /**
     * Paints the sgroup bonds in the internal list
     *
     * @param g graphics
     * @param transform transform matrix
     * @param highlightColor color used for highlighted bonds
     */
    public void paint(Graphics2D g, CTransform3D transform, Color highlightColor) {
        // Entries the container reports as unmarked are dropped before drawing.
        bonds.removeUnmarkedBonds();
        Color colorToPaintWith = null;

        for (SgroupBondEntity bond : bonds) {
            // Selection colour overrides every other colour rule.
            colorToPaintWith = bond.isSelected() ? theColors.getSelectionColor() : getBondColor(bond,
                    bonds);
            drawBentLine(g, transform, bond.getPoints(), colorToPaintWith);
            if (bond.isHighlighted()) {
                // Drawn after the base line so the wider highlight lies on top of it.
                highlightBentLine(g, transform, bond.getPoints(), highlightColor);
            }
        }
    }

    public void paint(Graphics2D g, CTransform3D transform) {
        paint(g, transform, Color.BLUE);
    }

    /**
     * Colour priority: a document bond set colour when the bond has a non-zero set sequence and a
     * document parent. Next comes the entity's own colour when amino-acid bond colouring is on.
     * Otherwise, and also for an entity missing from the container, black.
     */
    private Color getBondColor(SgroupBondEntity aBond, SgroupBondContainer bonds) {
        int index = bonds.indexOf(aBond);
        if (index < 0) {
            return Color.BLACK;
        }
        MolBond bond = bonds.getMolBond(index);
        if (bond != null && bond.getSetSeq() != 0 && bond.getParent() != null
                && bond.getParent().getDocument() != null) {
            return bond.getParent().getDocument().getBondSetColor(bond.getSetSeq());
        } else {
            if (aBond.getColor() != null && common.isAminoAcidBondColoringEnabled()) {
                return aBond.getColor();
            }
            return Color.BLACK;
        }
    }

    public void clear() {
        bonds.clear();
    }

    /**
     * True only when neither bold nor stereo and both atoms carry the ATOMIC_NUMBER_FLAG temporary
     * object equal to MolAtom.SGROUP. A missing flag on either atom gives false.
     */
    boolean checkDrawingBond(MolBond bond) {
        if (bond.isBold()
                || (bond.getFlags() & 0x3f0) > 0) {
            return false;
        }
        if (bond.getAtom1().getTemporaryObject(ATOMIC_NUMBER_FLAG) == null
                || bond.getAtom2().getTemporaryObject(ATOMIC_NUMBER_FLAG) == null) {
            return false;
        }
        return bond.getAtom1().getTemporaryObject(ATOMIC_NUMBER_FLAG).equals(MolAtom.SGROUP)
                && bond.getAtom2().getTemporaryObject(ATOMIC_NUMBER_FLAG).equals(MolAtom.SGROUP);
    }

    private void adjustBridges() {
        SgroupBondShifter shifter = new SgroupBondShifter(bonds, sgroupChains);
        shifter.adjustBridges();
    }

    private void drawBentLine(Graphics2D g, CTransform3D transform, DPoint3[] points, Color color) {
        // Colour and stroke are saved here and restored at the end, so the caller's Graphics2D
        // state is unchanged.
        Color baseColor = g.getColor();
        Stroke baseStroke = g.getStroke();
        g.setColor(color);
        // Stroke width is the wire thickness times the absolute scale, so mirrored transforms with
        // negative scale still get a positive width.
        g.setStroke(new BasicStroke(
                ((float) Math.abs(common.getWireThickness() * transform.getScale()))));
        DPoint3 prevPoint = null;
        for (DPoint3 original : points) {
            // The transform is applied to a new DPoint3 built from each point, not to the entity's
            // stored point.
            DPoint3 point = new DPoint3(original);
            transform.transform(point);
            if (prevPoint != null) {
                // One segment per consecutive pair; fewer than two points draw nothing.
                Line2D line = new Line2D.Double(point.x, point.y, prevPoint.x, prevPoint.y);
                g.draw(line);
            }
            prevPoint = point;
        }
        g.setStroke(baseStroke);
        g.setColor(baseColor);
    }

    private void highlightBentLine(Graphics2D g, CTransform3D transform, DPoint3[] points, Color color) {
        final double extraThickness = 1.54 / 6.0;
        // Works on a child Graphics2D that is disposed at the end, so the caller's stroke and
        // colour are untouched.
        Graphics2D graphics = (Graphics2D) g.create();
        graphics.setColor(color);
        // Wider than the drawn line by extraThickness times the absolute scale, so it shows around
        // the line.
        float width = (float) ((common.getWireThickness() + extraThickness) * Math.abs(transform.getScale()));
        // Round caps and joins on one continuous path give smooth corners at the bends.
        graphics.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        Path2D path = null;
        for (DPoint3 point : points) {
            DPoint3 p = new DPoint3(point);
            transform.transform(p);
            if (path == null) {
                path = new Path2D.Double();
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        // An empty point array leaves the path null and nothing is drawn.
        if (path != null) {
            graphics.draw(path);
        }
        graphics.dispose();
    }
}
