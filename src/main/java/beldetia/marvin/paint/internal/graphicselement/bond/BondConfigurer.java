/*
 * Supplies bond painters with values drawn from the shared painter settings (common), the
 * coordinate transformer and the colour set. These include graphical atom positions, line, bold,
 * stereo and hash widths scaled by painterScale, label patches and visibility, and per-end bond
 * colours with set colours, dimming and depth fog. getEndingPoints picks an endpoint calculator by
 * bond type and hands this object to it. The atom labeller is created on first use and then
 * reused.
 */
package beldetia.marvin.paint.internal.graphicselement.bond;

import beldetia.marvin.paint.constants.AnyBondStyle;
import beldetia.marvin.paint.constants.CoordinateBondOnMulticenterStyle;
import beldetia.marvin.paint.constants.CoordinateBondStyle;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.AtomLabeller;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints.CoordinateBondEndpointCalculator;
import beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints.DoubleBondEndPointCalculator;
import beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints.SingleBondEndpointCalculator;
import beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints.SingleOrDoubleBondEndPointCalculator;
import beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints.TripleBondEndpointCalculator;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsFactory;
import beldetia.marvin.paint.internal.util.BondTypeUtil;
import beldetia.marvin.paint.internal.util.GraphicsUtil;
import beldetia.struc.BondType;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Point2D;

/** Provides configuration values for bond rendering */
public class BondConfigurer {

	/**
	 * Number passed to DPoint3.roundTo when no precision is given.
	 */
	private static final int DEFAULT_ATOM_COORDINATE_PRECISION = 8;
	
	/**
	 * Round join and cap styles offered as bond stroke defaults.
	 */
	public static final int DEFAULT_LINE_JOIN = BasicStroke.JOIN_ROUND;
	public static final int DEFAULT_LINE_CAP = BasicStroke.CAP_ROUND;
	
// Fields
	private double painterScale;
	private MolPainterCommon common;
	private FontSettings fontSettings;
	private GraphicalPointCalculator transformer;
	private ColorCollection colors;
	/**
	 * minZ and maxZ bound the depth range that the fog factor is scaled across.
	 */
	private double minZ;
	private double maxZ;
	private AtomLabeller labeller;
	/**
	 * Starts true; disableCapCalculation turns it off, and nothing here turns it back on.
	 */
	private boolean calculateCap;
	/**
	 * When non-null, overrides every computed bond colour, for both ends.
	 */
	private Color forcedColor;

// Constructor
	public BondConfigurer(double painterScale, MolPainterCommon common, GraphicalPointCalculator transformer, FontSettings fontSettings, ColorCollection colors, double minZ, double maxZ) {
		this.calculateCap = true;
		this.forcedColor = null;
		this.painterScale = painterScale;
		this.common = common;
		this.fontSettings = fontSettings;
		this.transformer = transformer;
		this.colors = colors;
		this.minZ = minZ;
		this.maxZ = maxZ;
	}
	
// Methods
	public void setForcedColor(Color forcedColor) {
		this.forcedColor = forcedColor;
	}
	
	/** The default rounding precision is 8 (see DEFAULT_ATOM_COORDINATE_PRECISION) */
	public Point2D getGraphicalLocation(MolAtom atom, int roundTo) {
		DPoint3 loc = atom.getLocation();
		// calcGP works on loc itself, so what gets rounded and returned is the graphical position.
		transformer.calcGP(loc);
		loc.roundTo(roundTo);
		return loc.toPoint2D();
	}
	
	/** The default rounding precision is 8 (see DEFAULT_ATOM_COORDINATE_PRECISION) */
	public Point2D getGraphicalLocation(MolAtom atom) {
		return getGraphicalLocation(atom, DEFAULT_ATOM_COORDINATE_PRECISION);
	}
	
	public double scaleToGraphicalLength(double length) {
		// abs keeps lengths positive when the transform mirrors: scale −2 and length 1.5 give 3.
		return Math.abs(transformer.getTransformMatrix().getScale() * length);
	}
	
	public double getDefaultFlattnesForPath() {
		return painterScale / MolPainterCommon.DEFAULT_PAINT_SCALE / 3.0;
	}
	
	public double getBallRadius() {
		return common.getBallRadius();
	}
	
	public double getLineSpacing() {
		return common.getBondSpacing() * painterScale;
	}
	
	public float getLineWidth(MolBond bond) {
                                                         
        // A bond set with a non-zero thickness in its document temporarily overrides common's wire
        // thickness, so getLineThicknessForScale picks it up. The saved value is restored
        // afterwards, which leaves common as it was.
        double oldWireThickness = common.getWireThickness();                                  
        if (bond.getParent() != null) {                                                 
            MDocument doc = bond.getParent().getDocument();                             
            if (doc != null) {                                                          
                if ((bond.getSetSeq() > 0) && (doc.getBondSetThickness(bond.getSetSeq()) != 0.0)) {  
                    common.setWireThickness(doc.getBondSetThickness(bond.getSetSeq()));  
                } else {                                                                
                    common.setWireThickness(oldWireThickness);                       
                }                                                                       
            }                                                                           
        }                                                                               
		/*
		 * The 0.01 is to make sure the minimal line width is not zero
		 */
		 

        float retVal = (float)common.getLineThicknessForScale(painterScale);    
        common.setWireThickness(oldWireThickness);                                  
		return (float)Math.max(retVal, 0.01);
	}
	
	
	public boolean isCapCalculationNeeded() {
		return calculateCap;
	}
	
	public void disableCapCalculation() {
		calculateCap = false;
	}
	
	public double getBoldLineWidth() {
		// Bold width is boldBondWidth·painterScale/18; stereo width is 1.5 times that.
		return common.getBoldBondWidth() * painterScale / 18.0;
	}
	
	public double getStereoLineWidth() {
		return getBoldLineWidth() * 1.5;
	}
	
	public Point2D[] getEndingPoints(MolBond bond) {
		// Order matters: single-line types are tested first, with coordinate bonds getting their
		// own calculator. SINGLE_OR_DOUBLE is kept out of the triple branch so it reaches its
		// dedicated calculator even if isTripleLine accepts it. Anything unmatched falls back to
		// the single-bond calculator.
		if (BondTypeUtil.isSingleLine(bond)) {
			if (bond.getBondType().equals(BondType.COORDINATE)) {
				return new CoordinateBondEndpointCalculator().getEndPoints(bond, this);
			} else {
				return new SingleBondEndpointCalculator().getEndPoints(bond, this);
			}
		} else if (BondTypeUtil.isDoubleLine(bond)) {
			return new DoubleBondEndPointCalculator().getEndPoints(bond, this);
		} else if (BondTypeUtil.isTripleLine(bond) && !bond.getBondType().equals(BondType.SINGLE_OR_DOUBLE)) {
			return new TripleBondEndpointCalculator().getEndPoints(bond, this);
		} else if (bond.getBondType().equals(BondType.SINGLE_OR_DOUBLE)) {
			return new SingleOrDoubleBondEndPointCalculator().getEndPoints(bond, this);
		} else {
			return new SingleBondEndpointCalculator().getEndPoints(bond, this);
		}
	}
	
	public Area getPatchForAtomLabel(MolAtom atom) {
		initAtomLabeller();
		// Label text and position both depend on the view transform, so the patch matches the
		// label as currently painted. It is placed at the atom's graphical location.
		String label = labeller.createTheActuallyPaintedLabel(atom, transformer.getViewTransformMatrix());
		LabelPosition pos = labeller.getLabelPosition(atom , transformer.getViewTransformMatrix());
		TeXGraphicsConfiguration conf = new TeXGraphicsConfiguration(atom, label, fontSettings, pos);
		TeXGraphics texGraphics = TeXGraphicsFactory.getTeXGraphics(conf);
		Point2D graphicalLocation = getGraphicalLocation(atom);
		return texGraphics.getPatch(graphicalLocation);
	}
	
	public boolean isLabel1Visible(MolBond bond) {
		initAtomLabeller();
		// True when the SYMBOL_VISIBLE bit is set in atom 1's visibility flags.
		return (labeller.getLabelVisibility(bond.getAtom1()) & AtomLabeller.SYMBOL_VISIBLE) != 0;
	}
	
	public boolean isLabel2Visible(MolBond bond) {
		initAtomLabeller();
		return (labeller.getLabelVisibility(bond.getAtom2()) & AtomLabeller.SYMBOL_VISIBLE) != 0;
	}
	
	public AnyBondStyle getAnyBondStyle() {
		return AnyBondStyle.get(common.getDispopts());
	}
	
	/**
	 * Created on first use and reused; each labelling method calls this first.
	 */
	private void initAtomLabeller() {
		if (labeller == null) {
			labeller = new AtomLabeller(common);
		}
	}
	
	public RenderingStyle getRenderingStyle() {
		return RenderingStyle.get(common.getDispopts());
	}
	
	public Color[] getBondColors(MolBond bond) {
		// A forced colour wins over everything, including dimming and fog.
		if (forcedColor != null) {
			return new Color[]{forcedColor, forcedColor};
		}
		Color color1 = null;
		// From here on the bond must have a parent.
		MDocument doc = bond.getParent().getDocument();
		// The atom colour is looked up unless the atom is in a set (setSeq non-zero) and there is
		// no document. A missing colour falls back to the foreground.
		if (bond.getAtom1().getSetSeq()==0 || (bond.getAtom1().getSetSeq()!=0 && doc!=null))
			color1 = common.getColor(bond.getAtom1(), bond.getParent().getDocument(),colors);
		if (color1 == null) {
			color1 = colors.getForeground();
		}
		
		Color color2 = null;
		if (bond.getAtom2().getSetSeq()==0 || (bond.getAtom2().getSetSeq()!=0 && doc!= null)) 
			color2 = common.getColor(bond.getAtom2(), bond.getParent().getDocument(),colors);
		if (color2 == null) {
			color2 = colors.getForeground();
		}
		// A non-null bond set colour replaces both atom colours. The lookup also runs for setSeq
		// 0, where doc may be null.
		if (bond.getSetSeq()==0 || (bond.getSetSeq()!=0 && doc!=null)) {
			Color c = common.getBondSetColor(bond.getSetSeq(), doc, colors);
			if (c != null) {
				color1 = c;
				color2 = c;
			}
		}
		
		if (isDimming()) {
			// Alpha 127 makes both colours about half transparent.
			int alpha = 127;
			color1 = new Color(color1.getRed(), color1.getGreen(), color1.getBlue(), alpha);
			color2 = new Color(color2.getRed(), color2.getGreen(), color2.getBlue(), alpha);
		}
		
		
		// For 3D molecules only, each end is fogged by its atom's graphical z. When both ends
		// share a colour, atom 1's fogged result is reused for end 2, so the bond stays one
		// colour.
		if (bond.getParent().getDim() == 3) {
			boolean sameColor = false;
			
			if (color1.equals(color2)) {
				sameColor = true;
			}
			
			int atomCount = getAtomCount(bond);
			
			DPoint3 location= bond.getAtom1().getLocation();
			transformer.calcGP(location);
			
			color1 = applyFogForZCoordinate(color1, location.z, atomCount);
			
			if (sameColor) {
				color2 = color1;
			} else {
				location = bond.getAtom2().getLocation();
				transformer.calcGP(location);
				color2 = applyFogForZCoordinate(color2, location.z, atomCount);
			}
		}
		
		return new Color[]{color1, color2};
	}
	
	public Color getForegroundColor() {
		return colors.getForeground();
	}
	
	public Color getSelectionColor() {
		return colors.getSelectionColor();
	}
	
	public double getGraphicalBondLength() {
		// Measures the on-screen length of a 1.54-unit segment along y by transforming it and the
		// origin and taking their 2D distance, which cancels any translation.
		DPoint3 point = new DPoint3(0.0, 1.54, 0.0);
		transformer.calcGP(point);
		DPoint3 origo = new DPoint3(0.0, 0.0, 0.0);
		transformer.calcGP(origo);
		return point.distance2D(origo);
	}
	
	public CoordinateBondStyle getCoordinateBondStyle() {
		return CoordinateBondStyle.get(common.getDispoptsExt());
	}
	
	public CoordinateBondOnMulticenterStyle getCoordinateBondOnMulticenterStyle() {
		return CoordinateBondOnMulticenterStyle.get(common.getDispoptsExt());
	}
	
	private Color applyFogForZCoordinate(Color color,double z,int foggedObjectCount) {
		return GraphicsUtil.applyFog(color, colors.getBackground(), GraphicsUtil.calcFogFactor(z, minZ, maxZ, getFogFactor(foggedObjectCount)));
	}
	
	private double getFogFactor(int atomCount) {
		// A z range of 1e-6 or less disables fog. Otherwise, 30 atoms give 0.5, and with a common
		// fog factor of 50 the result is 0.5·50/100 = 0.25.
		if ((maxZ-minZ)<=1e-6) {
			return 0.0;
		} else {
			return getBasicFogFactor(atomCount) * common.getFogFactor() / 100.0;
		}
	}
	
	private double getBasicFogFactor(int foggedObjectCount) {
		// Larger molecules get stronger fog: under 10 atoms 0.25, under 50 0.5, under 200 0.75,
		// otherwise 1.0.
		if (foggedObjectCount < 10) {
			return 0.25;
		} else if (foggedObjectCount < 50) {
			return 0.5;
		} else if (foggedObjectCount < 200) {
			return 0.75;
		} else {
			return 1.0;
		}
	}
	
	private int getAtomCount(MolBond bond) {
		MoleculeGraph m = bond.getParent();
		// Climbs to the root molecule, so the count, and with it the fog strength, covers the
		// whole structure rather than just this fragment.
		while (m.getParent() != null) {
			m = m.getParent();
		}
		return m.getAtomCount();
	}
	
	private boolean isDimming() {
		return (common.getDispopts() & 0x40000000) != 0;
	}

	public double getHashWidth(MolBond bond) {
		// Hash lines use the ordinary line width, including any bond-set thickness.
		return getLineWidth(bond);
	}

	public double getHashSpacing() {
		return common.getBondHashSpacing() * painterScale;
	}
	
	public FontSettings getFontSettings() {
		return this.fontSettings;
	}
	
	public boolean isLigandOrderVisible() {
		// Visible for every setting except "off", including null.
		return !"off".equals(common.getLigandOrderVisibility());
	}
	
	public boolean isLigandOrderVisibleForUndefined() {
		// False only for "showOnlyWithDefinition".
		return !"showOnlyWithDefinition".equals(common.getLigandOrderVisibility());
	}
}
