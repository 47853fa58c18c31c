/* Stand-in for the injection library com.android.pc: a click listener that calls a method, by its name, with the view (none when the target has no such method). */
package com.android.pc.ioc.view.listener;

import android.view.View;

import java.lang.reflect.Method;

public class OnClick implements View.OnClickListener {
    private final Object target;
    private final Method method;

    public OnClick(Object target, String methodName) {
        this.target = target;
        this.method = find(target.getClass(), methodName);
        if (method != null) {
            method.setAccessible(true);
        }
    }

    private static Method find(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, View.class);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (method == null) {
            return;
        }
        try {
            method.invoke(target, v);
        } catch (Exception e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
