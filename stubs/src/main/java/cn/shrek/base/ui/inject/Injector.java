/*
 * Stand-in for the cn.shrek.base Injector: fills a target's @AutoInject fields by reflection.
 * Views are found by id (idFormat with "?" replaced by the field name) in the activity or a
 * ZWCustomView's root, platform fragments by the same id, the Application from the context, and every
 * other type gets one shared instance per class (interface p.X -> class p.impl.XImpl, constructor
 * arguments resolved the same way). The shared instances live as long as the application context.
 */
package cn.shrek.base.ui.inject;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;
import cn.shrek.base.ui.ZWCustomView;

public class Injector {
    private static final String TAG = "Injector";
    private static final Injector INSTANCE = new Injector();

    private final Map<Class<?>, Object> shared = new HashMap<Class<?>, Object>();
    // The application the shared instances were made for; a new one (only in tests) starts a new set.
    private Context sharedApp;

    public static Injector instance() {
        return INSTANCE;
    }

    public void injectValue(Context ctx, Object target) {
        Controller controller = target.getClass().getAnnotation(Controller.class);
        String classFormat = controller != null ? controller.idFormat() : "?";
        for (Class<?> c = target.getClass(); c != null && !isPlatformClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                AutoInject inject = field.getAnnotation(AutoInject.class);
                if (inject == null) {
                    continue;
                }
                String format = inject.idFormat().length() > 0 ? inject.idFormat() : classFormat;
                Object value = resolveField(ctx, target, field, format);
                setField(target, field, value);
                if (value instanceof View && inject.clickSelector().length() > 0) {
                    Object listener = readField(target, inject.clickSelector());
                    if (listener instanceof View.OnClickListener) {
                        ((View) value).setOnClickListener((View.OnClickListener) listener);
                    } else {
                        Log.w(TAG, "no click listener field " + inject.clickSelector() + " in " + target.getClass().getName());
                    }
                }
            }
        }
    }

    private Object resolveField(Context ctx, Object target, Field field, String format) {
        Class<?> type = field.getType();
        if (View.class.isAssignableFrom(type) || Fragment.class.isAssignableFrom(type)) {
            String name = format.replace("?", field.getName());
            int id = ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
            if (id == 0) {
                Log.w(TAG, "no id named " + name + " for " + target.getClass().getName());
                return null;
            }
            if (View.class.isAssignableFrom(type)) {
                if (target instanceof ZWCustomView) {
                    View root = ((ZWCustomView) target).getRootView();
                    return root != null ? root.findViewById(id) : null;
                }
                if (target instanceof Activity) {
                    return ((Activity) target).findViewById(id);
                }
                return null;
            }
            Activity activity = target instanceof Activity ? (Activity) target
                    : ctx instanceof Activity ? (Activity) ctx : null;
            return activity != null ? activity.getFragmentManager().findFragmentById(id) : null;
        }
        return resolveType(ctx, type);
    }

    /** The application for Context/Application types, otherwise the shared instance of the type. */
    private Object resolveType(Context ctx, Class<?> type) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (Application.class.isAssignableFrom(type) || type == Context.class) {
            return app;
        }
        synchronized (shared) {
            if (sharedApp != app) {
                shared.clear();
                sharedApp = app;
            }
            Object value = shared.get(type);
            if (value == null) {
                value = create(ctx, type);
                shared.put(type, value);
            }
            return value;
        }
    }

    private Object create(Context ctx, Class<?> type) {
        try {
            Class<?> impl = type;
            if (type.isInterface()) {
                String pkg = type.getPackage() != null ? type.getPackage().getName() + "." : "";
                impl = Class.forName(pkg + "impl." + type.getSimpleName() + "Impl", true, type.getClassLoader());
            }
            Constructor<?>[] ctors = impl.getConstructors();
            if (ctors.length == 0) {
                ctors = impl.getDeclaredConstructors();
            }
            Constructor<?> ctor = ctors[0];
            ctor.setAccessible(true);
            Class<?>[] paramTypes = ctor.getParameterTypes();
            Object[] args = new Object[paramTypes.length];
            for (int i = 0; i < paramTypes.length; i++) {
                args[i] = resolveType(ctx, paramTypes[i]);
            }
            return ctor.newInstance(args);
        } catch (Exception e) {
            throw new RuntimeException("cannot create an instance of " + type.getName(), e);
        }
    }

    private static boolean isPlatformClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("com.android.") || name.startsWith("dalvik.");
    }

    private static void setField(Object target, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object readField(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null && !isPlatformClass(c); c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }
}
