package beldetia.marvin.paint.internal.texgraphics;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.MolAtom;

/**
 * What a {@link TeXGraphics} lays out: the simple TeX text, its fonts, the atom it labels (or null for free
 * text) and the side the label grows to.
 */
public class TeXGraphicsConfiguration {

    /**
     * A null atom marks free text, centred on its point. An SgroupAtom keeps automatic TeX
     * formatting.
     */
    private final MolAtom atom;
    private final String text;
    private final FontSettings fontSettings;
    private final LabelPosition labelPosition;

    public TeXGraphicsConfiguration(MolAtom atom, String text, FontSettings fontSettings, LabelPosition labelPosition) {
        this.atom = atom;
        this.text = text;
        this.fontSettings = fontSettings;
        this.labelPosition = labelPosition;
    }

    public MolAtom getAtom() {
        return atom;
    }

    public String getText() {
        return text;
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public LabelPosition getLabelPosition() {
        return labelPosition;
    }
}
