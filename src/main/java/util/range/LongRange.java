package util.range;

import org.jetbrains.annotations.NotNull;

public final class LongRange extends LongProgression {

    @NotNull
    public static final LongRangeCompanion Companion = new LongRangeCompanion(null);

    public LongRange(long start, long endInclusive) {
        super(start, endInclusive);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof LongRange)) {
            return false;
        }
        // All empty ranges are equal regardless of bounds; (5, 3) equals (10, 0).
        if (isEmpty() && ((LongRange) obj).isEmpty()) {
            return true;
        }
        LongRange other = (LongRange) obj;
        return this.first == other.first && this.last == other.last;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Every empty range hashes to -1, keeping hashCode consistent with equals.
        if (isEmpty()) {
            return -1;
        }
        long start = this.first;
        long end = this.last;
        // 31 times the folded first plus the folded last; (1, 2) gives 31 * 1 + 2 = 33.
        return (int) ((end ^ (end >>> 32)) + (31 * (start ^ (start >>> 32))));
    }

    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override // java.lang.Object
    public final String toString() {
        // Empty ranges print their raw bounds, e.g. "5..3".
        return this.first + ".." + this.last;
    }
}
