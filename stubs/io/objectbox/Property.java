// Stand-in for ObjectBox's Property (1.x API; the served versions lack the old API and an Arm Linux native library): one stored field of an entity, named for queries.
package io.objectbox;

/**
 * id is the property id of the model (what a Cursor passes with each value); name is the Java
 * field, dbName the name in the model.
 */
public class Property {

    public final int id;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String dbName;

    /**
     * The ordinal argument is ignored here, while ObjectBox's Property keeps it in a public
     * ordinal field.
     */
    public Property(int ordinal, int id, Class<?> type, String name, boolean primaryKey, String dbName) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.dbName = dbName != null ? dbName : name;
    }

    public Property(int ordinal, int id, Class<?> type, String name) {
        this(ordinal, id, type, name, false, name);
    }

    @Override
    public String toString() {
        return "Property \"" + name + "\" (id " + id + ")";
    }
}
