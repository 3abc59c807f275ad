/*
 * Describes an in-process service, named by a class name stored under the "class" property and
 * paired with a LocalServiceHandler.
 */
package beldetia.marvin.services.localservice;

import beldetia.marvin.services.ServiceDescriptor;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LocalServiceDescriptor extends ServiceDescriptor {
    /**
     * Loaded once from the classpath and shared by every instance through getIcon.
     */
    private static final Icon localServiceIcon = new ImageIcon(LocalServiceDescriptor.class.getResource("/com/beldetia/icons/marvin/service_local24.png"));

    public LocalServiceDescriptor() {
        serviceHandler = new LocalServiceHandler();
    }

    public static final String CLASS      = "class";

    @Override
    public String getSimpleName() {
        return "Local Service";
    }

    public String getClassName() {
        return getProperty(CLASS);
    }

    public void setClassName(String className) {
        setProperty(CLASS, className);
    }

    @Override
    public Icon getIcon() {
        return localServiceIcon;
    }
}
