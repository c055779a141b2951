// Stand-in for the IDE platform's MessageBus: a publisher calls every subscriber of the topic in order.
package com.intellij.util.messages;

import com.intellij.diagnostic.MessagePool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageBus {
    private final Map<Topic<?>, List<Object>> subscribers = new ConcurrentHashMap<>();

    public MessageBusConnection connect() {
        return new MessageBusConnection(this);
    }

    <L> void subscribe(Topic<L> topic, L handler) {
        subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    /** A subscriber that throws is reported to the MessagePool, and the others are still called. */
    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> listenerClass = topic.getListenerClass();
        return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    for (Object subscriber : subscribers.getOrDefault(topic, List.of())) {
                        try {
                            method.invoke(subscriber, args);
                        } catch (InvocationTargetException e) {
                            MessagePool.getInstance().addIdeFatalMessage(e.getCause());
                        }
                    }
                    return null;
                }));
    }
}
