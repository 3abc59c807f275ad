/*
 * Creates text boxes in two stages: the drag yields an MTextBox, and add, instead of storing it,
 * opens a JTextArea over the box on the canvas. The closure kept in commit removes the field and
 * stores the typed text through GraphicalObjectSM.add. Focus loss, the Escape binding and release
 * reach it only through commitText.
 */
package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MTextBox;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Draws text boxes: drag the box, then type its text in the field opened over it. Escape, leaving the field or
 * choosing another tool adds the box with the text (one undo step); a box left empty is not added.
 */
public class TextBoxSM extends GraphicalObjectSM {

    private static final long serialVersionUID = 1L;

    /** Ends the editing of the text, or null. */
    private transient Runnable commit;

    public TextBoxSM(MolEditor editor, SketchPanel panel, PaintSettings paintSettings,
                     MolPainterTransformations transformations) {
        super(editor, panel, paintSettings, transformations);
    }

    @Override
    protected MObject createObject(DPoint3 first, DPoint3 second) {
        // Same normalization as RectangleSM, so point 0 is the upper left and point 2 the lower
        // right corner, which edit reads.
        double left = Math.min(first.x, second.x);
        double right = Math.max(first.x, second.x);
        double top = Math.max(first.y, second.y);
        double bottom = Math.min(first.y, second.y);
        return new MTextBox(new MPoint(left, top), new MPoint(right, top), new MPoint(right, bottom),
                new MPoint(left, bottom));
    }

    @Override
    protected void add(MObject o) {
        edit((MTextBox) o);
    }

    private void edit(MTextBox box) {
        JComponent canvas = getPanel().getCanvas();
        // The model corners become canvas pixels; the field's width and height are the differences
        // of point 2 and point 0 there.
        Point2D upperLeft = getTransformations().transform(box.getPoint(0).getLocation());
        Point2D lowerRight = getTransformations().transform(box.getPoint(2).getLocation());
        JTextArea field = new JTextArea();
        // The font follows the zoom: a transform scale of 2 doubles MTextBox.FONT_SIZE, rounded to
        // whole points.
        field.setFont(new Font(Font.DIALOG, Font.PLAIN,
                (int) Math.round(MTextBox.FONT_SIZE * getTransformations().getTransformScale())));
        field.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        field.setBounds((int) upperLeft.getX(), (int) upperLeft.getY(),
                (int) (lowerRight.getX() - upperLeft.getX()), (int) (lowerRight.getY() - upperLeft.getY()));
        commit = () -> {
            // Cleared first, so a repeated call, for instance from the focus listener if removing
            // the field moves focus, finds null and does nothing.
            commit = null;
            canvas.remove(field);
            canvas.repaint();
            synchronized (getPanel().getMolPanelLock()) {
                if (!field.getText().isEmpty()) {
                    box.setText(field.getText());
                    // Calls GraphicalObjectSM.add directly, not this class's override, which would
                    // open another field; it adds the box and records one history step.
                    super.add(box);
                }
            }
        };
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commitText();
            }
        });
        // Bound in the field's focused input map, so Escape commits only while the field has
        // focus.
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "commit");
        field.getActionMap().put("commit", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                commitText();
            }
        });
        canvas.add(field);
        field.requestFocusInWindow();
    }

    private void commitText() {
        if (commit != null) {
            commit.run();
        }
    }

    @Override
    public void release() {
        commitText();
        super.release();
    }
}
