/*
 * Empty class whose constructor ignores its argument and holds nothing.
 */
package util.range;

public final class LongProgressionCompanion {

    public LongProgressionCompanion(Object marker) {
    }
}
