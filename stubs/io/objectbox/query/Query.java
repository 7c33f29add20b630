// Stand-in for ObjectBox's Query (1.x API; the served versions lack the old API and an Arm Linux native library): finds the objects of a Box that meet every equal condition.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Query<T> {

    private final Box<T> box;
    private final List<Property> properties;
    private final List<Object> values;

    Query(Box<T> box, List<Property> properties, List<Object> values) {
        this.box = box;
        this.properties = properties;
        this.values = values;
    }

    /**
     * The matching stored objects, by id; each call reads the box again.
     */
    public List<T> find() {
        List<T> found = new ArrayList<>();
        // This stub loads every stored object and filters it in Java, whereas ObjectBox evaluates
        // query conditions inside its native store.
        for (T entity : box.getAll()) {
            if (matches(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    private boolean matches(T entity) {
        for (int i = 0; i < properties.size(); i++) {
            Object value = values.get(i);
            Object stored = valueOf(entity, properties.get(i));
            if (value == null ? stored != null : !value.equals(stored)) {
                return false;
            }
        }
        return true;
    }

    private static Object valueOf(Object entity, Property property) {
        try {
            Field field = entity.getClass().getDeclaredField(property.name);
            field.setAccessible(true);
            return field.get(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + property, e);
        }
    }
}
