package hardware;

import java.lang.reflect.Method;

/** A camera method found by reflection and the object to call it on (none until one is found). */
public final class ReflectionHelper {
    public static Object receiver;
    public static Method method;

    private ReflectionHelper() {
    }

    public static Object invoke(Method method, Object receiver, Object[] args) {
        try {
            return method.invoke(receiver, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
