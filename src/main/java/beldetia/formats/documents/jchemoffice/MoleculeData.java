/*
 * Holds a molecule either as text with an optional format or as a parsed Molecule, and converts
 * between the two lazily. getMolecule parses the text once and caches the result, and getStructure
 * exports a parsed molecule to text only when no text was given, falling back to MRV.
 * createMolecule returns a molecule the caller can change without touching the cached state.
 * IsEmpty is true for the shared Empty instance.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * This class provides an efficient access to a structure and its id
 *
 */
public class MoleculeData implements IMoleculeData {
	
    private Molecule _nativeMolecule = null;
    private String _molecule = StringUtil.Empty;
    private String _format = StringUtil.Empty;
    private String _id = StringUtil.Empty;
    /**
     * The format getStructure falls back to when no format is known or when exporting in the
     * stored format yields nothing.
     */
    private final String MRV_FORMAT = "MRV";
    public static MoleculeData Empty = new MoleculeData();
        
    private MoleculeData() {}
        
    public MoleculeData(String molecule)
    {
        _molecule = StringUtil.CheckNullorEmptyException(molecule);
    }
    
    public MoleculeData(String molecule, String format)
    {
        _molecule = StringUtil.CheckNullorEmptyException(molecule);
        _format = format;
    }

    public MoleculeData(String molecule, String format, String id)
    {
        _molecule = StringUtil.CheckNullorEmptyException(molecule);
        _format = format;
        _id = id;
    }

    public MoleculeData(Molecule molecule, String id)
    {
        if (molecule == null) {
            throw new IllegalArgumentException("Molecule object");
        }
        _nativeMolecule = molecule;
        _format = molecule.getInputFormat();
        _id = id;
    }

    public MoleculeData(Molecule molecule)
    {
        if (molecule == null) {
            throw new IllegalArgumentException("Molecule object");
        }

        _nativeMolecule = molecule;
        _format = molecule.getInputFormat();
    }

    @Override
    public boolean IsEmpty(){
        // All three must be missing, so a molecule given only as text or only as a parsed object
        // is not empty.
        return StringUtil.IsNullOrEmpty(_molecule) && StringUtil.IsNullOrEmpty(_format) && _nativeMolecule == null;
    }
    
    @Override
    public Molecule getMolecule() throws MolFormatException {
        if (_nativeMolecule == null) {
            // With no format, the importer works the format out, and the detected format is stored
            // so that later getFormat and getStructure calls use it.
            if (StringUtil.IsNullOrEmpty(_format)) {
                _nativeMolecule = MolImporter.importMol(_molecule);
                _format = _nativeMolecule.getInputFormat();
            }
            else {
                _nativeMolecule = MolImporter.importMol(_molecule, _format);
            }
        }
        	
        return _nativeMolecule;
    }
    
    protected void clearNativeMolecule() {
        _nativeMolecule = null;
    }

    @Override
    public Molecule createMolecule() throws MolFormatException {
        Molecule molecule = getMolecule();
        // A molecule that arrived already parsed has no text to parse again, so a clone is
        // returned and the cached object stays unchanged.
        if (StringUtil.IsNullOrEmpty(_molecule)) {
            return molecule.clone();
        }
        // When text exists, the cached instance is handed to the caller and the cache is dropped,
        // so the next getMolecule or createMolecule call parses a fresh copy.
        clearNativeMolecule();

        return molecule;
    }

    @Override
    public String getStructure() throws IOException {
        // The unbraced if covers the whole inner if/else, so text that is already present is
        // returned as it is, without any export.
        if (StringUtil.IsNullOrEmpty(_molecule)) 
        	if (StringUtil.IsNullOrEmpty(_format)) {
	        	_molecule = MolExporter.exportToFormat(_nativeMolecule, MRV_FORMAT);
	        	_format = MRV_FORMAT;
        	}
        	else {
	        	_molecule = MolExporter.exportToFormat(_nativeMolecule, _format);
	        	// If exporting in the stored format yields nothing, the molecule is exported as
	        	// MRV and the format is switched to match.
	        	if (StringUtil.IsNullOrEmpty(_molecule)) {
		        	_molecule = MolExporter.exportToFormat(_nativeMolecule, MRV_FORMAT);
		        	_format = MRV_FORMAT;
	        	}
        	}
       
        return _molecule;
    }
    @Override
    public String getFormat(){
        return _format;
    }
    @Override
    public String getId() {
        return _id;
    }
    @Override
    public void setId(String id) {
        _id = id;
    }
}
