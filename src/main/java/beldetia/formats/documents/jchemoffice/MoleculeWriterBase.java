package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Enables to add molecules to Office documents. 
 */
abstract class MoleculeWriterBase extends DocumentWriterBase {

	/**
	 * Creates a new instance of {@link MoleculeWriterBase} enabling update a file.
	 * @param filePath the location of the file. If the file does not exist then
	 *  a new file will be created with the specific format.
	 * @throws IOException if a valid OutputStream cannot be opened for the file.
	 */
	protected MoleculeWriterBase(String filePath) throws IOException {
		super(filePath);
	}
	
	/**
	 * Creates a new instance of {@link MoleculeWriterBase}.
	 * @param outputStream the output stream of an Office document.
	 * @throws IOException if a valid OutputStream cannot be opened for the file.
	 */
	protected MoleculeWriterBase(InputStream inputStream, OutputStream outputStream) throws IOException {
		super(inputStream, outputStream);
	}

	/**
	 * Creates a new instance of {@link MoleculeWriterBase}.
	 * @param outputStream the output stream of an Office document.
	 * @throws IOException if a valid OutputStream cannot be opened for the file.
	 */
	protected MoleculeWriterBase(OutputStream outputStream) throws IOException {
		super(outputStream);
	}	
	
	/**
	 * Adds the given molecule to the document in the location given.
	 * @param molecule the molecule added to the location.
	 * @param location the location of where the molecule will be added at.
	 * @throws IOException if an input exception occurred in an overrided method.
	 */
	@Override
	public void addStructure(IMoleculeData molecule, Location location) throws IOException {
		IMoleculeData[] molecules = prepareSingleStructure(molecule);

		addStructuresInternal(molecules, new ReportSettings(location), 1, false);
	}

	/**
	 * Adds the molecule to the current location of the document
	 * @param molecule the molecule added to the location.
	 * @throws IOException if an input exception occurred in an overrided method.
	 */
	@Override
	public void addStructure(IMoleculeData molecule) throws IOException {
		IMoleculeData[] molecules = prepareSingleStructure(molecule);

		addStructuresInternal(molecules, new ReportSettings(getLastLocation()), 1, false);
	}

	/**
	 * Adds the given structure to the document. The document will be set back to the
	 * location of the given structure.
	 * @param molecule the molecule to add.
	 * @param settings the settings of the given molecule.
	 * @throws MolFormatException if the specified molecule cannot be exported into the given format.
	 * @throws IOException if an input exception occurred in an overrided method.
	 */
	@Override
	public void addStructure(IMoleculeData molecule, ISettings settings) throws MolFormatException, IOException {
		IMoleculeData[] molecules = prepareSingleStructure(molecule);
		
		addStructuresInternal(molecules, settings, 1, false);
	}

	private IMoleculeData[] prepareSingleStructure(IMoleculeData molecule) {
		IMoleculeData[] molecules = new IMoleculeData[1];
		molecules[0] = molecule;
		return molecules;
	}

	/**
	 * Adds the given structure and its properties to the document 
	 * in the location given. The document will be set back to the 
	 * location of the given structure.
	 * @param molecule the molecule to add.
	 * @param location the location of where the molecule will be added at.
	 * @throws MolFormatException if the specified molecule cannot be exported into the given format.
	 * @throws IOException if an input exception occurred in an overrided method.
	 */
	@Override
	public void addStructureAndProperties(IMoleculeData molecule, Location location) throws MolFormatException, IOException {
		IMoleculeData[] molecules = prepareSingleStructure(molecule);
		
		addStructuresInternal(molecules, new ReportSettings(location), 1, true);
	}

	/**
	 * Adds the given structure and its properties to the document 
	 * in the location given. The document will be set back to the 
	 * location of the given structure.
	 * @param molecule the molecule to add.
	 * @param settings the settings of the given molecule.
	 * @throws MolFormatException if the specified molecule cannot be exported into the given format.
	 * @throws IOException if an input exception occurred in an overrided method.
	 */
	@Override
	public void addStructureAndProperties(IMoleculeData molecule, ISettings settings) throws MolFormatException, IOException {
		IMoleculeData[] molecules = prepareSingleStructure(molecule);
		
		addStructuresInternal(molecules, settings, 1, true);
    }

	/**
	 * Adds the given structures and their properties to the document 
	 * in the location given. The document will be set back to the location of the given structure.
	 * @param molecules some molecules contains the molecules of this array.
	 * @param location the location of where the molecule will be added at.
	 * @param structurePerPage the number of molecules to contain per page.
	 * @throws IOException if an input exception occurred in an overrided method.
	 */
	@Override
	public void addStructures(IMoleculeData[] molecules, Location location, int structurePerPage) throws IOException {
		// Unlike the single addStructure overloads, every addStructures path passes true, so
		// properties are always written.
		addStructuresInternal(molecules, new ReportSettings(location), structurePerPage, true);
	}

	/**
	 * Adds the given structures and their properties to the document 
	 * in the location given. The document will be set back to the location of the given structure.
	 * @param molecules some molecules contains the molecules of this array.
	 * @param settings the settings of the given molecule.
	 * @param structurePerPage the number of molecules to contain per page.
	 * @throws MolFormatException if the specified molecule cannot be exported into the given format.
	 * @throws IOException if an input exception occurred in an overrided method.
	 */
	@Override
	public void addStructures(IMoleculeData[] molecules, ISettings settings, int structurePerPage) throws MolFormatException, IOException {
		addStructuresInternal(molecules, settings, structurePerPage, true);
	}
	
	/**
	 * Adds the given array of molecules to the document in the location given.
	 * One molecule per page to add.
	 * <p/>Note: It calls {@link #addStructures(IMoleculeData[], Location, int)} method with
	 * <code>structurePerPage=1</code>.
	 * @param molecules some molecules to export.
	 * @param location the location of where the molecules will be added at.
	 * @throws IOException if an input exception occurred in an overrided method.
	 */
	@Override
	public void addStructures(IMoleculeData[] molecules, Location location) throws IOException {
		addStructures(molecules, location, 1);
	}

	/**
	 * Adds the given array of molecules to the document in the location given.
	 * One molecule per page to add.
	 * <p/>Note: It calls {@link #addStructures(IMoleculeData[], Location)} method with
	 * the current location of the document.
	 * @param molecules some molecules to export.
	 * @throws IOException if an input exception occurred in an overrided method.
	 */
	@Override
	public void addStructures(IMoleculeData[] molecules) throws IOException {
		Location location = getLastLocation();
		addStructures(molecules, location);
	}

	/**
	 * Adds the given array of molecules to the document in the location defined by settings.
	 * One molecule per page to add.
	 * <p/>Note: It calls {@link #addStructures(IMoleculeData[], ISettings, int)} method with
	 * <code>structurePerPage=1</code>.
	 * @param molecules some molecules to export.
	 * @param settings the settings of the given molecule.
	 * @throws MolFormatException if the specified molecule cannot be exported into the given format.
	 * @throws IOException if an input exception occurred in an overrided method.
	 */
	@Override
	public void addStructures(IMoleculeData[] molecules, ISettings settings) throws MolFormatException, IOException {
		addStructures(molecules, settings, 1);
	}

	/**
	 * Writes the molecules as tables, and each table starts at the location the previous one
	 * returned. An empty array returns before anything is written, and a structurePerPage of zero
	 * or less counts as 1. With one structure per page, each molecule gets a single-column table;
	 * the keepOnAddingProperties flag decides whether a Name/Value table and a page break follow
	 * it. Without the flag, no page break is added, so the molecules follow one another. With more
	 * per page, the flag is ignored: every table has property columns and ends with a page break.
	 */
	private void addStructuresInternal(IMoleculeData[] molecules, ISettings settings, int structurePerPage, boolean keepOnAddingProperties) 
		throws MolFormatException, IOException
	{
		int size = molecules.length;

		if (size <= 0) 
			return;

		Location newLocation = settings.getLocation();

		if (structurePerPage <= 0)
			structurePerPage = 1;

		if (structurePerPage == 1) {
			for (int loop = 0;loop < size;loop++) {
				// A new ReportSettings is built from newLocation each time, so the table lands
				// where the previous table or page break left off.
				ITableModel tableModel = createTableModel(new IMoleculeData[] { molecules[loop] }, new ReportSettings(newLocation, settings), false);
				newLocation = addTable(tableModel);

				if (keepOnAddingProperties) {
					// Each molecule must return a non-null Molecule here, because its properties
					// are read straight away.
					tableModel = createTableModelForProperties(molecules[loop].getMolecule().properties(), newLocation);
					newLocation = addTable(tableModel);
					addNewSectionTo(newLocation);
				}
			}		
		} else {
			// Example: 7 molecules with 3 per page give frames = 2 (indices 0..2 and 3..5) and
			// remainder = 1 (index 6..6).
			int frames = size / structurePerPage;
			int remainder = size % structurePerPage;
			int shift = structurePerPage - 1;
			int loop = 0;

			// Adding a table to the page by frames
			for (loop = 0;loop < frames;loop++) {
				int start = loop * structurePerPage;
				int end =  start + shift;
				ITableModel tableModel = createTableModel(molecules, start, end, new ReportSettings(newLocation, settings), true);
				newLocation = addTable(tableModel);
				addNewSectionTo(newLocation);
			}

			// Adding the last table to the page
			if (remainder > 0) {
				// After the frame loop, loop equals frames, so this slice starts right after the
				// last full frame. The end index is inclusive.
				ITableModel tableModel = createTableModel(molecules, loop * structurePerPage, loop * structurePerPage + remainder - 1, new ReportSettings(newLocation, settings), true);
				newLocation = addTable(tableModel);
				addNewSectionTo(newLocation);
			}
		}
	}	

	/**
	 * Imports the structures of a specified file and 
	 * adds them to the document.
	 * @param filePath full path of the file to import.
	 * @param structurePerPage the number of molecules to contain per page.
	 * @throws IOException if an I/O error occurs.
	 * @throws MolFormatException if error occurs in the Marvin libraries.
	 */
	@Override
	public void load(String filePath, int structurePerPage) throws MolFormatException, IOException {
		load(filePath, new ReportSettings(), structurePerPage);
	}

	/**
	 * Imports the structures of a specified file and 
	 * inserts them to the document in the location given.
	 * @param filePath the full path of the file to import.
	 * @param settings the settings useful to compile the generated output.
	 * @param structurePerPage the number of molecules to contain per page.
	 * @throws IOException if an I/O error occurs.
	 * @throws MolFormatException if error occurs in the Marvin libraries.
	 */
	@Override
	public void load(String filePath, ISettings settings, int structurePerPage) throws MolFormatException, IOException {
		// The stream is opened outside the try, so a failed open leaves nothing to close. Once
		// open, it is closed even if loading throws.
		InputStream reader = new FileInputStream(new File(filePath));
		try {
			load(reader, settings, structurePerPage);
		} finally {
			reader.close();
		}
	}

	/**
	 * Imports the structures of a specified file and 
	 * adds them to the document.
	 * @param stream the input stream of a molecule array.
	 * @param structurePerPage the number of molecules to contain per page.
	 * @throws IOException if an I/O error occurs.
	 * @throws MolFormatException if error occurs in the Marvin libraries.
	 */
	@Override
	public void load(InputStream stream, int structurePerPage) throws MolFormatException, IOException {
		load(stream, new ReportSettings(), structurePerPage);
	}

	/**
	 * Imports the structures of a specified file and 
	 * inserts them to the document in the location given.
	 * @param stream the input stream of a molecule array.
	 * @param settings the settings useful to compile the generated output.
	 * @param structurePerPage the number of molecules to contain per page.
	 * @throws IOException if an I/O error occurs.
	 * @throws MolFormatException if error occurs in the Marvin libraries.
	 */
	@Override
	public void load(InputStream stream, ISettings settings, int structurePerPage) throws MolFormatException, IOException {
		// molImporter stays null if the constructor throws, which is why the finally block checks
		// before closing.
		MolImporter molImporter = null;

		try {
			molImporter = new MolImporter(stream);
			MoleculeIterator iterator = molImporter.getMoleculeIterator();
			ArrayList<IMoleculeData> moleculeDatas = new ArrayList<IMoleculeData>();

			// The whole stream is read into memory before any table is added.
			while (iterator.hasNext()) {
				Molecule molecule = iterator.next();
				moleculeDatas.add(new MoleculeData(molecule));
			}

			IMoleculeData[] moleculeDataArray = moleculeDatas.toArray(new MoleculeData[moleculeDatas.size()]);
			addStructures(moleculeDataArray, settings, structurePerPage);
		} finally {
			if (molImporter != null)
				molImporter.close();
		}
	}

	/**
	 * Builds a 2-column Name/Value table with one header row plus one row per property key.
	 * Example: 3 properties give 4 rows.
	 */
	protected ITableModel createTableModelForProperties(MPropertyContainer properties, Location location) {
		// +1, to display the header of the table.
		int moleculePropertiesCount = properties.getPropList().size();
		ITableModel tableModel = createTableModel(moleculePropertiesCount + 1, 2);
		tableModel.getSettings().setLocation(location);
		
		ITableCell name = tableModel.getItem(0, 0);
		name.getData().Assign("Name");
		name.getFormat().Assign(DefinedCellFormats.Header);
		
		ITableCell value = tableModel.getItem(0, 1);
		value.getData().Assign("Value");
		value.getFormat().Assign(DefinedCellFormats.Header);

		String keys[] = properties.getKeys();
		int index = 1;
		
		for (String key : keys) {
			name = tableModel.getItem(index, 0);
			value = tableModel.getItem(index, 1);
			
			// The index starts at 1, so the first property row is Row1 and later rows alternate
			// with Row2.
			final ICellFormat rowFormat = ((index % 2) == 1) ? DefinedCellFormats.Row1 : DefinedCellFormats.Row2;
			name.getData().Assign(key);
			name.getFormat().Assign(rowFormat);

			value.getData().Assign(MPropHandler.convertToString(properties, key));
			value.getFormat().Assign(rowFormat);
			
			index++;
		}
		
		return tableModel;
	}

	/**
	 * The from and to bounds are both inclusive, so from = 3 and to = 5 copy 3 molecules.
	 */
	protected ITableModel createTableModel(IMoleculeData[] moleculeDatas, int from, int to, ISettings settings, boolean writeOutProperties) throws MolFormatException {
		IMoleculeData[] subset = new IMoleculeData[to - from + 1];

		for (int index = from; index <= to; index++) {
			subset[index - from] = moleculeDatas[index];
		}

		return createTableModel(subset, settings, writeOutProperties); 
	}

	/**
	 * Changes the given Location in place: it moves to the top-left of the next page. The callers
	 * pass the object addTable returned and reuse it for the next table.
	 */
	protected void addNewSectionTo(Location location) throws IOException {
		location.setX(0);
		location.setY(0);
		location.setPageNumber(location.getPageNumber() + 1);
	}

	/**
	 * With writeOutProperties, the header row is "Structure" followed by every property key of the
	 * given molecules, without duplicates, in first-seen order. The set removes duplicates and the
	 * list keeps the order. A property named "Structure" therefore never gets a column of its own.
	 * Column 0 holds the molecule itself.
	 */
	protected ITableModel createTableModel(IMoleculeData[] moleculeDatas, ISettings settings, boolean writeOutProperties) 
			throws MolFormatException 
	{
		List<String> values = new ArrayList<String>();
		Set<String> keys = new HashSet<String>();

		// Adding the column names to the table (in case of writing out properties to the document too)
		if (writeOutProperties) {
			keys.add("Structure");
			values.add("Structure");

			for (IMoleculeData moleculeData : moleculeDatas) {
				final String moleculeProperties[] = moleculeData.getMolecule().properties().getKeys();
				
				for (String s : moleculeProperties) {
					if (keys.add(s)) {
						values.add(s);
					}
				}
			}
		}

		// One extra row for the header. Example: 3 molecules whose keys are {a,b} and {b,c} give a
		// 4 x 4 table (Structure, a, b, c).
		int maxRows = writeOutProperties ? moleculeDatas.length + 1 : moleculeDatas.length;
		int maxCols = writeOutProperties ? values.size() : 1;

		ITableModel tableModel = createTableModel(maxRows, maxCols);
		// The settings are copied onto the new table model, so its location is the one the caller
		// passed.
		tableModel.getSettings().CopyFrom(settings);
		int rowCounter = 0;

		// Adding the headers of the table to the document.
		if (writeOutProperties) {
			for (int headerIndex = 0; headerIndex < values.size(); headerIndex++) {
				ITableCell cell = tableModel.getItem(rowCounter, headerIndex);
				cell.getData().Assign(values.get(headerIndex));
				cell.getFormat().Assign(DefinedCellFormats.Header);
			}

			rowCounter++;
		}

		// Adding the rows of the table to the document.
		for (IMoleculeData moleculeData : moleculeDatas) {
			tableModel.getItem(rowCounter, 0).getData().Assign(moleculeData);
			
			if (writeOutProperties) {
				MPropertyContainer props = moleculeData.getMolecule().properties();

				for (int colIndex = 1; colIndex < maxCols; colIndex++) {
					ITableCell cell = tableModel.getItem(rowCounter, colIndex);

					// Data rows start at 1 when there is a header, so the first molecule row gets
					// Row1 and the rows then alternate.
					final ICellFormat rowFormat = ((rowCounter % 2) == 1) ? DefinedCellFormats.Row1 : DefinedCellFormats.Row2;
					cell.getFormat().Assign(rowFormat);

					// the value of this column's header property, if the molecule has it
					MProp prop = props.get(values.get(colIndex));
					
					// A molecule without this property leaves the cell empty, but the cell still
					// gets the row format, so the stripes have no gaps.
					if (prop != null) {
						final String property = prop.getPropValue().toString();
						cell.getData().Assign(property);
					}
				}
			}

			rowCounter++;
		}
		
		return tableModel;
	}

	/**
	 * The document is marked before each table is adapted. The returned location is where the next
	 * content must go.
	 */
	@Override
	public Location addTable(ITableModel table) throws IOException {
		signDocumentAsJCODocument();
		ITableAdapter adapter = createTableAdapter(table);
		adapter.adapt();
		return adapter.getNextLocation();
	}

	protected abstract Location getLastLocation();
	protected abstract ITableAdapter createTableAdapter(ITableModel table) throws IOException;
	protected abstract void signDocumentAsJCODocument() throws IOException;
}
