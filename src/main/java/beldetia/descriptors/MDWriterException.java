/*
 * Exception for errors in molecular descriptor writing; the no-argument form supplies a fixed
 * default message.
 */
package beldetia.descriptors;

public class MDWriterException extends Exception {

    public MDWriterException() {
		super("An error occurred in MolecularDescriptorWriter");
    }
    
    public MDWriterException(String msg) {
        super(msg);
    }
    
    public MDWriterException(String msg, Throwable cause) {
    	super(msg, cause);
    }
}
