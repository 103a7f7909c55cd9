// Stand-in for the cn.shrek.base Injector: fills @AutoInject fields with views and fragments by id, the Application, or one shared instance per class (p.X -> p.impl.XImpl) for the current application.
package cn.shrek.base.ui.inject;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import cn.shrek.base.annotation.AutoInject;
import cn.shrek.base.annotation.Controller;
import cn.shrek.base.ui.ZWCustomView;

public class Injector {
    private static final Injector INSTANCE = new Injector();

    private final Map<Class<?>, Object> shared = new HashMap<Class<?>, Object>();
    private Context sharedApp; // a new application (tests) starts a new set of shared instances

    public static Injector instance() {
        return INSTANCE;
    }

    public void injectValue(Context ctx, Object target) {
        Controller controller = target.getClass().getAnnotation(Controller.class);
        try {
            for (Class<?> c = target.getClass(); !c.getName().matches("(android|java|javax|dalvik|com\\.android)\\..*"); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    AutoInject inject = field.getAnnotation(AutoInject.class);
                    if (inject == null) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    String format = inject.idFormat().length() > 0 ? inject.idFormat() : controller != null ? controller.idFormat() : "?";
                    int id = ctx.getResources().getIdentifier(format.replace("?", field.getName()), "id", ctx.getPackageName());
                    Object value;
                    if (View.class.isAssignableFrom(type)) {
                        value = target instanceof ZWCustomView ? ((ZWCustomView) target).getRootView().findViewById(id) : ((Activity) target).findViewById(id);
                        if (inject.clickSelector().length() > 0) {
                            Field listener = c.getDeclaredField(inject.clickSelector());
                            listener.setAccessible(true);
                            ((View) value).setOnClickListener((View.OnClickListener) listener.get(target));
                        }
                    } else if (Fragment.class.isAssignableFrom(type)) {
                        value = ((Activity) target).getFragmentManager().findFragmentById(id);
                    } else {
                        value = resolve(ctx, type);
                    }
                    field.setAccessible(true);
                    field.set(target, value);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The application for Context/Application types, otherwise the shared instance of the type. */
    private synchronized Object resolve(Context ctx, Class<?> type) throws Exception {
        Context app = ctx.getApplicationContext();
        if (Application.class.isAssignableFrom(type) || type == Context.class) {
            return app;
        }
        if (sharedApp != app) {
            shared.clear();
            sharedApp = app;
        }
        Object value = shared.get(type);
        if (value == null) {
            Class<?> impl = type.isInterface() ? Class.forName(type.getPackage().getName() + ".impl." + type.getSimpleName() + "Impl", true, type.getClassLoader()) : type;
            Constructor<?> ctor = impl.getConstructors()[0];
            Object[] args = new Object[ctor.getParameterTypes().length];
            for (int i = 0; i < args.length; i++) {
                args[i] = resolve(ctx, ctor.getParameterTypes()[i]);
            }
            shared.put(type, value = ctor.newInstance(args));
        }
        return value;
    }
}
