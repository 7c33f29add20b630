// Stand-in for ObjectBox's Transaction (1.x API; the served versions lack the old API and an Arm Linux native library): gathers the puts and removes of one write and applies them to the BoxStore on commit.
package io.objectbox;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ids are handed out at put, so an object learns its id before commit; a transaction closed
 * without commit leaves the store as it was.
 */
public class Transaction implements Closeable {

    private final BoxStore store;
    private final List<Object[]> changes = new ArrayList<>();

    Transaction(BoxStore store) {
        this.store = store;
    }

    /**
     * Stages one object's values; id 0 asks for a new id. Returns the object's id.
     */
    long put(int entityId, long id, Map<Integer, Object> values) {
        if (id == 0) {
            id = store.nextId(entityId);
        } else {
            store.useId(entityId, id);
        }
        changes.add(new Object[]{entityId, id, values});
        return id;
    }

    void remove(int entityId, long id) {
        changes.add(new Object[]{entityId, id, null});
    }

    /**
     * This method is package-private in this stub, unlike ObjectBox, where Transaction.commit() is
     * public.
     */
    @SuppressWarnings("unchecked")
    void commit() {
        synchronized (store) {
            for (Object[] change : changes) {
                if (change[2] != null) {
                    store.store((Integer) change[0], (Long) change[1], (Map<Integer, Object>) change[2]);
                } else {
                    store.delete((Integer) change[0], (Long) change[1]);
                }
            }
        }
        changes.clear();
    }

    @Override
    public void close() {
        changes.clear();
    }
}
