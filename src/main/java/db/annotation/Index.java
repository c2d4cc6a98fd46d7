package db.annotation;

/**
 * Used as an element of TableSpec.indices, where value lists the indexed column names.
 */
public @interface Index {

    //Column names of the index
    String[] value();
}
