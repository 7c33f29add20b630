// Stand-in for ObjectBox's BoxStoreBuilder (1.x API; the served versions lack the old API and an Arm Linux native library): collects the model and the entities, then opens an in-memory BoxStore.
package io.objectbox;

import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {

    private final byte[] model;
    private final List<EntityInfo<?>> entityInfoList = new ArrayList<>();

    public BoxStoreBuilder(byte[] model) {
        if (model == null) {
            throw new IllegalArgumentException("Model may not be null");
        }
        this.model = model;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entityInfoList.add(entityInfo);
    }

    /**
     * The store lives in memory, so the Android context is only checked, not used for a
     * directory.
     */
    public BoxStoreBuilder androidContext(Object context) {
        if (context == null) {
            throw new NullPointerException("Context may not be null");
        }
        return this;
    }

    /**
     * Opens a new, empty store; it fails when a registered entity does not match the model.
     */
    public BoxStore build() {
        return new BoxStore(model, entityInfoList);
    }
}
