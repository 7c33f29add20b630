// Stand-in for ObjectBox's EntityInfo (1.x API; the served versions lack the old API and an Arm Linux native library): what the generated Foo_ class tells about one entity.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {

    Class<T> getEntityClass();

    String getEntityName();

    int getEntityId();

    CursorFactory<T> getCursorFactory();

    IdGetter<T> getIdGetter();

    Property getIdProperty();

    Property[] getAllProperties();

    String getDbName();
}
