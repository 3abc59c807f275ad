/*
 * Document object that shows one structure of a frame sequence; the current frame index picks the
 * molecule returned.
 */
package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.MoleculeGraph;

import java.util.List;

/**
 * A document object showing one frame of a sequence of structures.
 */
public class MMoleculeMovie extends MObject {

    private static final long serialVersionUID = 1L;

    private final List<MoleculeGraph> frames;
    private int currentFrame;

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it change the
     * frames.
     */
    public MMoleculeMovie(List<MoleculeGraph> frames) {
        this.frames = frames;
    }

    /**
     * The index starts at 0; an index outside the list makes List.get throw
     * IndexOutOfBoundsException.
     */
    public MoleculeGraph getCurrentMolecule() {
        return frames.get(currentFrame);
    }

    public void setCurrentFrame(int currentFrame) {
        this.currentFrame = currentFrame;
    }
}
