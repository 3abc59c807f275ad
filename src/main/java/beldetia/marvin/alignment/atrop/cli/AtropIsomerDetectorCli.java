/*
 * Command-line driver that reads molecules one at a time from an input location, runs an
 * AtropIsomerDetector on each one and prints progress, a per-bond energy table and timings to
 * standard error. main parses the options, opens the input and the optional report stream, then
 * calls process for each molecule. A listener that writes scan files is created per molecule only
 * when a scan-sequence base name is given. Each molecule that succeeds adds one tab-separated
 * report line; a failure either stops the run or is skipped, depending on the ignore-errors flag.
 */
package beldetia.marvin.alignment.atrop.cli;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.alignment.AlignmentException;
import beldetia.marvin.alignment.AtropIsomerDetector;
import beldetia.marvin.alignment.atrop.DihedralScanListener;
import beldetia.marvin.alignment.atrop.DihedralScanResult;
import beldetia.struc.Molecule;

import com.beust.jcommander.JCommander;
import com.beldetia.calculations.common.ConsolePO;
import com.beldetia.calculations.common.SubProgressObserver;
import com.beldetia.calculations.common.Timer;
import com.beldetia.calculations.util.CmdlineUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;

public class AtropIsomerDetectorCli {

    /**
     * Sets up a new detector with the parsed accuracy and timeout, runs it on the molecule, then
     * prints the atrop bonds and one table row per scanned bond. The detector is returned so the
     * caller can read getAtropBonds for the report.
     */
    static AtropIsomerDetector process(Molecule inputMolecule, AtropIsomerDetectorCliParameters params, DihedralScanListener listener) throws AlignmentException {
        SubProgressObserver subProgressObserver = new ConsolePO(System.err, "Calculate dihedral scans", 0L);
        System.err.println("Launch calculation");
        AtropIsomerDetector atropIsomerDetector = new AtropIsomerDetector();
        atropIsomerDetector.setSamplingAccuracy(params.accuracy);
        atropIsomerDetector.setTimeoutInSeconds(params.timeoutInSeconds);
        atropIsomerDetector.calculate(inputMolecule, subProgressObserver, listener);
        
        System.err.println("Calculation returned.");
        System.err.println("    atrop bonds: " + Arrays.toString(atropIsomerDetector.getAtropBonds()));
        
        System.err.println();
        System.err.println("Executed dihedral scans:");
        System.err.println();
        System.err.println("Atom1\tAtom2\tBond\tMinE\tMaxE\tEdiff");
        for (DihedralScanResult s : atropIsomerDetector.getDihedralScanResults()) {
            System.err.println(s.getBond().getAtom1Index() + "\t" + s.getBond().getAtom2Index() + "\t" + s.getBond().getBondIndex() + "\t" + s.getMinEnergy() + "\t" + s.getMaxEnergy() + "\t" + s.getEnegryDifference());
        }
        return atropIsomerDetector;
    }
    
    public static void main(String[] args) throws FileNotFoundException, IOException, AlignmentException, Exception {
        AtropIsomerDetectorCliParameters params = new AtropIsomerDetectorCliParameters();
        JCommander jc = new JCommander(params, args);
        if (params.h) {
            // -h switch
            jc.usage();
            return;
        }

        System.err.println("Read input structures from \"" + params.in + "\"");
        InputStream is = CmdlineUtils.inputStreamFromLocation(params.in);
        
        // repout stays null when -repout is not given; every later write and the final close check
        // for that.
        PrintStream repout;
        if (params.repout != null) {
            repout = CmdlineUtils.printStreamFromLocation(params.repout);
        }
        else {
            repout = null;
        }
        
        try {
            MolImporter mi = new MolImporter(is);
            Molecule inputMolecule;
            int readct = 0;
            // read() returns null at the end of the input, which ends the loop; readct numbers the
            // molecules from 1 and is also used in their scan file names.
            while((inputMolecule = mi.read()) != null) {
                readct += 1;
                
                System.err.println("==========================================");
                System.err.println("Process input molecule # " + readct);
                System.err.println("==========================================");
                System.err.println();
                
                long tstart = System.currentTimeMillis();

                DihedralScanListener listener;
                // A new listener per molecule, with a base name such as "scan-m-3" for the third
                // molecule, keeps each molecule's SDF files apart; without -scanseqs, null is
                // passed on instead.
                if (params.scanseqs != null) {
                    listener = new DihedralScanListenerImpl(params.scanseqs + "-m-" + readct);
                }
                else {
                    listener = null;
                }
                try {
                    AtropIsomerDetector results = process(inputMolecule, params, listener);
                    long tstop = System.currentTimeMillis();
                    // dt, in milliseconds, covers listener setup and the whole calculation; it is
                    // printed in readable form and written raw to the report.
                    long dt = tstop - tstart;
                    System.err.println();
                    System.err.println("Elapsed time: " + Timer.toHumanReadableTimeUnit(dt));
                    System.err.println();
                    
                    if (repout != null) {
                        // The columns are the SMILES, the molecule name, then label and value
                        // pairs for the atrop bond count, the elapsed milliseconds and the bond
                        // list. Flushing after each line keeps finished results in the file even
                        // if a later molecule stops the run.
                        repout.println(MolExporter.exportToFormat(inputMolecule, "smiles") + "\t" + inputMolecule.getName() + "\t" + "atropnondcount\t" + results.getAtropBonds().length + "\t" + "elapsedtime\t" + dt + "\t" + "atropbonds\t" + Arrays.toString(results.getAtropBonds()));
                        repout.flush();
                    }
                }
                catch (Exception e) {
                    System.err.println();
                    System.err.println();
                    System.err.println();
                    System.err.println("ERROR: " + e.getMessage());
                    e.printStackTrace(System.err);
                    System.err.println();
                    System.err.println();
                    // With -ignoreerrors, the failed molecule gets no report line and the loop
                    // moves on; otherwise the exception leaves main after the finally block has
                    // closed the streams.
                    if (params.ignoreerrors) {
                        System.err.println("Ignore error, continue.");
                        continue;
                    }
                    else {
                        System.err.println("Error not ignored, exiting.");
                        throw e;
                    }
                }
            }
        }
        finally {
            // Runs both on normal end of input and when an error leaves the loop.
            is.close();
            if (repout != null) {
                repout.close();
            }
        }
    }

}
