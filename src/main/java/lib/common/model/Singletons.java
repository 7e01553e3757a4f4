package lib.common.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry holding one instance per class. An instance is created on first use with
 * the class's no-arg constructor and returned by every later call.
 */
public final class Singletons {

    private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

    private Singletons() {
    }

    /**
     * Returns the instance of the class, creating it on the first call. The lock is held while
     * the constructor runs, so concurrent first calls share one instance; a constructor may
     * itself call get for other classes.
     *
     * @throws IllegalStateException when the class cannot be instantiated with a no-arg constructor
     */
    public static <T> T get(Class<T> clazz) {
        synchronized (instances) {
            Object instance = instances.get(clazz);
            if (instance == null) {
                try {
                    instance = clazz.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + clazz.getName(), e);
                }
                instances.put(clazz, instance);
            }
            return clazz.cast(instance);
        }
    }
}
