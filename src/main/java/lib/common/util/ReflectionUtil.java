package lib.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers.
 */
public class ReflectionUtil {

    /**
     * Sets every non-final static String field of the class to its own name, so a table class's
     * fields hold its column names.
     */
    public static void initStaticStringFields(Class<?> cls) {
        for (Field field : cls.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == String.class) {
                field.setAccessible(true);
                try {
                    field.set(null, field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
