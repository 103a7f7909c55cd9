// Stand-in for the cn.shrek.base ZWEventBus: post(tag) calls, on the main thread, the no-argument @Subscribe(tag) methods of every registered object.
package cn.shrek.base.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.shrek.base.annotation.Subscribe;

public class ZWEventBus {
    private final List<Object> subscribers = new ArrayList<Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized void register(Object o) {
        if (!subscribers.contains(o)) {
            subscribers.add(o);
        }
    }

    public synchronized void unregister(Object o) {
        subscribers.remove(o);
    }

    public synchronized void post(String tag) {
        for (final Object target : subscribers) {
            for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (final Method method : c.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.tag().equals(tag) && method.getParameterTypes().length == 0) {
                        method.setAccessible(true);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    method.invoke(target);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
