// Stand-in for ObjectBox's CursorFactory (1.x API; the served versions lack the old API and an Arm Linux native library): makes the generated Cursor of one entity class.
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities);
}
