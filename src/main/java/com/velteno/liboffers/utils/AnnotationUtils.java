package com.velteno.liboffers.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;

/**
 * Releases the static state of the generated ("_") classes: their process-wide instances are
 * cleared, so the next session builds fresh ones.
 */
public final class AnnotationUtils {

    private AnnotationUtils() {}

    /**
     * Clears the static, non-final object fields of generatedClass, then does the same for the
     * generated class of every object held in the fields of object, and so on down.
     */
    public static void releaseStaticPropertiesForAnnotatedObject(Object object, Class<?> generatedClass) {
        release(object, generatedClass, new IdentityHashMap<Object, Boolean>());
    }

    private static void release(Object object, Class<?> generatedClass, IdentityHashMap<Object, Boolean> seen) {
        if (object == null || seen.put(object, Boolean.TRUE) != null) {
            return;
        }
        try {
            for (Field field : generatedClass.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
            for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value != null && value.getClass().getName().endsWith("_")) {
                        release(value, value.getClass(), seen);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            OffersLog.e("Offers", "Unable to release static state of " + generatedClass.getName() + ": " + e);
        }
    }
}
