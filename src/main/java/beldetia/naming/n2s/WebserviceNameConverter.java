package beldetia.naming.n2s;

import beldetia.naming.Bridge;
import beldetia.naming.NameConverter;
import beldetia.naming.n2s.util.FormatRecognizer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Converts names with a web service. The service's address is the setting {@value #URL_PROPERTY} (a system
 * property); the name is appended URL-encoded and the answer's body is the structure as SMILES. No service is
 * configured by default.
 */
public class WebserviceNameConverter implements NameConverter, FormatRecognizer {
    public static final String URL_PROPERTY = "beldetia.naming.webservice.url";

    /**
     * The last converter registered; it only prevents registering the same address twice in a row.
     */
    private static WebserviceNameConverter registered;

    private final String url;

    WebserviceNameConverter(String url) {
        this.url = url;
    }

    /**
     * Registers the converter of the configured web service in {@link Bridge}, once for each address.
     */
    public static synchronized void update() {
        String url = System.getProperty(URL_PROPERTY);
        // An empty property counts as none. Bridge has no removal, so after a change of address
        // the earlier converter stays registered.
        if (url != null && !url.isEmpty() && (registered == null || !registered.url.equals(url))) {
            registered = new WebserviceNameConverter(url);
            Bridge.register(registered);
        }
    }

    @Override
    public String convert(String name) {
        try {
            // The address is a plain prefix, so it must end where the name belongs; URLEncoder
            // turns spaces into '+'.
            HttpURLConnection connection = (HttpURLConnection) new URL(url
                    + URLEncoder.encode(name, StandardCharsets.UTF_8.name())).openConnection();
            // Any status other than 200 counts as an unknown name.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                String smiles = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                return smiles.isEmpty() ? null : smiles;
            }
        } catch (IOException e) {
            // Network and I/O failures give null too, the same as an unknown name.
            return null;
        }
    }

    @Override
    public boolean recognize(String name) {
        return convert(name) != null;
    }
}
