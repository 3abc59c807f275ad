package beldetia.marvin.services;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Keeps at most one call in flight per handler. Each new call cancels the pending or running one
 * before it is submitted.
 */
public abstract class ServiceHandler<DT extends ServiceDescriptor> {

    /**
     * Runs the service calls in the background on at most two threads.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
    private Future<?> task;
    private final Object lock = new Object();

    public <T> void callService(DT descriptor, AsyncCallback<T> handler, Object... arguments) {
        // Cancel and submit happen under one lock, so concurrent callers cannot leave two live
        // tasks.
        synchronized (lock){
            cancelPrevious();
            Runnable runnable = createRunnable(descriptor, handler, arguments);
            task = executor.submit(runnable);
        }
    }

    private void cancelPrevious() {
        if (task == null) {
            return;
        }
        // Interrupts a running call. purge then drops cancelled tasks still waiting in the queue.
        task.cancel(true);
        executor.purge();
        task = null;
    }

    private <T> Runnable createRunnable(final DT descriptor, final AsyncCallback<T> handler, final Object... arguments){
        return new Runnable() {
            @Override
            public void run() {
                try {
                    T result = callService(descriptor, arguments);
                    // a cancelled call delivers nothing
                    if (!Thread.currentThread().isInterrupted()) {
                        handler.onSuccess(result);
                    }
                } catch (ServiceException e) {
                    // An interrupt caused by cancellation ends the call silently. Only other
                    // failures reach the handler.
                    if (e.getCause() instanceof InterruptedException || Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    handler.onFailure(e);
                }
            }
        };

    }

    /**
     * implement the connection between the service client and the service servant
     *
     * @param descriptor The service to be called
     * @param arguments The arguments of the call
     *
     * @return the result of the call
     *
     * @throws ServiceException
     */
    public abstract <T> T callService(DT descriptor, Object... arguments) throws ServiceException;

}
