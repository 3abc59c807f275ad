/*
 * Option holder that JCommander fills from the command line; each public field keeps its default
 * when its option is absent and is read directly by the driver.
 */
package beldetia.marvin.alignment.atrop.cli;

import beldetia.marvin.alignment.AtropIsomerDetector;

import com.beust.jcommander.Parameter;

public class AtropIsomerDetectorCliParameters {

    @Parameter(names = {"-in"}, required = true, description = "Input file")
    public String in;
    
    @Parameter(names = {"-h"}, help = true, description = "Print help and exit")
    public boolean h;
    
    @Parameter(names = {"-repout"}, description = "Write file with results")
    public String repout = null;
    
    /**
     * Passed to setSamplingAccuracy; by default it uses the detector's own constant.
     */
    @Parameter(names = "-accuracy", description = "Value of sampling accuracy parameter (dihedral scan step count).")
    public int accuracy = AtropIsomerDetector.DEFAULT_SAMPLING_ACCURACY;
    
    /**
     * The driver appends "-m-" and the molecule number before use, for example "-m-2".
     */
    @Parameter(names = "-scanseqs", description = "Base name for dihedral scan molecule sequences. When specified dihedral scan steps are written in SDF format for each visited bond.")
    public String scanseqs = null;
    
    @Parameter(names = "-ignoreerrors", description = "Ignore errors from underlying codes. Structures resulting in an error will be ignored when set.")
    public boolean ignoreerrors = false;
    
    /**
     * Passed unchanged to setTimeoutInSeconds.
     */
    @Parameter(names = "-timeout", description = "Timeout in seconds. Use 0 for no timeout.")
    public int timeoutInSeconds = 0;
    
}
