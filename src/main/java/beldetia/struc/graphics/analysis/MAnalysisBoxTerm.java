package beldetia.struc.graphics.analysis;

import java.io.Serializable;

/**
 * A line of an analysis box: a label and the Chemical Terms expression whose value is shown after it.
 */
public class MAnalysisBoxTerm implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String label;
    private final String expression;

    public MAnalysisBoxTerm(String label, String expression) {
        this.label = label;
        this.expression = expression;
    }

    public String getLabel() {
        return label;
    }

    public String getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        // Label and expression are joined by a colon, unescaped: label "A" and expression "b" give
        // "A:b".
        return label + ":" + expression;
    }
}
