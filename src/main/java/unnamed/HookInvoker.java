package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls a method found by reflection; the receiver is null for a static method. */
public final class HookInvoker {

    private HookInvoker() {}

    public static Object invokeHook(Method method, Object receiver, Object[] args)
            throws InvocationTargetException, IllegalAccessException {
        return method.invoke(receiver, args);
    }
}
