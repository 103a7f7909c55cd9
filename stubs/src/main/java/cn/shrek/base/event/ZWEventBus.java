/*
 * Stand-in for the cn.shrek.base ZWEventBus: post(tag) calls, on the main thread, every no-argument
 * method annotated @Subscribe(tag) of every registered object.
 */
package cn.shrek.base.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.shrek.base.annotation.Subscribe;

public class ZWEventBus {
    private final List<Object> subscribers = new ArrayList<Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized void register(Object o) {
        if (!contains(o)) {
            subscribers.add(o);
        }
    }

    public synchronized void unregister(Object o) {
        for (int i = subscribers.size() - 1; i >= 0; i--) {
            if (subscribers.get(i) == o) {
                subscribers.remove(i);
            }
        }
    }

    public void post(String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<Object>(subscribers);
        }
        for (final Object target : targets) {
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (final Method method : c.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || !subscribe.tag().equals(tag) || method.getParameterTypes().length != 0) {
                        continue;
                    }
                    method.setAccessible(true);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(target, method);
                        }
                    });
                }
            }
        }
    }

    private synchronized boolean contains(Object o) {
        for (Object s : subscribers) {
            if (s == o) {
                return true;
            }
        }
        return false;
    }

    private static void invoke(Object target, Method method) {
        try {
            method.invoke(target);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
