package beldetia.formats.recognizer;

import beldetia.common.util.Pair;

import java.util.Collection;

/**
 * Base of the line based format recognizers. The importer feeds the lines of the input one by one while
 * {@link #needsMore()} is true; each call answers whether the line surely belongs to one of the recognizer's
 * formats and which format names the line rules out.
 */
public abstract class Recognizer {

    /**
     * Set through setLastLine just before the last line is given. Subclasses read it through
     * isLastLine.
     */
    private boolean lastLine;

    /**
     * Examines one line of the input.
     *
     * @param line the line without its line terminator
     * @param lineNumber the 0-based number of the line
     * @return whether the line surely is in one of the recognized formats, and the format names it excludes
     */
    public abstract Pair<Boolean, Collection<String>> tryToRecognize(String line, int lineNumber);

    /**
     * @return whether further lines are needed to decide
     */
    public boolean needsMore() {
        // Base answer: always asks for more, so unless a subclass overrides this, the importer
        // stops only at the end of the input.
        return true;
    }

    /**
     * Guesses the format of a single line.
     *
     * @param line the line
     * @return the format name, or null if the line is not in a recognized format
     */
    String guessFormat(String line) {
        // Base answer: no single-line guess is made.
        return null;
    }

    boolean isLastLine() {
        return lastLine;
    }

    /**
     * Tells the recognizer that the next line given is the last one of the input.
     *
     * @param lastLine true before the last line
     */
    public void setLastLine(boolean lastLine) {
        this.lastLine = lastLine;
    }
}
