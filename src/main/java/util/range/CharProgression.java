package util.range;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import progression.ProgressionUtil;

public abstract class CharProgression implements Iterable, markers.MappedMarker {

    @NotNull
    public static final CharProgressionCompanion Companion = new CharProgressionCompanion(null);

    public final char first;

    public final char last;

    public final int step;

    /**
     * The step is always 1, and last is computed by ProgressionUtil.lastElement with that same
     * step.
     */
    public CharProgression(char start, char endInclusive) {
        this.first = start;
        this.last = (char) ProgressionUtil.lastElement(start, endInclusive, 1);
        this.step = 1;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new CharProgressionIterator(this.first, this.last, this.step);
    }
}
