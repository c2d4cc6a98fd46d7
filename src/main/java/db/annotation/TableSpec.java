package db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention keeps this annotation readable through reflection while the app runs.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TableSpec {
    String tableName() default "";

    //Corresponding database version
    int addedVersion() default 1;

    //Specify the creation of indexes
    Index[] indices() default {};
}
