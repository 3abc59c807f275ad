package beldetia.marvin.services.httpservice;

import beldetia.marvin.services.HttpTransport;
import beldetia.marvin.services.ServiceException;
import beldetia.marvin.services.ServiceHandler;

import java.net.URI;
import java.net.http.HttpRequest;

/**
 * Sends the arguments as form fields to the URL of the descriptor, by GET or POST as its
 * "method" property says; the result is the body of the answer.
 */
public class HTTPServiceHandler extends ServiceHandler<HTTPServiceDescriptor> {

    public static final String URL = "url";
    /** Comma separated names of the arguments, in order. */
    public static final String ARGUMENTS = "arguments";

    @SuppressWarnings("unchecked")
    @Override
    public <T> T callService(HTTPServiceDescriptor descriptor, Object... arguments) throws ServiceException {
        String[] names = String.valueOf(descriptor.getProperty(ARGUMENTS)).split(",");
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < arguments.length; i++) {
            fields.append(i == 0 ? "" : "&").append(HttpTransport.encode(names[i].trim()))
                    .append('=').append(HttpTransport.encode(arguments[i]));
        }
        String url = descriptor.getProperty(URL);
        HttpRequest request;
        if ("POST".equalsIgnoreCase(descriptor.getProperty("method"))) {
            request = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(fields.toString())).build();
        } else {
            request = HttpRequest.newBuilder(URI.create(url + (url.contains("?") ? "&" : "?") + fields)).GET().build();
        }
        return (T) HttpTransport.send(request);
    }
}
