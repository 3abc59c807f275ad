/*
 * An editor panel that wraps a MolEditor and its drawing Canvas. Mouse events reach the current
 * tool through Canvas.dispatch, and painting happens in paintComponent, both holding molPanelLock
 * so neither sees the editor halfway through the other. Placing the document is deferred through
 * the fitPending flag until the canvas has a real size, and setMol raises that flag again. Any
 * editor property change repaints the canvas, and Control-Z, bound for the whole focused window,
 * calls the editor's undo.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.canvas.layers.HighLightLayer;
import beldetia.marvin.paint.internal.canvas.layers.SelectionLayer;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.CallableSketchCommand;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The editor component: a canvas showing the editor's document, with the selection and the pointed item painted
 * over it, whose mouse gestures go to the current tool. Control-Z undoes the last edit.
 */
public class SketchPanel extends JPanel implements ToolOwner {

    private static final long serialVersionUID = 1L;

    private final MolEditor editor = new MolEditor();
    /**
     * Guards the editor and fitPending across event dispatch, painting and setMol, and is exposed
     * to callers through getMolPanelLock.
     */
    private final Object molPanelLock = new Object();
    private final Canvas canvas = new Canvas();
    private EditorTool tool;
    private int selection3DRotationMode;
    /**
     * Starts true so the first event or paint after layout fits the document; fitIfNeeded clears
     * it.
     */
    private boolean fitPending = true;

    /**
     * SketchMode is the starting tool. The WHEN_IN_FOCUSED_WINDOW map lets Control-Z work wherever
     * focus sits inside the window.
     */
    public SketchPanel() {
        super(new BorderLayout());
        add(canvas, BorderLayout.CENTER);
        setPreferredSize(new Dimension(500, 400));
        tool = new SketchMode(editor, this);
        editor.addPropertyChangeListener(e -> canvas.repaint());
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK),
                "undo");
        getActionMap().put("undo", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editor.undo();
            }
        });
    }

    public MolEditor getEditor() {
        return editor;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * @return the primary molecule of the edited document
     */
    public Molecule getMol() {
        return editor.getMol();
    }

    /** Shows the molecule, fitted into the canvas. */
    public void setMol(Molecule mol) {
        // The molecule and the fit flag change together under the lock, so a dispatch or paint
        // never sees the new molecule with the old placement. The repaint is requested after the
        // lock is released.
        synchronized (molPanelLock) {
            editor.setMol(mol);
            fitPending = true;
        }
        canvas.repaint();
    }

    @Override
    public EditorTool getTool() {
        return tool;
    }

    /** Makes the tool the current one, unless it is the same as the current one. */
    public void setTool(EditorTool newTool) {
        // When the new tool equals the current one, the current tool is kept and is not released.
        if (tool.containedObjectEquals(newTool)) {
            return;
        }
        // The old tool is released before it is replaced, and the new one is notified before the
        // repaint.
        tool.release();
        tool = newTool;
        tool.setNotifiy();
        canvas.repaint();
    }

    /** Returns to the selection tool, selecting with a rectangle. */
    public void useDefaultSelectionMode() {
        editor.setLassoSelection(false);
        setTool(new SketchMode(editor, this));
    }

    public void doSetSelection3DRotationMode(int mode) {
        selection3DRotationMode = mode;
    }

    public boolean isAutomaticReactionEnabled() {
        return editor.getPainter().getCommon().isAutomaticReactionEnabled();
    }

    /**
     * @return the object painting and commands synchronize on
     */
    public Object getMolPanelLock() {
        return molPanelLock;
    }

    /** Runs the command on the editor and shows the result. */
    public <V> V execute(CallableSketchCommand<V> command) {
        V result = command.call(editor.getContext());
        canvas.repaint();
        return result;
    }

    /** Places the document in the middle of the canvas, at most at the default scale, once it has a size. */
    private void fitIfNeeded() {
        // Returns early while the canvas has no size, as before layout, and waits for a later
        // event or paint.
        if (!fitPending || canvas.getWidth() <= 0 || canvas.getHeight() <= 0) {
            return;
        }
        MolPainter painter = editor.getPainter();
        painter.setScreen(canvas.getSize());
        painter.setCentralized(true);
        painter.setBoundsFor(editor.getMol());
        // Leaves a 40 px margin in total and never goes below 1×1. Example: a 500×400 canvas
        // leaves 460×360 of room. The chosen scale is the smaller of the one fitting that room and
        // the default, so a small document is not enlarged.
        Dimension room = new Dimension(Math.max(canvas.getWidth() - 40, 1), Math.max(canvas.getHeight() - 40, 1));
        painter.setScale(Math.min(painter.maxScale(room), MolPainterCommon.DEFAULT_PAINT_SCALE));
        // Called again after setScale, so the bounds the painter holds are the ones computed at
        // the final scale.
        painter.setBoundsFor(editor.getMol());
        fitPending = false;
    }

    /**
     * The drawing area of the panel.
     */
    public class Canvas extends JComponent {

        private static final long serialVersionUID = 1L;

        private final SelectionLayer selectionLayer = new SelectionLayer();
        private final HighLightLayer highLightLayer = new HighLightLayer();

        Canvas() {
            // One adapter serves both listener kinds. Clicks and enter/exit events are not
            // overridden, so they never reach the tool.
            MouseAdapter mouse = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    dispatch(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    dispatch(e);
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    dispatch(e);
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    dispatch(e);
                }
            };
            addMouseListener(mouse);
            addMouseMotionListener(mouse);
        }

        public MolPainter getPainter() {
            return editor.getPainter();
        }

        /** Passes the gesture to the tool and updates the pointed item. */
        private void dispatch(MouseEvent e) {
            synchronized (molPanelLock) {
                // Fitting comes first so the transformations match the canvas before the pointer
                // is interpreted.
                fitIfNeeded();
                editor.setPointer(e.getPoint());
                // Packs the modifier keys as Shift 1, Control 2, Meta 4 and Alt 8. Example: Shift
                // with Control gives 3.
                int modifiers = (e.isShiftDown() ? 1 : 0) | (e.isControlDown() ? 2 : 0) | (e.isMetaDown() ? 4 : 0)
                        | (e.isAltDown() ? 8 : 0);
                // The pointed item is refreshed before the tool acts, so the tool sees the item
                // under the pointer, and again afterwards, since the edit may have changed it.
                updatePointedObject();
                switch (e.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    // Each press clears the drag flag, so on release the tool treats the gesture
                    // as a click unless a drag event came in between. Only a click count of
                    // exactly 2 counts as a double click.
                    editor.setDragged(false);
                    tool.buttonDown(e.getClickCount() == 2, modifiers, e);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    tool.buttonUp(modifiers, !editor.isDragged(), e);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    editor.setDragged(true);
                    tool.pointerMove(modifiers, e);
                    tool.pointerDrag(modifiers, e);
                    break;
                default:
                    // Reached by MOUSE_MOVED, the one other event this adapter forwards.
                    tool.pointerMove(modifiers, e);
                }
                updatePointedObject();
            }
            repaint();
        }

        private void updatePointedObject() {
            // While the tool's selection is being dragged out, no item is marked as pointed.
            editor.setPointedObject(tool.isSelectUtilIsSelecting() ? null
                    : tool.getPointedObject(getPainter().getTransformations()));
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Works on a copy of the graphics context, disposed at the end, so colour and other
            // state changes do not leak to the caller.
            Graphics2D g2 = (Graphics2D) g.create();
            synchronized (molPanelLock) {
                fitIfNeeded();
                MolPainter painter = getPainter();
                g2.setColor(painter.getBackground() != null ? painter.getBackground() : Color.WHITE);
                g2.fillRect(0, 0, getWidth(), getHeight());
                // Paints in layers from bottom to top: the tool's preparation, the document, the
                // selection, the highlight, then the tool's temporary drawings.
                tool.prepareMolPaint();
                painter.paintDocument(g2, editor.getDocument());
                selectionLayer.withDocument(editor.getDocument())
                        .withTransformations(painter.getTransformations())
                        .withCommon(painter.getCommon())
                        .withTool(tool)
                        .paintToGraphics(g2, painter.getPaintSettings());
                highLightLayer.withEditorContext(editor.getContext())
                        .withTransformations(painter.getTransformations())
                        .withCommon(painter.getCommon())
                        .withTool(tool)
                        .paintToGraphics(g2, painter.getPaintSettings());
                tool.paintTemps1(g2);
            }
            g2.dispose();
        }
    }
}
