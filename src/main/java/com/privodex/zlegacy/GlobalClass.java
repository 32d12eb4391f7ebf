package com.privodex.zlegacy;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * Reflection helpers that answer null instead of throwing.
 */
public class GlobalClass {

    /**
     * The class with the given name, or null when there is none.
     */
    public static Class forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The class's public constructor taking the given types, or null when the class is null or
     * has no such constructor.
     */
    public static Constructor<?> getConstructor(Class<?> cls, Class<?>... parameterTypes) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getConstructor(parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * A new instance made with the constructor, or null when it fails.
     */
    public static Object newInstance(Constructor<?> constructor, Object... arguments) {
        try {
            return constructor.newInstance(arguments);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
