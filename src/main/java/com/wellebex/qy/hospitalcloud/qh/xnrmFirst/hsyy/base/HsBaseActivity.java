package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base;

import android.view.View;
import android.view.ViewGroup;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * A screen whose content is injected: the {@code @InjectLayer} layout goes into its parent (the
 * screen's {@code R.id.layout_main} when none is named); each {@code @InjectView} field, and each
 * field of an {@code @InjectAll} holder, gets the view whose id is the field's name; an
 * {@code @InjectBinder} sends that view's clicks to the screen's method of the given name.
 */
public abstract class HsBaseActivity extends BaseActivity {

    @Override
    protected void injectContent() {
        InjectLayer layer = getClass().getAnnotation(InjectLayer.class);
        if (layer != null) {
            int parent = layer.parent() == -1 ? R.id.layout_main : layer.parent();
            View.inflate(this, layer.value(), (ViewGroup) findViewById(parent));
        }
        try {
            for (Class<?> c = getClass(); c != HsBaseActivity.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(InjectView.class)) {
                        field.setAccessible(true);
                        field.set(this, findView(field));
                    } else if (field.isAnnotationPresent(InjectAll.class)) {
                        Constructor<?> make = field.getType().getDeclaredConstructors()[0];
                        make.setAccessible(true);
                        Object views = make.getParameterTypes().length == 0 ? make.newInstance() : make.newInstance(this);
                        for (Field view : field.getType().getDeclaredFields()) {
                            if (View.class.isAssignableFrom(view.getType())) {
                                view.setAccessible(true);
                                view.set(views, findView(view));
                            }
                        }
                        field.setAccessible(true);
                        field.set(this, views);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("injection of " + getClass().getName(), e);
        }
    }

    private View findView(Field field) throws NoSuchMethodException {
        View view = findViewById(getResources().getIdentifier(field.getName(), "id", getPackageName()));
        InjectBinder binder = field.getAnnotation(InjectBinder.class);
        if (view != null && binder != null) {
            for (Class<?> listener : binder.listeners()) {
                if (listener == OnClick.class) {
                    view.setOnClickListener(new OnClick(this, binder.method()[0]));
                }
            }
        }
        return view;
    }
}
