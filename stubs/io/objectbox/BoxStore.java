// Stand-in for ObjectBox's BoxStore (1.x API; the served versions lack the old API and an Arm Linux native library): holds the stored objects of each entity in memory and hands out one Box per entity class.
package io.objectbox;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each store has its own data: per entity id, the stored records by object id, each record being
 * the values a Cursor collected, by property id. Ids are given in rising order per entity.
 * Changes arrive through Transaction.commit; every access locks the store.
 */
public class BoxStore {

    private final Map<Class<?>, EntityInfo<?>> entityInfoByClass = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private final Map<Integer, TreeMap<Long, Map<Integer, Object>>> tables = new HashMap<>();
    private final Map<Integer, Long> lastIds = new HashMap<>();

    BoxStore(byte[] model, List<EntityInfo<?>> entityInfoList) {
        Map<String, Map<String, int[]>> modelEntities = readModel(model);
        for (EntityInfo<?> entityInfo : entityInfoList) {
            checkEntity(modelEntities, entityInfo);
            entityInfoByClass.put(entityInfo.getEntityClass(), entityInfo);
            tables.put(entityInfo.getEntityId(), new TreeMap<Long, Map<Integer, Object>>());
            lastIds.put(entityInfo.getEntityId(), 0L);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> entityInfo = (EntityInfo<T>) entityInfoByClass.get(entityClass);
            if (entityInfo == null) {
                throw new IllegalArgumentException(entityClass + " is not a known entity");
            }
            box = new Box<>(this, entityInfo);
            boxes.put(entityClass, box);
        }
        return box;
    }

    Transaction beginTx() {
        return new Transaction(this);
    }

    /**
     * The records of one entity, by id in rising order; callers hold the store's lock.
     */
    TreeMap<Long, Map<Integer, Object>> records(int entityId) {
        return tables.get(entityId);
    }

    /**
     * A new id for an object put with id 0.
     */
    synchronized long nextId(int entityId) {
        long id = lastIds.get(entityId) + 1;
        lastIds.put(entityId, id);
        return id;
    }

    /**
     * An object put with its own id: later new ids start above it.
     */
    synchronized void useId(int entityId, long id) {
        if (id > lastIds.get(entityId)) {
            lastIds.put(entityId, id);
        }
    }

    synchronized void store(int entityId, long id, Map<Integer, Object> values) {
        tables.get(entityId).put(id, values);
    }

    synchronized void delete(int entityId, long id) {
        tables.get(entityId).remove(id);
    }

    /**
     * Reads the layout ModelBuilder.build writes: entity name -> property name -> {id, flags},
     * with the entity's own id under the key "".
     */
    private static Map<String, Map<String, int[]>> readModel(byte[] model) {
        Map<String, Map<String, int[]>> entities = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(model))) {
            if (in.readInt() != ModelBuilder.MODEL_VERSION) {
                throw new IllegalStateException("Unknown model version");
            }
            in.readInt();
            in.readLong();
            in.readInt();
            in.readLong();
            in.readInt();
            in.readLong();
            int entityCount = in.readInt();
            for (int i = 0; i < entityCount; i++) {
                Map<String, int[]> properties = new HashMap<>();
                String name = in.readUTF();
                properties.put("", new int[]{in.readInt(), 0});
                in.readLong();
                in.readInt();
                in.readLong();
                int propertyCount = in.readInt();
                for (int j = 0; j < propertyCount; j++) {
                    String propertyName = in.readUTF();
                    in.readInt();
                    int id = in.readInt();
                    in.readLong();
                    int flags = in.readInt();
                    properties.put(propertyName, new int[]{id, flags});
                }
                entities.put(name, properties);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Model is damaged", e);
        }
        return entities;
    }

    /**
     * The entity must be in the model under its DB name with the same entity id, and each of its
     * properties under the same name and property id; the id property must carry the ID flag.
     */
    private static void checkEntity(Map<String, Map<String, int[]>> modelEntities, EntityInfo<?> entityInfo) {
        Map<String, int[]> properties = modelEntities.get(entityInfo.getDbName());
        if (properties == null || properties.get("")[0] != entityInfo.getEntityId()) {
            throw new IllegalStateException("Entity " + entityInfo.getDbName() + " (id " + entityInfo.getEntityId() + ") is not in the model");
        }
        for (Property property : entityInfo.getAllProperties()) {
            int[] modelProperty = properties.get(property.dbName);
            if (modelProperty == null || modelProperty[0] != property.id) {
                throw new IllegalStateException(property + " of " + entityInfo.getDbName() + " does not match the model");
            }
            if (property.primaryKey && (modelProperty[1] & ModelBuilder.FLAG_ID) == 0) {
                throw new IllegalStateException(property + " of " + entityInfo.getDbName() + " is not the id in the model");
            }
        }
    }
}
