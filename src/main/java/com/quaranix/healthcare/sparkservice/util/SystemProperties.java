/*
 * Gives static get, getInt and set access to android.os.SystemProperties through reflection. The
 * class is looked up once, when this class is initialized. If it is absent the field is null,
 * every lookup fails inside its try block and the caller gets its default, while set does nothing.
 */
package com.quaranix.healthcare.sparkservice.util;

import java.lang.reflect.Method;

/**
 * This class provides a way to retrieve system properties from a hidden class.
 * <p>
 * Since this utilizes reflection, these methods return the default value when exceptions are thrown.
 */
public class SystemProperties {
    private static final Class systemPropertiesClass = loadSystemPropertiesClass();

    /**
     * Get the String value for the given key.
     * @param key Key of the property of which to retrieve the value of.
     * @param defaultValue The default value to  be returned if an issue occurs fetching the value.
     */
    public static String get(String key, String defaultValue) {
        String result = defaultValue;
        try {
            // The Method is looked up again on every call, and null is passed to invoke because
            // the target is static.
            Method get = systemPropertiesClass.getMethod("get", String.class, String.class);
            result = (String) get.invoke(null, key, defaultValue);
        } catch (Exception ex) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Get the int value for the given key.
     * @see #get(String, String)
     * @param key The key to get the value of
     * @param defaultValue The value returned if there is an issue fetching the value
     */
    public static int getInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            Method getInt = systemPropertiesClass.getMethod("getInt", String.class, int.class);
            // The Integer result is unboxed here; any failure leaves defaultValue in place.
            result = (Integer) getInt.invoke(null, key, defaultValue);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Every failure, including a missing class, is ignored, so the caller cannot tell whether the
     * value was written.
     */
    public static void set(String key, String val) {
        try {
            Method set = systemPropertiesClass.getMethod("set", String.class, String.class);
            set.invoke(null, key, val);
        } catch (Exception ignored) {
        }
    }

    private static Class loadSystemPropertiesClass() {
        Class clazz = null;
        try {
            clazz = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException ignored) {
        }
        return clazz;
    }
}
