package beldetia.marvin.services;

/**
 * A service call failed: the service reported an error or could not be reached.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
