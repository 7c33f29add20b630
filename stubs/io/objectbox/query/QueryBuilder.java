// Stand-in for ObjectBox's QueryBuilder (1.x API; the served versions lack the old API and an Arm Linux native library): collects the conditions of a query on one Box.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {

    private final Box<T> box;
    private final List<Property> properties = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    @Internal
    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    /**
     * Only objects whose property holds exactly this string (case counts).
     */
    public QueryBuilder<T> equal(Property property, String value) {
        properties.add(property);
        values.add(value);
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, new ArrayList<>(properties), new ArrayList<>(values));
    }
}
