/*
 * Members are looked up with getDeclaredMethod and getDeclaredField, so only members declared on
 * cls itself are found, not inherited ones. A null return can mean either a failure or a real null
 * value.
 */
package com.galtator.exsocket.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reflection on hidden members; a failure is logged and gives null. */
public class ReflectUtils {
    public static Object invokeMethod(Class<?> cls, Object target, String name, Class<?>[] types, Object[] args) {
        try {
            // Null types or args stand for a no-argument call; a static method takes null as
            // target.
            Method method = cls.getDeclaredMethod(name, types != null ? types : new Class<?>[0]);
            method.setAccessible(true);
            return method.invoke(target, args != null ? args : new Object[0]);
        } catch (Exception e) {
            LogUtils.warn("invokeMethod " + cls.getName() + "." + name + ": " + e);
            return null;
        }
    }

    public static Object getFieldValue(Class<?> cls, Object target, String name) {
        try {
            // A static field is read by passing null as target.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            LogUtils.warn("getFieldValue " + cls.getName() + "." + name + ": " + e);
            return null;
        }
    }
}
