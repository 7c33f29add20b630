// Stand-in for ObjectBox's IdGetter (1.x API; the served versions lack the old API and an Arm Linux native library): reads the id of an entity object.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
