package beldetia.formats.documents.jchemoffice;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A document that is written on close: to the file it was opened from (the file is opened for writing only then,
 * after it was read) or to the output stream given.
 */
abstract class DocumentWriterBase extends DocumentBase implements IDocumentWriter {
    private OutputStream _outputStream;
    private final boolean _ownsOutputStream;

    protected DocumentWriterBase(String filePath) throws IOException {
        super(filePath);
        _ownsOutputStream = true;
    }

    protected DocumentWriterBase(InputStream inputStream, OutputStream outputStream) throws IOException {
        super(inputStream);
        _outputStream = outputStream;
        _ownsOutputStream = false;
    }

    protected DocumentWriterBase(OutputStream outputStream) throws IOException {
        super(new ByteArrayInputStream(new byte[0]));
        _outputStream = outputStream;
        _ownsOutputStream = false;
    }

    protected OutputStream getOutputStream() throws IOException {
        if (_outputStream == null) {
            _outputStream = new FileOutputStream(getFilePath());
        }
        return _outputStream;
    }

    /**
     * Creates an empty table of rows x cols cells to fill and pass to {@link #addTable(ITableModel)}.
     */
    @Override
    public ITableModel createTableModel(int rowCount, int columnCount) {
        return new TableModel(rowCount, columnCount);
    }

    @Override
    public void close() throws IOException {
        if (_outputStream != null) {
            if (_ownsOutputStream) {
                _outputStream.close();
            } else {
                _outputStream.flush();
            }
        }
        super.close();
    }
}
