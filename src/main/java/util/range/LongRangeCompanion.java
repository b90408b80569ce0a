/*
 * Empty class; its constructor discards the given argument and stores nothing.
 */
package util.range;

public final class LongRangeCompanion {

    public LongRangeCompanion(Object marker) {
    }
}
