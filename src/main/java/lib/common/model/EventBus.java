package lib.common.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Delivers events to registered subscribers through their listener interfaces. A listener
 * interface declares methods that each take one event; a posted event reaches every registered
 * subscriber implementing such an interface, through each of its methods whose parameter type
 * the event is an instance of. Listener interfaces are the ones added with
 * addSubscriberInterface and the interfaces that declare the event's class (or one of its
 * superclasses) as a member, as in LoginSubscriber.LoginEvent.
 * <p>
 * Delivery is synchronous, on the posting thread; an exception thrown by a subscriber ends the
 * delivery and reaches the caller of post.
 */
public class EventBus {

    /**
     * How a posted event is handled beyond its immediate delivery.
     */
    public enum EventType {
        /**
         * An event that no subscriber received is kept, one per event class (a later one
         * replaces it), and delivered to the first subscriber that registers and can receive it.
         * It is then dropped, so it is received once.
         */
        SinglePersist
    }

    private final Set<Class<?>> subscriberInterfaces = new LinkedHashSet<Class<?>>();
    private final List<Object> subscribers = new ArrayList<Object>();
    private final Map<Class<?>, Object> persistedEvents = new LinkedHashMap<Class<?>, Object>();

    /**
     * Declares an interface whose one-parameter methods receive events.
     */
    public synchronized void addSubscriberInterface(Class<?> subscriberInterface) {
        subscriberInterfaces.add(subscriberInterface);
    }

    /**
     * Adds a subscriber; registering it again changes nothing. Kept SinglePersist events it can
     * receive are delivered to it now.
     */
    public void register(Object subscriber) throws Exception {
        List<Object> pending = new ArrayList<Object>();
        synchronized (this) {
            for (Object subscribed : subscribers) {
                if (subscribed == subscriber) {
                    return;
                }
            }
            subscribers.add(subscriber);
            for (Object event : new ArrayList<Object>(persistedEvents.values())) {
                if (!findHandlers(subscriber, event).isEmpty()) {
                    persistedEvents.remove(event.getClass());
                    pending.add(event);
                }
            }
        }
        int delivered = 0;
        try {
            for (Object event : pending) {
                delivered++;
                deliver(subscriber, event);
            }
        } finally {
            synchronized (this) {
                for (Object event : pending.subList(delivered, pending.size())) {
                    if (!persistedEvents.containsKey(event.getClass())) {
                        persistedEvents.put(event.getClass(), event);
                    }
                }
            }
        }
    }

    /**
     * Removes a subscriber; it receives no event posted afterwards.
     */
    public synchronized void unregister(Object subscriber) {
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i) == subscriber) {
                subscribers.remove(i);
                return;
            }
        }
    }

    /**
     * Delivers the event to every registered subscriber that can receive it.
     */
    public void post(Object event) throws Exception {
        dispatch(event);
    }

    /**
     * Delivers the event like post(Object); a SinglePersist event that reached no subscriber is
     * kept for the next one that can receive it.
     */
    public void post(Object event, EventType type) throws Exception {
        if (type == EventType.SinglePersist) {
            synchronized (this) {
                if (!hasReceiver(event)) {
                    persistedEvents.put(event.getClass(), event);
                    return;
                }
            }
        }
        dispatch(event);
    }

    private void dispatch(Object event) throws Exception {
        List<Object> receivers;
        synchronized (this) {
            receivers = new ArrayList<Object>(subscribers);
        }
        for (Object subscriber : receivers) {
            deliver(subscriber, event);
        }
    }

    private synchronized boolean hasReceiver(Object event) {
        for (Object subscriber : subscribers) {
            if (!findHandlers(subscriber, event).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void deliver(Object subscriber, Object event) throws Exception {
        Set<Method> handlers;
        synchronized (this) {
            handlers = findHandlers(subscriber, event);
        }
        for (Method handler : handlers) {
            try {
                handler.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Exception) {
                    throw (Exception) cause;
                }
                throw (Error) cause;
            }
        }
    }

    /**
     * The methods of the subscriber's listener interfaces that take the event.
     */
    private Set<Method> findHandlers(Object subscriber, Object event) {
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>(subscriberInterfaces);
        for (Class<?> c = event.getClass(); c != null; c = c.getSuperclass()) {
            Class<?> owner = c.getEnclosingClass();
            if (owner != null && owner.isInterface()) {
                interfaces.add(owner);
            }
        }
        Set<Method> handlers = new LinkedHashSet<Method>();
        for (Class<?> listener : interfaces) {
            if (!listener.isInstance(subscriber)) {
                continue;
            }
            for (Method method : listener.getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 1 && params[0].isInstance(event)) {
                    handlers.add(method);
                }
            }
        }
        return handlers;
    }
}
