/*
 * Checks LongRange equality, hashing and text, and how progression iterators step and end.
 */
package util.range

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test

class RangesTest {
    @Test
    fun longRangeIteratesEachValue() {
        assertEquals(listOf(1L, 2L, 3L), LongRange(1, 3).toList())
    }

    @Test
    fun emptyRangesAreEqualAndHashToMinusOne() {
        assertEquals(LongRange(5, 3), LongRange(10, 0))
        assertEquals(-1, LongRange(5, 3).hashCode())
        assertEquals("5..3", LongRange(5, 3).toString())
        assertEquals(33, LongRange(1, 2).hashCode())
        assertNotEquals(LongRange(1, 2), LongRange(1, 3))
    }

    @Test
    fun progressionIteratorsStepAndEnd() {
        // A step of -5 from 10 reaches 0 exactly, so the last value is included.
        assertEquals(listOf(10, 5, 0), IntProgressionIterator(10, 0, -5).asSequence().toList())
        val empty = IntProgressionIterator(3, 1, 1)
        assertFalse(empty.hasNext())
        try {
            empty.next()
            throw AssertionError("next() on an empty progression must throw")
        } catch (expected: NoSuchElementException) {
        }
        assertEquals("abc", object : CharProgression('a', 'c') {}.joinToString(""))
    }
}
