package net.jokubasdargis.rxbus;

/**
 * Stand-in for the rxbus library's queue type (not served by the registry): a named, typed
 * channel of {@link AndroidRxBus}. Written from the SDK's callers; only the members they use.
 */
public final class Queue<T> {

    private final String name;

    private Queue(String name) {
        this.name = name;
    }

    public static <T> Queue<T> of(Class<T> type, String name) {
        return new Queue<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
