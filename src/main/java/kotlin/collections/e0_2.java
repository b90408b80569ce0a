package kotlin.collections;

import java.util.Iterator;

/**
 * Iterator base of the int progressions: next() hands out the value that a() computes.
 */
public abstract class e0_2 implements Iterator<Integer>, kotlin.jvm.internal.markers.KMappedMarker {

    public e0_2(int unused) {
    }

    public abstract int a();

    @Override // java.util.Iterator
    public final Integer next() {
        return a();
    }
}
