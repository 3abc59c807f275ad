/*
 * Describes a JSON RPC service by its GET or POST request method and a descriptor URI stored as a
 * property. New descriptors use GET and a JsonServiceHandler. It also hands out per-operation
 * sequence numbers that all instances share.
 */
package beldetia.marvin.services.json;

import beldetia.marvin.services.ServiceDescriptor;

import java.util.HashMap;

public class JsonServiceDescriptor extends ServiceDescriptor {

    public enum Method {
        GET, POST
    };
    
    public static final String DESCRIPTOR_URI = "descriptorUri";

    private Method requestMethod = Method.GET;
 
    private static HashMap<String, Integer> idForOperationName = new HashMap<String, Integer>();
    
    public JsonServiceDescriptor() {
        serviceHandler = new JsonServiceHandler();
    }

    public Method getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(Method requestMethod) {
        this.requestMethod = requestMethod;
    }

    @Override
    public String getSimpleName() {
        return "JSON RPC Service";
    }

    public String getDescriptorURI() {
        return getProperty(DESCRIPTOR_URI);
    }

    public void setDescriptorURI(String descriptorURI) {
        setProperty(DESCRIPTOR_URI, descriptorURI);
    }
    
    /**
     * Counts per operation name from 1. The first call for "add" returns 1 and stores 2, the next
     * returns 2 and stores 3, and each name keeps its own count.
     */
    public static int getId(String operationName){
        if ( idForOperationName.containsKey(operationName) ){
            int id = idForOperationName.get(operationName);
            idForOperationName.put(operationName, id + 1);
            return id;
        }else{
            idForOperationName.put(operationName, 2);
            return 1;
        }
    }
}
