/*
 * Base for documents that are either read from an existing source or started fresh, and it records
 * which case applies. The path constructor opens the file only if it already exists, and the
 * stream constructor peeks at one byte to tell an empty stream from real content. Subclasses read
 * through getInputStream, which stays null for a new document, and close releases the stream when
 * there is one.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

abstract class DocumentBase
{
	 /// <summary>
    /// The property name what file has been created by JChemOffice.
    /// </summary>
    protected static String IS_JCO_DOCUMENT = "IsJCODocument";
	
    /**
     * Null whenever the document is new, so close and finalize have nothing to release in that
     * case.
     */
    private InputStream _inputStream;

    protected DocumentBase(String filePath) throws IOException {	    
        if (StringUtil.IsNullOrEmpty(filePath)) {
            throw new IOException("File name is empty!");
        }
        _filePath = filePath;
        File file = new File(filePath);
        if (file.exists()) {
        	_inputStream = new FileInputStream(filePath);
            _isDocumentNew = false;
        }
        else {
            _isDocumentNew = true;
        }
    }

    protected DocumentBase(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new IOException("The input stream is null!");
        }
        
        // Reading one byte and unreading it shows whether the stream is empty without losing that
        // byte for later readers, who still see the stream from its start.
        PushbackInputStream stream = new PushbackInputStream(inputStream);
        int first = stream.read();
        if (first == -1) {
            _isDocumentNew = true;
        }
        else {
            stream.unread(first);
            _inputStream = stream;
            _isDocumentNew = false;
        }
        
    }

    /// <summary>
    /// The path of the file.
    /// </summary>
    private String _filePath = StringUtil.Empty;
    protected String getFilePath() {
    	return _filePath;
    }

    /// <summary>
    /// Returns if the document is a new, empty document.
    /// </summary>
    private boolean _isDocumentNew;
    protected boolean IsDocumentNew() {
    	return _isDocumentNew;
    }
    
    protected InputStream getInputStream() {
        return _inputStream;
    }
    
    public void close() throws IOException {
    	if (_inputStream != null) {
    		try {
    			_inputStream.close();
    		}
    		catch (IOException exception) {
            throw new IOException("Could not close the input stream!", exception);
		    }
    	}
    }
    
    @Override
    public void finalize() throws Throwable { 
    	close();
    	super.finalize();
    }
}
