package beldetia.marvin.services;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Describes a service by its settings (properties) and holds the handler that calls it.
 */
public abstract class ServiceDescriptor {

    /** Name of the method or operation the local, JSON-RPC and SOAP services call. */
    public static final String METHOD_NAME = "methodName";

    protected ServiceHandler<? extends ServiceDescriptor> serviceHandler;

    private final Map<String, String> properties = new HashMap<String, String>();

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    @SuppressWarnings("unchecked")
    public ServiceHandler<ServiceDescriptor> getServiceHandler() {
        return (ServiceHandler<ServiceDescriptor>) serviceHandler;
    }

    public abstract String getSimpleName();

    public Icon getIcon() {
        return null;
    }
}
