/*
 * Exception for errors in molecular descriptor reading; the no-argument form supplies a fixed
 * default message.
 */
package beldetia.descriptors;

public class MDReaderException extends Exception {

    public MDReaderException() {
		super("An error occurred in MDReader");
    }
    
    public MDReaderException(String msg) {
        super(msg);
    }
    
    public MDReaderException(String msg, Throwable cause) {
    	super(msg, cause);
    }
}
