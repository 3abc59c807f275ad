package beldetia.marvin.services.json;

import beldetia.marvin.services.HttpTransport;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceException;
import beldetia.marvin.services.ServiceHandler;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.Map;

/**
 * Sends a JSON-RPC 2.0 request for the operation named by METHOD_NAME to the descriptor URI, as a
 * POST body or as GET query fields (jsonrpc, method, params, id); the result is the answer's
 * "result", an answer's "error" becomes a ServiceException.
 */
public class JsonServiceHandler extends ServiceHandler<JsonServiceDescriptor> {

    @SuppressWarnings("unchecked")
    @Override
    public <T> T callService(JsonServiceDescriptor descriptor, Object... arguments) throws ServiceException {
        String operation = descriptor.getProperty(ServiceDescriptor.METHOD_NAME);
        int id = JsonServiceDescriptor.getId(operation);
        String params = Json.write(arguments);
        URI uri = URI.create(descriptor.getDescriptorURI());
        HttpRequest request;
        if (descriptor.getRequestMethod() == JsonServiceDescriptor.Method.POST) {
            String body = "{\"jsonrpc\":\"2.0\",\"method\":" + Json.write(operation) + ",\"params\":" + params
                    + ",\"id\":" + id + "}";
            request = HttpRequest.newBuilder(uri).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        } else {
            request = HttpRequest.newBuilder(URI.create(uri + "?jsonrpc=2.0&method=" + HttpTransport.encode(operation)
                    + "&params=" + HttpTransport.encode(params) + "&id=" + id)).GET().build();
        }
        String answer = HttpTransport.send(request);
        Map<String, Object> response;
        try {
            response = (Map<String, Object>) Json.read(answer);
        } catch (RuntimeException e) {
            throw new ServiceException("Not a JSON-RPC answer: " + answer);
        }
        Object error = response.get("error");
        if (error != null) {
            throw new ServiceException(String.valueOf(error instanceof Map ? ((Map<?, ?>) error).get("message") : error));
        }
        return (T) response.get("result");
    }
}
