/*
 * Turns a call on a SOAP service into an HTTP POST and turns the reply into Java values.
 * callService walks the WSDL from the descriptor's service and port to the port's address, binding
 * and portType, and to the part names of the input message, with each lookup going through find
 * and localName. It then builds an RPC-style SOAP 1.1 envelope with one child element per
 * argument, posts it, and maps the element children of the reply's first Body element onto the
 * descriptor's return types through convert. Both the WSDL and the reply are read by parse.
 */
package beldetia.marvin.services.soap;

import beldetia.marvin.services.HttpTransport;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceException;
import beldetia.marvin.services.ServiceHandler;

import java.io.IOException;
import java.io.StringReader;
import java.lang.invoke.MethodType;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Calls the operation named by METHOD_NAME, RPC style: reads the WSDL for the address of the
 * descriptor's service and port, the SOAP action and the names of the input parts, posts a SOAP
 * 1.1 envelope there and reads the answer's parts as the descriptor's return types.
 */
public class SoapServiceHandler extends ServiceHandler<SoapServiceDescriptor> {

    private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    @SuppressWarnings("unchecked")
    @Override
    public <T> T callService(SoapServiceDescriptor descriptor, Object... arguments) throws ServiceException {
        String operation = descriptor.getProperty(ServiceDescriptor.METHOD_NAME);
        try {
            Element wsdl = parse(new InputSource(descriptor.getWsdlURI())).getDocumentElement();
            Element port = find(find(wsdl, "service", descriptor.getWebServiceName()), "port", descriptor.getPortName());
            // The endpoint URL comes from the first element named address, in any namespace, under
            // the port.
            String location = ((Element) port.getElementsByTagNameNS("*", "address").item(0)).getAttribute("location");
            // A QName attribute such as binding="tns:StockBinding" is matched by its local part
            // only, StockBinding, because find compares plain name attributes.
            Element binding = find(wsdl, "binding", localName(port.getAttribute("binding")));
            // The soapAction is carried by the operation element found under the binding's
            // wsdl:operation. When there is none, action is null and the request sends an empty
            // quoted SOAPAction header.
            Element action = (Element) find(binding, "operation", operation).getElementsByTagNameNS("*", "operation").item(0);
            Element portType = find(wsdl, "portType", localName(binding.getAttribute("type")));
            Element input = (Element) find(portType, "operation", operation).getElementsByTagNameNS(WSDL_NS, "input").item(0);
            NodeList parts = find(wsdl, "message", localName(input.getAttribute("message"))).getElementsByTagNameNS(WSDL_NS, "part");

            StringBuilder envelope = new StringBuilder("<soapenv:Envelope xmlns:soapenv=\"" + ENVELOPE_NS + "\"><soapenv:Body>");
            envelope.append("<ns:").append(operation).append(" xmlns:ns=\"").append(escape(descriptor.getNameSpace())).append("\">");
            for (int i = 0; i < arguments.length; i++) {
                String part = ((Element) parts.item(i)).getAttribute("name");
                envelope.append('<').append(part).append('>').append(escape(arguments[i])).append("</").append(part).append('>');
            }
            envelope.append("</ns:").append(operation).append("></soapenv:Body></soapenv:Envelope>");
            HttpRequest request = HttpRequest.newBuilder(URI.create(location))
                    .header("Content-Type", "text/xml; charset=utf-8")
                    .header("SOAPAction", "\"" + (action == null ? "" : action.getAttribute("soapAction")) + "\"")
                    .POST(HttpRequest.BodyPublishers.ofString(envelope.toString())).build();

            HttpResponse<String> response = HttpTransport.exchange(request);
            // Status 500 is let through because SOAP 1.1 reports a Fault with that status, and
            // that body is parsed below. Any other status from 400 up ends the call, with the body
            // in the message.
            if (response.statusCode() >= 400 && response.statusCode() != 500) {
                throw new ServiceException("HTTP " + response.statusCode() + ": " + response.body());
            }
            Document answer = parse(new InputSource(new StringReader(response.body())));
            Element result = elements(answer.getElementsByTagNameNS(ENVELOPE_NS, "Body").item(0)).get(0);
            if ("Fault".equals(result.getLocalName()) && ENVELOPE_NS.equals(result.getNamespaceURI())) {
                throw new ServiceException(result.getElementsByTagNameNS("*", "faultstring").item(0).getTextContent());
            }
            List<Element> values = elements(result);
            Class<?>[] types = descriptor.getReturnTypes();
            Object[] results = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                results[i] = convert(values.get(i).getTextContent(), types[i]);
            }
            // A single return type gives the bare value, for example Integer 42. No return types,
            // or several, give the Object array itself.
            return (T) (results.length == 1 ? results[0] : results);
        } catch (ParserConfigurationException | SAXException | IOException | ReflectiveOperationException e) {
            throw new ServiceException(e);
        }
    }

    private static Document parse(InputSource source) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // External entities and the external DTD are not loaded. A factory that does not support
        // one of these features throws ParserConfigurationException, which callService wraps in a
        // ServiceException.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder().parse(source);
    }

    /** The WSDL element of the given kind (service, port, binding...) and name under parent. */
    private static Element find(Element parent, String kind, String name) throws ServiceException {
        // getElementsByTagNameNS searches all descendants in document order, not only children.
        // The first element whose name attribute matches exactly is returned.
        NodeList candidates = parent.getElementsByTagNameNS(WSDL_NS, kind);
        for (int i = 0; i < candidates.getLength(); i++) {
            Element candidate = (Element) candidates.item(i);
            if (candidate.getAttribute("name").equals(name)) {
                return candidate;
            }
        }
        throw new ServiceException("No wsdl:" + kind + " named " + name);
    }

    private static String localName(String qualifiedName) {
        // With no colon, indexOf gives -1, so the whole name is kept: "Quote" stays "Quote", while
        // "tns:Quote" becomes "Quote".
        return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
    }

    private static List<Element> elements(Node parent) {
        List<Element> elements = new ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                elements.add((Element) child);
            }
        }
        return elements;
    }

    private static String escape(Object value) {
        // Ampersands are replaced first so the entities made by the later replacements are not
        // escaped again: "<" becomes "&lt;", not "&amp;lt;".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The text as the type: itself if it is one, else the (boxed) type's valueOf(String). */
    private static Object convert(String text, Class<?> type) throws ReflectiveOperationException {
        if (type.isInstance(text)) {
            return text;
        }
        // wrap maps a primitive to its box, so int.class leads to Integer.valueOf(" 42 ".trim()),
        // which gives 42. A type with no public valueOf(String) raises NoSuchMethodException,
        // which callService wraps.
        Class<?> boxed = MethodType.methodType(type).wrap().returnType();
        return boxed.getMethod("valueOf", String.class).invoke(null, text.trim());
    }
}
