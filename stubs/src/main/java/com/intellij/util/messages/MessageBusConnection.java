// Stand-in for the IDE platform's MessageBusConnection.
package com.intellij.util.messages;

/**
 * Cannot disconnect, unlike the platform's.
 */
public final class MessageBusConnection {
    private final MessageBus bus;

    MessageBusConnection(MessageBus bus) {
        this.bus = bus;
    }

    public <L> void subscribe(Topic<L> topic, L handler) {
        bus.subscribe(topic, handler);
    }
}
