/*
 * Reads an Android system property by reflection on android.os.SystemProperties, loaded through
 * the given context's class loader, and returns def when the lookup fails.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Utilities for reading from system properties.
 */

public class SystemPropertyReader {

    public static String getSystemProperty(Context context,
                                           String key,
                                           String def) {
        String ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemPropertiesClass = cl.loadClass("android.os.SystemProperties");

            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class, String.class};
            Method get = systemPropertiesClass.getMethod("get", paramTypes);

            //Parameters
            Object[] params = {key, def};
            // The target method is static, so invoke ignores the class object passed as its
            // receiver.
            ret = (String) get.invoke(systemPropertiesClass, params);
        } catch (IllegalArgumentException iAE) {
            // An IllegalArgumentException goes on to the caller. Every other failure, such as a
            // missing class or method, yields def instead.
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }
}
