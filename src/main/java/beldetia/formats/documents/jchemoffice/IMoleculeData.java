/*
 * A molecule kept as text with a format and an id, readable either as a parsed Molecule or as the
 * structure string.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;

import java.io.IOException;

public interface IMoleculeData {
	public boolean IsEmpty();
    public Molecule getMolecule() throws MolFormatException;
    public Molecule createMolecule() throws MolFormatException ;
    public String getStructure() throws IOException ;
    public String getFormat();
    public String getId() ;
    public void setId(String id); 
}
