package beldetia.marvin.services;

/**
 * Receives the result of an asynchronous service call, on the worker thread that made it.
 */
public interface AsyncCallback<T> {

    void onSuccess(T result);

    void onFailure(ServiceException exception);
}
