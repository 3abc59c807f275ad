/*
 * Describes an HTTP service; each new descriptor sets its method property to GET and pairs with an
 * HTTPServiceHandler.
 */
package beldetia.marvin.services.httpservice;

import beldetia.marvin.services.ServiceDescriptor;

public class HTTPServiceDescriptor extends ServiceDescriptor {

    public HTTPServiceDescriptor() {
        setProperty("method", "GET");
        serviceHandler = new HTTPServiceHandler();
    }

    @Override
    public String getSimpleName() {
        return "HTTP Service";
    }
}
