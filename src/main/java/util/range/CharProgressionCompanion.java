/*
 * Empty class whose constructor ignores its argument and keeps no state.
 */
package util.range;

public final class CharProgressionCompanion {

    public CharProgressionCompanion(Object marker) {
    }
}
