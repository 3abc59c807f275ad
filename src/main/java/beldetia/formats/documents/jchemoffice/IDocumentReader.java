/*
 * Reads the structures embedded in a document, each paired with its location as a MoleculeMap.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.ArrayList;

public interface IDocumentReader
{
    ArrayList<MoleculeMap> getAllStructures() throws Exception ;
    boolean isDocumentJCO();
    MoleculeMap isObjectJCO(Object contentObject);    
}
