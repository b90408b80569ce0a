/*
 * Steps through chars from first toward last by step, ending once last itself has been returned.
 * The state is next and hasNextElement: nextChar returns next and advances it by step until next
 * equals last, whereupon it clears hasNextElement so the following call throws
 * NoSuchElementException.
 */
package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.CharIterator;

public final class CharProgressionIterator extends CharIterator {

    public final int step;

    public boolean hasNextElement;

    public int next;

    public final int last;

    public CharProgressionIterator(char first, char last, int step) {
        this.step = step;
        // Empty when the direction contradicts the step, e.g. 'c' to 'a' with step 1.
        this.hasNextElement = step > 0 ? first <= last : first >= last;
        // For an empty progression next starts at last, so the first nextChar call takes the
        // throwing branch.
        this.next = !this.hasNextElement ? last : first;
        this.last = last;
    }

    @Override // kotlin.collections.CharIterator
    public final char nextChar() {
        int value = this.next;
        // For 'a' to 'e' with step 2 the values are a, c, e; returning e clears the flag.
        if (value != this.last) {
            this.next = this.step + value;
        } else {
            if (!this.hasNextElement) {
                throw new NoSuchElementException();
            }
            this.hasNextElement = false;
        }
        return (char) value;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasNextElement;
    }
}
