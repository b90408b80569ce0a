package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {

    public final int step;

    public boolean hasNextElement;

    public int next;

    public final int last;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        // Empty when the step points away from last, e.g. first 3, last 1, step 1.
        this.hasNextElement = step > 0 ? first <= last : first >= last;
        // With nothing to iterate, park on the last value so nextInt() throws.
        this.next = !this.hasNextElement ? last : first;
        this.last = last;
    }

    @Override // kotlin.collections.IntIterator
    public final int nextInt() {
        int value = this.next;
        // Iteration ends only on the value equal to last, so last must be reachable from first in
        // whole steps. For example, 1, 3, step 1 yields 1, 2, 3 and then hasNext is false.
        if (value != this.last) {
            this.next = this.step + value;
        } else {
            if (!this.hasNextElement) {
                throw new NoSuchElementException();
            }
            this.hasNextElement = false;
        }
        return value;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasNextElement;
    }
}
