/*
 * Writes dihedral scan structures to SDF files: one file per calculation holding the input and the
 * standardized structures, and one file per bond holding the structure before and after
 * optimization for every scan step. The per-bond stream is opened on the first step and closed
 * when the scan finishes, so the steps of one bond must be followed by scanFinished for that bond
 * before the next bond starts.
 */
package beldetia.marvin.alignment.atrop.cli;

import beldetia.formats.MolExporter;
import beldetia.marvin.alignment.atrop.BondInfo;
import beldetia.marvin.alignment.atrop.DihedralScanListener;
import beldetia.marvin.alignment.atrop.DihedralScanStep;
import beldetia.struc.Molecule;

import com.beldetia.calculations.util.CmdlineUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

class DihedralScanListenerImpl implements DihedralScanListener {

    final String basename;
    PrintStream movie = null;

    public DihedralScanListenerImpl(String basename) {
        this.basename = basename;
    }

    /**
     * The note property is set on the clone mc, not on m. Export failures come out as an unchecked
     * IllegalArgumentException, because the listener methods declare no checked exceptions.
     */
    private static void appendMolTo(Molecule m, String note, PrintStream ps) {
        Molecule mc = m.clone();
        String s;
        try {
            mc.properties().setString("note", note);
            s = MolExporter.exportToFormat(mc, "sdf");
        }
        catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
        ps.print(s);
    }

    @Override
    public void newCalculation(Molecule input, Molecule standardized) {
        try {
            // The file is named, for example, "scan-m-1-init.sdf"; it holds both structures and is
            // closed even if the export fails.
            PrintStream ps = CmdlineUtils.printStreamFromLocation(basename + "-init.sdf");
            try {
                appendMolTo(input, "Original input structue", ps);
                appendMolTo(standardized, "Standardized structue", ps);
            }
            finally {
                ps.close();
            }
        }
        catch (FileNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void newBond(BondInfo bond) {
    }

    @Override
    public void bondSkipped(BondInfo bond, String bondSkipCause) {
    }

    @Override
    public void dihedralScanStep(BondInfo bond, DihedralScanStep step, Molecule beforeOptimization, Molecule afterOptimization) {
        // The first step of a bond opens a file such as "scan-m-1-a-3-7-b-5-scan.sdf"; later steps
        // append to the same stream.
        if (movie == null) {
            try {
                movie = CmdlineUtils.printStreamFromLocation(basename + "-a-" + bond.getAtom1Index() + "-" + bond.getAtom2Index() + "-b-" + bond.getBondIndex() + "-scan.sdf");
            }
            catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        appendMolTo(beforeOptimization, "Before optimization", movie);
        appendMolTo(afterOptimization, "After optimization " + step.toString(), movie);
    }

    @Override
    public void scanFinished(BondInfo bond) {
        movie.close();
        // Setting movie back to null makes the next bond's first step open a new file.
        movie = null;
    }

}
