package beldetia.marvin.modules.print;

import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.MoleculeGraph;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the molecules of a view's cells (their main graphs with their documents) into a temporary file of
 * serialized objects, so that many of them can be printed page by page. When done, it fires "fileSaveEnd" with
 * itself as the new value.
 */
public class TableSerializer {

    private final ViewPanel viewPanel;
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private File file;
    private int molCount;

    public TableSerializer(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    public void addListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    /**
     * Saves the molecules in a new thread; errors go to the view's error display.
     */
    public void saveViewPanelInBackground() {
        // Graphs are collected on the calling thread before the thread starts. The background
        // thread only writes this list. Cells without a document are skipped, so molCount can be
        // lower than the cell count.
        List<MoleculeGraph> molecules = new ArrayList<>();
        for (int i = 0; i < viewPanel.getCellCount(); i++) {
            MDocument document = viewPanel.getDocument(i);
            if (document != null) {
                molecules.add(document.getMainMoleculeGraph());
            }
        }
        Thread thread = new Thread(() -> {
            try {
                save(molecules);
                // Fired on the background thread, not the Swing event thread. Listeners that touch
                // components must switch threads themselves.
                listeners.firePropertyChange("fileSaveEnd", null, this);
            } catch (IOException e) {
                // On failure no event is fired, and file and molCount keep their earlier values.
                viewPanel.getErrorDisplay().error("Cannot save the molecules for printing.", e);
            }
        }, "TableSerializer");
        thread.start();
    }

    private void save(List<MoleculeGraph> molecules) throws IOException {
        File f = File.createTempFile("viewpanel", ".tser");
        // The temporary file is removed when the JVM exits.
        f.deleteOnExit();
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
            for (MoleculeGraph mol : molecules) {
                out.writeObject(mol);
                // reset drops the stream's record of objects already written. Each molecule is
                // then written in full, on its own, and the stream holds no references to earlier
                // ones.
                out.reset();
            }
        }
        // Set only after the file has been completely written and closed.
        file = f;
        molCount = molecules.size();
    }

    public File getFile() {
        return file;
    }

    public int getMolCount() {
        return molCount;
    }
}
