/*
 * Gives access by name to an object's fields, including private ones declared in a superclass; a
 * failure to find or set a field is thrown to the caller.
 */
package com.belnevel.symphony;

import java.lang.reflect.Field;

/**
 * Reads and writes private fields, looked up in the object's class and then its superclasses.
 */
public class ReflectionHelper {
    public static Object getField(Object object, String name) throws Exception {
        return findField(object.getClass(), name).get(object);
    }

    public static void setField(Object object, String name, Object value) throws Exception {
        findField(object.getClass(), name).set(object, value);
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only a class's own fields, so the loop walks up the superclasses,
        // and the first class that declares the name wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        // Thrown once no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
