/*
 * Describes a SOAP RPC service by its WSDL URI, namespace, web service name and port name. Each of
 * these is stored as a descriptor property under the keys below, while the expected return types
 * are kept in a field. New descriptors use a SoapServiceHandler.
 */
package beldetia.marvin.services.soap;

import beldetia.marvin.services.ServiceDescriptor;

public class SoapServiceDescriptor extends ServiceDescriptor {

    public SoapServiceDescriptor() {
        serviceHandler = new SoapServiceHandler();
    }

    public static final String WSDL         = "wsdl";
    public static final String NAMESPACE    = "namespace";
    /**
     * The stored key is "webservice", not the constant's name, so saved properties use that
     * string.
     */
    public static final String SERVICE      = "webservice";
    public static final String PORT         = "port";
   
    /**
     * Starts as an empty array, not null. setReturnTypes keeps the given array itself, so later
     * changes to it show through getReturnTypes.
     */
    private Class<?>[] returnTypes = new Class<?>[0];

    public String getWsdlURI() {
        return getProperty(WSDL);
    }

    public void setWsdlURI(String wsdlURI) {
        setProperty(WSDL, wsdlURI);
    }

    public String getNameSpace() {
        return getProperty(NAMESPACE);
    }

    public void setNameSpace(String nameSpace) {
        setProperty(NAMESPACE, nameSpace);
    }

    public String getWebServiceName() {
        return getProperty(SERVICE);
    }

    public void setWebServiceName(String webServiceName) {
        setProperty(SERVICE, webServiceName);
    }

    public String getPortName() {
        return getProperty(PORT);
    }

    public void setPortName(String portName) {
        setProperty(PORT, portName);
    }

    public Class<?>[] getReturnTypes() {
        return returnTypes;
    }

    public void setReturnTypes(Class<?>[] returnTypes) {
        this.returnTypes = returnTypes;
    }
    
    @Override
    public String getSimpleName() {
        return "SOAP RPC Service";
    }

}
