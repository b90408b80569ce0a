/*
 * Builds arrays of 1-based ordinals.
 */
package support

object Ordinals {

    // [1, 2, ..., n]
    fun range(n: Int): IntArray {
        // An n of 0 gives an empty array, and a negative n throws NegativeArraySizeException.
        return IntArray(n) { it + 1 }
    }
}
