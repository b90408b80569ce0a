package kotlin.collections;

import java.util.Iterator;

/**
 * Iterator base of the long progressions: next() hands out the value that a() computes.
 */
public abstract class f0_2 implements Iterator<Long>, kotlin.jvm.internal.markers.KMappedMarker {

    public f0_2(int unused) {
    }

    public abstract long a();

    @Override // java.util.Iterator
    public final Long next() {
        return a();
    }
}
