// Stand-in for ObjectBox's Box (1.x API; the served versions lack the old API and an Arm Linux native library): puts, reads, counts, removes and queries the objects of one entity class in its BoxStore.
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Objects are written through the entity's generated Cursor (which also sets the new id on the
 * object) and read back as new objects: made with the no-argument constructor, each field set
 * from the stored value of the property of the same name.
 */
public class Box<T> {

    private final BoxStore store;
    private final EntityInfo<T> entityInfo;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    /**
     * Stores the object: a new one (id 0) gets the next id, one with an id replaces that record.
     * Returns the id.
     */
    public long put(T entity) {
        synchronized (store) {
            Transaction tx = store.beginTx();
            Cursor<T> cursor = entityInfo.getCursorFactory().createCursor(tx, Cursor.newHandle(), store);
            try {
                long id = cursor.put(entity);
                tx.commit();
                return id;
            } finally {
                cursor.close();
                tx.close();
            }
        }
    }

    /**
     * The stored object with this id, or null.
     */
    public T get(long id) {
        synchronized (store) {
            Map<Integer, Object> values = store.records(entityInfo.getEntityId()).get(id);
            return values != null ? read(id, values) : null;
        }
    }

    /**
     * Every stored object, by id.
     */
    public List<T> getAll() {
        synchronized (store) {
            List<T> entities = new ArrayList<>();
            for (Map.Entry<Long, Map<Integer, Object>> record : store.records(entityInfo.getEntityId()).entrySet()) {
                entities.add(read(record.getKey(), record.getValue()));
            }
            return entities;
        }
    }

    public long count() {
        synchronized (store) {
            return store.records(entityInfo.getEntityId()).size();
        }
    }

    /**
     * Removes the stored record of this object (found by its id); an object never stored is
     * ignored.
     */
    public void remove(T entity) {
        long id = entityInfo.getIdGetter().getId(entity);
        synchronized (store) {
            Transaction tx = store.beginTx();
            try {
                tx.remove(entityInfo.getEntityId(), id);
                tx.commit();
            } finally {
                tx.close();
            }
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    private T read(long id, Map<Integer, Object> values) {
        try {
            T entity = entityInfo.getEntityClass().getDeclaredConstructor().newInstance();
            for (Property property : entityInfo.getAllProperties()) {
                Object value = property.primaryKey ? Long.valueOf(id) : values.get(property.id);
                if (value != null) {
                    Field field = entityInfo.getEntityClass().getDeclaredField(property.name);
                    field.setAccessible(true);
                    field.set(entity, convert(value, field.getType()));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + entityInfo.getEntityName() + " " + id, e);
        }
    }

    /**
     * Numbers are collected in the widest slot (long, double); narrow them to the field's type.
     */
    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return number.longValue() != 0;
        } else if (type == char.class || type == Character.class) {
            return (char) number.intValue();
        }
        return value;
    }
}
