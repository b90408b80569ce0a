package util.range;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public abstract class LongProgression implements Iterable, markers.MappedMarker {

    @NotNull
    public static final LongProgressionCompanion Companion = new LongProgressionCompanion(null);

    public final long first;

    public final long last;

    public final long step;

    public LongProgression(long start, long endInclusive) {
        this.first = start;
        // Align the end to the step of 1 (non-negative remainders)
        if (start < endInclusive) {
            long endMod = endInclusive % 1L;
            long endRemainder = endMod < 0L ? endMod + 1L : endMod;
            long startMod = start % 1L;
            long difference = (endRemainder - (startMod < 0L ? startMod + 1L : startMod)) % 1L;
            endInclusive -= difference < 0L ? difference + 1L : difference;
        }
        this.last = endInclusive;
        this.step = 1L;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new LongProgressionIterator(this.first, this.last, this.step);
    }
}
