// Stand-in for com.beiyun.library (not served): a small event bus. post() calls, on the caller's thread,
// every public @Subscribe method of every registered receiver whose single parameter accepts the event.
package com.beiyun.library.util;

import android.app.Activity;

import com.beiyun.library.anot.Subscribe;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class Events {
    private static final Set<Object> receivers = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    public static synchronized void register(Object receiver) {
        receivers.add(receiver);
    }

    public static synchronized void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public static void post(Object event) {
        ArrayList<Object> list;
        synchronized (Events.class) {
            list = new ArrayList<>(receivers);
        }
        for (Object receiver : list) {
            if (receiver instanceof Activity && (((Activity) receiver).isFinishing() || ((Activity) receiver).isDestroyed())) {
                continue;
            }
            for (Method method : receiver.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (!method.isAnnotationPresent(Subscribe.class) || params.length != 1) {
                    continue;
                }
                Class<?> type = params[0];
                if (type.isPrimitive()) {
                    // int -> Integer etc., so post(3) reaches a method taking int
                    type = Array.get(Array.newInstance(type, 1), 0).getClass();
                }
                if (type.isInstance(event)) {
                    try {
                        method.invoke(receiver, event);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
