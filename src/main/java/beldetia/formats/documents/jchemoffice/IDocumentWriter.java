/*
 * Writes molecules and tables into a document. Structures are added one at a time or as arrays,
 * and each is placed by an explicit Location, by an ISettings that carries the location and image
 * options, or by neither. The array overloads may also take an indexBase. load opens an existing
 * document from a path or a stream at a start line. Tables are built with createTableModel and
 * inserted by addTable, which returns their Location, and close releases the document.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;

import java.io.IOException;
import java.io.InputStream;

public interface IDocumentWriter
{
    void addStructure(IMoleculeData moleculeData, Location location) throws MolFormatException, IOException;
    void addStructure(IMoleculeData moleculeData) throws MolFormatException, IOException;
    void addStructure(IMoleculeData moleculeData, ISettings settings) throws MolFormatException, IOException;
    void addStructureAndProperties(IMoleculeData moleculeData, Location location) throws MolFormatException, IOException;
    void addStructureAndProperties(IMoleculeData moleculeData, ISettings settings) throws MolFormatException, IOException;
    void addStructures(IMoleculeData[] moleculeDatas, Location location, int indexBase) throws MolFormatException, IOException;
    void addStructures(IMoleculeData[] moleculeDatas, ISettings settings, int indexBase) throws MolFormatException, IOException;
    void addStructures(IMoleculeData[] moleculeDatas, Location location) throws MolFormatException, IOException;
    void addStructures(IMoleculeData[] moleculeDatas) throws MolFormatException, IOException;
    void addStructures(IMoleculeData[] moleculeDatas, ISettings settings) throws MolFormatException, IOException;
    void load(String filePath, int startLine) throws  MolFormatException, IOException;
    void load(String filePath, ISettings settings, int startLine) throws  MolFormatException, IOException;
    void load(InputStream stream, int startLine) throws  MolFormatException, IOException;
    void load(InputStream stream, ISettings settings, int startLine) throws  MolFormatException, IOException;
    
    ITableModel createTableModel(int rowCount, int columnCount);
    Location addTable(ITableModel tableData) throws IOException;

    void close() throws IOException;
}
