// Stand-in for ObjectBox's @Id (1.x API; the served versions lack the old API and an Arm Linux native library): marks the long field that holds an entity's id (0 = not stored yet).
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Id {
}
