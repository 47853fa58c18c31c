/* Stand-in for the maker's helpers com.medutilities: reflection and measuring. */
package com.medutilities;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseUtil {
    /** The value of {@code obj}'s field {@code name}, declared in its class or above; null when there is none. */
    public static Object getFieldValue(Object obj, String name) {
        for (Class<?> c = obj == null ? null : obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(obj);
            } catch (Exception e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** Calls {@code obj}'s method {@code name} that takes as many arguments as {@code args} (null: none). */
    public static Object involkeMethod(Object obj, String name, Object[] args) {
        int count = args == null ? 0 : args.length;
        for (Class<?> c = obj == null ? null : obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == count) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(obj, args);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /** The width and height {@code v} wants, unconstrained. */
    public static int[] measure(View v) {
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return new int[] { v.getMeasuredWidth(), v.getMeasuredHeight() };
    }
}
