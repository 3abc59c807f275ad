package beldetia.marvin.services.localservice;

import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceException;
import beldetia.marvin.services.ServiceHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Runs the public method named by the descriptor's METHOD_NAME property of the class it names,
 * in this JVM; an instance method runs on a new instance made by the no-argument constructor.
 */
public class LocalServiceHandler extends ServiceHandler<LocalServiceDescriptor> {

    @SuppressWarnings("unchecked")
    @Override
    public <T> T callService(LocalServiceDescriptor descriptor, Object... arguments) throws ServiceException {
        String methodName = descriptor.getProperty(ServiceDescriptor.METHOD_NAME);
        try {
            Class<?> serviceClass = Class.forName(descriptor.getClassName());
            for (Method method : serviceClass.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == arguments.length) {
                    Object target = Modifier.isStatic(method.getModifiers())
                            ? null : serviceClass.getDeclaredConstructor().newInstance();
                    return (T) method.invoke(target, arguments);
                }
            }
            throw new ServiceException("No method " + methodName + " with " + arguments.length
                    + " arguments in " + serviceClass.getName());
        } catch (InvocationTargetException e) {
            throw new ServiceException(e.getCause());
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new ServiceException(e);
        }
    }
}
