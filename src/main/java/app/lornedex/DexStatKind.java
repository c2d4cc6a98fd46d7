/*
 * Lists five statistic kinds, each carrying a fixed long value from 0 to 4 that follows
 * declaration order.
 */
package app.lornedex;

public enum DexStatKind {
    DEX_FILES(0),
    EXTRA_DESCRIPTORS(1),
    CLASSES(2),
    METHODS(3),
    AGGREGATION_COUNT(4);

    public final long value;

    DexStatKind(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
