// Stand-in for ObjectBox's ModelBuilder (1.x API; the served versions lack the old API and an Arm Linux native library): writes the entity model that a BoxStore checks its entities against.
package io.objectbox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The model is written as plain data (DataOutputStream): the last entity, index and relation
 * ids, then each entity (name, id, uid, last property id, uid) with its properties (name, type,
 * id, uid, flags). BoxStore.readModel reads the same layout.
 */
public class ModelBuilder {

    static final int MODEL_VERSION = 1;
    static final int FLAG_ID = 1;

    private final List<EntityBuilder> entities = new ArrayList<>();
    private int lastEntityId;
    private long lastEntityUid;
    private int lastIndexId;
    private long lastIndexUid;
    private int lastRelationId;
    private long lastRelationUid;

    public ModelBuilder() {
    }

    public ModelBuilder lastEntityId(int id, long uid) {
        lastEntityId = id;
        lastEntityUid = uid;
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        lastIndexId = id;
        lastIndexUid = uid;
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        lastRelationId = id;
        lastRelationUid = uid;
        return this;
    }

    public EntityBuilder entity(String name) {
        EntityBuilder entityBuilder = new EntityBuilder(name);
        entities.add(entityBuilder);
        return entityBuilder;
    }

    /**
     * Checks that every entity was finished and that no entity or property id is above the last
     * id given for it, then writes the model.
     */
    public byte[] build() {
        // The model is written here as DataOutputStream fields, one after another, whereas
        // ObjectBox's own ModelBuilder encodes the model as a FlatBuffers buffer, so these bytes
        // fit only the layout that BoxStore.readModel expects among these stubs and not what the
        // native library reads.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(MODEL_VERSION);
            out.writeInt(lastEntityId);
            out.writeLong(lastEntityUid);
            out.writeInt(lastIndexId);
            out.writeLong(lastIndexUid);
            out.writeInt(lastRelationId);
            out.writeLong(lastRelationUid);
            out.writeInt(entities.size());
            for (EntityBuilder entity : entities) {
                if (!entity.done) {
                    throw new IllegalStateException("Entity " + entity.name + " was not finished with entityDone()");
                }
                if (entity.id <= 0 || entity.id > lastEntityId) {
                    throw new IllegalStateException("Entity " + entity.name + " has id " + entity.id + ", last entity id is " + lastEntityId);
                }
                out.writeUTF(entity.name);
                out.writeInt(entity.id);
                out.writeLong(entity.uid);
                out.writeInt(entity.lastPropertyId);
                out.writeLong(entity.lastPropertyUid);
                out.writeInt(entity.properties.size());
                for (PropertyBuilder property : entity.properties) {
                    if (property.id <= 0 || property.id > entity.lastPropertyId) {
                        throw new IllegalStateException("Property " + entity.name + "." + property.name + " has id " + property.id + ", last property id is " + entity.lastPropertyId);
                    }
                    out.writeUTF(property.name);
                    out.writeInt(property.type);
                    out.writeInt(property.id);
                    out.writeLong(property.uid);
                    out.writeInt(property.flags);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public class EntityBuilder {

        private final String name;
        private final List<PropertyBuilder> properties = new ArrayList<>();
        private int id;
        private long uid;
        private int lastPropertyId;
        private long lastPropertyUid;
        private boolean done;

        EntityBuilder(String name) {
            this.name = name;
        }

        public EntityBuilder id(int id, long uid) {
            this.id = id;
            this.uid = uid;
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            this.lastPropertyId = id;
            this.lastPropertyUid = uid;
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            PropertyBuilder propertyBuilder = new PropertyBuilder(name, type);
            properties.add(propertyBuilder);
            return propertyBuilder;
        }

        public ModelBuilder entityDone() {
            done = true;
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {

        private final String name;
        private final int type;
        private int id;
        private long uid;
        private int flags;

        PropertyBuilder(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public PropertyBuilder id(int id, long uid) {
            this.id = id;
            this.uid = uid;
            return this;
        }

        public PropertyBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }
    }
}
